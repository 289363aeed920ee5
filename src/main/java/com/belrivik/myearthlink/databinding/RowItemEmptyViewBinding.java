/*
 * Binds the row_item_empty_view layout, which has nothing to look up below its root. inflate
 * builds the view and bind only wraps the root, so getRoot is the whole binding.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.belrivik.myearthlink.R;

/**
 * Holds typed references to the views of R.layout.row_item_empty_view, whose root is a ConstraintLayout, with no
 * child view it looks up.
 */
public final class RowItemEmptyViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private RowItemEmptyViewBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowItemEmptyViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowItemEmptyViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false: parent, when given, only lends layout params.
    View root = inflater.inflate(R.layout.row_item_empty_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowItemEmptyViewBinding bind(@NonNull View rootView) {
    // The only check bind makes; a null root fails here under the name rootView instead of later
    // in the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root other than a ConstraintLayout fails this cast with a ClassCastException.
    return new RowItemEmptyViewBinding((ConstraintLayout) rootView);
  }
}
