/*
 * Stand-in for ru.rambler.libs.swipe_layout.SwipeLayout (swipe-to-reveal row layout), written
 * for this app on Android's FrameLayout, touch events and ValueAnimator. Children laid out with
 * android:layout_gravity left/start are the left side, right/end the right side; all other
 * children form the centre. Dragging the row sideways moves the centre by the offset and brings
 * a side in after it: a positive offset shows the left side, a negative one the right side, each
 * at most its own width. On release the row settles either fully open on that side ("sticky
 * edge") or back at rest (offset 0), whichever is nearer or the fling points to.
 */
package ru.rambler.libs.swipe_layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SwipeLayout extends FrameLayout {

  /** Told about the swipes of one row. Every call gets the row and the last direction moved. */
  public interface OnSwipeListener {
    /** A drag starts; the offset is still the one from before the drag. */
    void onBeginSwipe(SwipeLayout swipeLayout, boolean moveToRight);

    /** The drag hit the end of the side it is revealing. */
    void onSwipeClampReached(SwipeLayout swipeLayout, boolean moveToRight);

    /** The row came to rest with the left side fully shown. */
    void onLeftStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);

    /** The row came to rest with the right side fully shown. */
    void onRightStickyEdge(SwipeLayout swipeLayout, boolean moveToRight);
  }

  private static final int SETTLE_MILLIS = 200;

  private final int touchSlop;
  private final int minFlingVelocity;
  @Nullable
  private OnSwipeListener listener;
  private boolean swipeEnabled = true;
  private int offset;
  @Nullable
  private ValueAnimator animator;
  private boolean resetting;
  private float downX;
  private float downY;
  private float lastX;
  private boolean dragging;
  private boolean clampReported;
  private boolean movedRight;
  @Nullable
  private VelocityTracker velocityTracker;

  public SwipeLayout(@NonNull Context context) {
    this(context, null);
  }

  public SwipeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SwipeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    touchSlop = configuration.getScaledTouchSlop();
    minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
  }

  public void setOnSwipeListener(@Nullable OnSwipeListener listener) {
    this.listener = listener;
  }

  /** Whether the row can be dragged; the offset it has is kept either way. */
  public void setSwipeEnabled(boolean enabled) {
    swipeEnabled = enabled;
  }

  /** How far the centre is moved: positive to the right (left side shown), negative to the left. */
  public int getOffset() {
    return offset;
  }

  /** Moves the centre to this offset at once, e.g. to show a row again as it was left open. */
  public void setOffset(int offset) {
    stopAnimation();
    applyOffset(offset);
  }

  /** Puts the row back at rest (offset 0) at once. */
  public void reset() {
    stopAnimation();
    applyOffset(0);
  }

  /** Slides the row back to rest (offset 0); isResetting() is true until it gets there. */
  public void animateReset() {
    animateTo(0);
  }

  /** True while the row is sliding back to rest after animateReset() or a release. */
  public boolean isResetting() {
    return resetting;
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    applyOffset(offset);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        touchDown(event);
        return false;
      case MotionEvent.ACTION_MOVE:
        if (velocityTracker != null) {
          velocityTracker.addMovement(event);
        }
        if (!dragging) {
          maybeStartDrag(event);
        }
        return dragging;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (!dragging) {
          recycleVelocityTracker();
        }
        return dragging;
      default:
        return dragging;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (velocityTracker != null && event.getActionMasked() != MotionEvent.ACTION_DOWN) {
      velocityTracker.addMovement(event);
    }
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Reached when no child took the touch (onInterceptTouchEvent saw the DOWN too).
        touchDown(event);
        return super.onTouchEvent(event) || swipeEnabled;
      case MotionEvent.ACTION_MOVE:
        if (!dragging && maybeStartDrag(event)) {
          // The touch is a swipe now, not a press or a click.
          MotionEvent cancel = MotionEvent.obtain(event);
          cancel.setAction(MotionEvent.ACTION_CANCEL);
          super.onTouchEvent(cancel);
          cancel.recycle();
          return true;
        }
        if (dragging) {
          dragBy(event.getX() - lastX);
          lastX = event.getX();
          return true;
        }
        return super.onTouchEvent(event);
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          endDrag(event.getActionMasked() == MotionEvent.ACTION_CANCEL);
          return true;
        }
        recycleVelocityTracker();
        return super.onTouchEvent(event);
      default:
        return dragging || super.onTouchEvent(event);
    }
  }

  private void touchDown(MotionEvent event) {
    downX = event.getX();
    downY = event.getY();
    lastX = downX;
    dragging = false;
    recycleVelocityTracker();
    velocityTracker = VelocityTracker.obtain();
    velocityTracker.addMovement(event);
  }

  /** Starts a drag once the touch has moved sideways past the touch slop. */
  private boolean maybeStartDrag(MotionEvent event) {
    float dx = event.getX() - downX;
    float dy = event.getY() - downY;
    if (!swipeEnabled || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
      return false;
    }
    dragging = true;
    clampReported = false;
    movedRight = dx > 0;
    lastX = event.getX();
    stopAnimation();
    ViewParent parent = getParent();
    if (parent != null) {
      parent.requestDisallowInterceptTouchEvent(true);
    }
    if (listener != null) {
      listener.onBeginSwipe(this, movedRight);
    }
    return true;
  }

  private void dragBy(float dx) {
    if (dx == 0) {
      return;
    }
    movedRight = dx > 0;
    int wanted = offset + Math.round(dx);
    int clamped = Math.max(-sideWidth(Gravity.RIGHT), Math.min(sideWidth(Gravity.LEFT), wanted));
    applyOffset(clamped);
    if (clamped != wanted) {
      if (!clampReported && listener != null) {
        listener.onSwipeClampReached(this, movedRight);
      }
      clampReported = true;
    } else {
      clampReported = false;
    }
  }

  private void endDrag(boolean cancelled) {
    dragging = false;
    float velocity = 0;
    if (velocityTracker != null && !cancelled) {
      velocityTracker.computeCurrentVelocity(1000);
      velocity = velocityTracker.getXVelocity();
    }
    recycleVelocityTracker();
    int target = 0;
    if (offset > 0) {
      int width = sideWidth(Gravity.LEFT);
      boolean open = Math.abs(velocity) >= minFlingVelocity ? velocity > 0 : offset * 2 >= width;
      target = open ? width : 0;
    } else if (offset < 0) {
      int width = sideWidth(Gravity.RIGHT);
      boolean open = Math.abs(velocity) >= minFlingVelocity ? velocity < 0 : -offset * 2 >= width;
      target = open ? -width : 0;
    }
    animateTo(target);
  }

  private void animateTo(int target) {
    stopAnimation();
    if (target == offset) {
      settled(target);
      return;
    }
    int distance = Math.abs(target - offset);
    int span = Math.max(distance, Math.max(sideWidth(Gravity.LEFT), sideWidth(Gravity.RIGHT)));
    ValueAnimator slide = ValueAnimator.ofInt(offset, target);
    slide.setDuration(Math.max(1, SETTLE_MILLIS * distance / Math.max(1, span)));
    slide.addUpdateListener(animation -> applyOffset((Integer) animation.getAnimatedValue()));
    slide.addListener(new AnimatorListenerAdapter() {
      private boolean stopped;

      @Override
      public void onAnimationCancel(Animator animation) {
        stopped = true;
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        if (animator == animation) {
          animator = null;
          resetting = false;
        }
        if (!stopped) {
          settled(target);
        }
      }
    });
    animator = slide;
    resetting = target == 0;
    slide.start();
  }

  /** The row has come to rest at target. */
  private void settled(int target) {
    applyOffset(target);
    if (listener == null) {
      return;
    }
    if (target > 0) {
      listener.onLeftStickyEdge(this, movedRight);
    } else if (target < 0) {
      listener.onRightStickyEdge(this, movedRight);
    }
  }

  private void stopAnimation() {
    ValueAnimator running = animator;
    animator = null;
    resetting = false;
    if (running != null) {
      running.cancel();
    }
  }

  /** Places the centre at this offset and each side just beside it. */
  private void applyOffset(int newOffset) {
    offset = newOffset;
    int innerLeft = getPaddingLeft();
    int innerRight = getWidth() - getPaddingRight();
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      int side = sideOf(child);
      if (side == Gravity.LEFT) {
        child.setTranslationX(innerLeft + offset - child.getRight());
      } else if (side == Gravity.RIGHT) {
        child.setTranslationX(innerRight + offset - child.getLeft());
      } else {
        child.setTranslationX(offset);
      }
    }
  }

  /** The widest visible child on that side (Gravity.LEFT or Gravity.RIGHT), 0 when none. */
  private int sideWidth(int side) {
    int width = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE && sideOf(child) == side) {
        width = Math.max(width, child.getWidth());
      }
    }
    return width;
  }

  /** Gravity.LEFT or Gravity.RIGHT for a side child, 0 for the centre. */
  private int sideOf(View child) {
    LayoutParams params = (LayoutParams) child.getLayoutParams();
    if (params == null || params.gravity == LayoutParams.UNSPECIFIED_GRAVITY) {
      return 0;
    }
    int horizontal = Gravity.getAbsoluteGravity(params.gravity, getLayoutDirection())
        & Gravity.HORIZONTAL_GRAVITY_MASK;
    return horizontal == Gravity.LEFT || horizontal == Gravity.RIGHT ? horizontal : 0;
  }

  private void recycleVelocityTracker() {
    if (velocityTracker != null) {
      velocityTracker.recycle();
      velocityTracker = null;
    }
  }
}
