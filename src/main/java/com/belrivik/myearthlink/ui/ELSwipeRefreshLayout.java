/*
 * A SwipeRefreshLayout that can take its "can scroll up" answer from any chosen view instead of
 * its direct child.
 */
package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ELSwipeRefreshLayout extends SwipeRefreshLayout {

  private View viewToTrack = null;

  public ELSwipeRefreshLayout(@NonNull Context context) {
    super(context);
  }

  public ELSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
  }

  public void setViewToTrack(View viewToTrack) {
    this.viewToTrack = viewToTrack;
  }

  @Override
  public boolean canChildScrollUp() {
    boolean result = super.canChildScrollUp();
    if (viewToTrack != null) {
      // Once a view is set, only that view decides; -1 asks about upward scrolling, so the refresh
      // gesture starts only when it is at its top.
      result = viewToTrack.canScrollVertically(-1);
    }

    return result;
  }
}
