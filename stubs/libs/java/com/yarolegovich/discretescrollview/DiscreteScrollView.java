/*
 * Stand-in for com.yarolegovich.discretescrollview.DiscreteScrollView (DiscreteScrollView
 * library), written for this app: a RecyclerView carousel that always comes to rest with one
 * item centred. Under the hood: a LinearLayoutManager along the chosen orientation, a
 * LinearSnapHelper that snaps to the centre (a fling moves one item, or several when sliding on
 * fling is on and the fling is fast enough), an item transformer called for every visible item
 * on each layout and scroll step with its distance from the centre in item sizes, and
 * OnItemChangedListeners told whenever a different item comes to rest in the centre.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

import java.util.ArrayList;
import java.util.List;

public class DiscreteScrollView extends RecyclerView {

  /** Told when a different item comes to rest in the centre. */
  public interface OnItemChangedListener<T extends RecyclerView.ViewHolder> {
    /**
     * @param viewHolder the centred item's holder, or null when it has none
     * @param adapterPosition its adapter position
     */
    void onCurrentItemChanged(@Nullable T viewHolder, int adapterPosition);
  }

  private final LinearLayoutManager layoutManager;
  private final CenterSnapHelper snapHelper = new CenterSnapHelper();
  private final List<OnItemChangedListener<?>> itemChangedListeners = new ArrayList<>();
  private DSVOrientation orientation = DSVOrientation.HORIZONTAL;
  @Nullable
  private DiscreteScrollItemTransformer itemTransformer;
  private boolean slideOnFling;
  private int slideOnFlingThreshold = 2100;
  private int itemTransitionTimeMillis = 150;
  private int currentItem = NO_POSITION;
  private int pendingCenter = NO_POSITION;

  public DiscreteScrollView(@NonNull Context context) {
    this(context, null);
  }

  public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public DiscreteScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    layoutManager = new LinearLayoutManager(context, orientation.recyclerOrientation, false);
    setLayoutManager(layoutManager);
    snapHelper.attachToRecyclerView(this);
    addOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        applyItemTransformer();
      }

      @Override
      public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (newState == SCROLL_STATE_IDLE) {
          updateCurrentItem();
        }
      }
    });
  }

  @NonNull
  public DSVOrientation getOrientation() {
    return orientation;
  }

  public void setOrientation(@NonNull DSVOrientation orientation) {
    this.orientation = orientation;
    layoutManager.setOrientation(orientation.recyclerOrientation);
  }

  public void setItemTransformer(@Nullable DiscreteScrollItemTransformer transformer) {
    itemTransformer = transformer;
    applyItemTransformer();
  }

  /** Whether a fast fling may move the carousel by more than one item. */
  public void setSlideOnFling(boolean slideOnFling) {
    this.slideOnFling = slideOnFling;
  }

  /** The fling speed, in pixels per second, from which a fling slides over several items. */
  public void setSlideOnFlingThreshold(int threshold) {
    slideOnFlingThreshold = threshold;
  }

  /** How long a smooth scroll takes per item it moves over. */
  public void setItemTransitionTimeMillis(int millis) {
    itemTransitionTimeMillis = millis;
  }

  public void addOnItemChangedListener(@NonNull OnItemChangedListener<?> listener) {
    itemChangedListeners.add(listener);
  }

  /** The adapter position of the centred item, or NO_POSITION before one has come to rest. */
  public int getCurrentItem() {
    return currentItem;
  }

  /** Jumps so that the item at this adapter position is centred. */
  @Override
  public void scrollToPosition(int position) {
    pendingCenter = position;
    super.scrollToPosition(position);
  }

  /** Scrolls smoothly until the item at this adapter position is centred. */
  @Override
  public void smoothScrollToPosition(int position) {
    if (getAdapter() == null || position < 0 || position >= getAdapter().getItemCount()) {
      return;
    }
    CenterScroller scroller = new CenterScroller(getContext());
    scroller.setTargetPosition(position);
    layoutManager.startSmoothScroll(scroller);
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    applyItemTransformer();
    if (pendingCenter != NO_POSITION) {
      int target = pendingCenter;
      pendingCenter = NO_POSITION;
      // scrollToPosition put the item at the start edge; move it to the centre after layout.
      post(() -> centerOn(target));
    } else if (getScrollState() == SCROLL_STATE_IDLE) {
      post(this::updateCurrentItem);
    }
  }

  private void centerOn(int position) {
    View view = layoutManager.findViewByPosition(position);
    if (view != null) {
      int[] distance = snapHelper.calculateDistanceToFinalSnap(layoutManager, view);
      if (distance != null && (distance[0] != 0 || distance[1] != 0)) {
        scrollBy(distance[0], distance[1]);
      }
    }
    updateCurrentItem();
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private void updateCurrentItem() {
    View center = snapHelper.findSnapView(layoutManager);
    if (center == null) {
      return;
    }
    int position = getChildAdapterPosition(center);
    if (position == NO_POSITION || position == currentItem) {
      return;
    }
    currentItem = position;
    ViewHolder holder = getChildViewHolder(center);
    for (OnItemChangedListener listener : new ArrayList<>(itemChangedListeners)) {
      listener.onCurrentItemChanged(holder, position);
    }
  }

  private void applyItemTransformer() {
    if (itemTransformer == null) {
      return;
    }
    boolean horizontal = orientation == DSVOrientation.HORIZONTAL;
    float middle = horizontal
        ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
        : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      float size = horizontal ? child.getWidth() : child.getHeight();
      float childMiddle = horizontal
          ? (child.getLeft() + child.getRight()) / 2f
          : (child.getTop() + child.getBottom()) / 2f;
      float position = size > 0 ? (childMiddle - middle) / size : 0f;
      itemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
    }
  }

  /** The size of one item along the scroll axis, for timing smooth scrolls. */
  private int itemSize() {
    View child = getChildCount() > 0 ? getChildAt(0) : null;
    if (child == null) {
      return 0;
    }
    return orientation == DSVOrientation.HORIZONTAL ? child.getWidth() : child.getHeight();
  }

  /** Smooth scroller that ends with its target centred, taking the transition time per item. */
  private final class CenterScroller extends LinearSmoothScroller {

    CenterScroller(Context context) {
      super(context);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
        int snapPreference) {
      return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
      int size = itemSize();
      if (size <= 0) {
        return super.calculateTimeForScrolling(dx);
      }
      return Math.max(1, (int) ((long) itemTransitionTimeMillis * Math.abs(dx) / size));
    }
  }

  /** Centre snapping; a fling moves one item unless it slides on fling. */
  private final class CenterSnapHelper extends LinearSnapHelper {

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager manager, int velocityX,
        int velocityY) {
      int target = super.findTargetSnapPosition(manager, velocityX, velocityY);
      int velocity = orientation == DSVOrientation.HORIZONTAL ? velocityX : velocityY;
      if (target == NO_POSITION || (slideOnFling && Math.abs(velocity) >= slideOnFlingThreshold)) {
        return target;
      }
      View center = findSnapView(manager);
      if (center == null) {
        return target;
      }
      int current = manager.getPosition(center);
      int next = velocity > 0 ? current + 1 : velocity < 0 ? current - 1 : current;
      return Math.max(0, Math.min(manager.getItemCount() - 1, next));
    }

    @Nullable
    @Override
    protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager manager) {
      return new CenterScroller(getContext());
    }
  }
}
