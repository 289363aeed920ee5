/*
 * Binds one sort-option row: an ImageView and a TextView inside a ConstraintLayout root. inflate
 * creates the row and calls bind. bind requires both children and throws a NullPointerException
 * naming the first one missing. The returned instance keeps fixed references that callers use to
 * set the text and the image's state.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class SortByRowItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only a reference is held. Showing or hiding the image is left to whoever holds the binding.
   */
  @NonNull
  public final ImageView greenTick;

  @NonNull
  public final TextView sortingText;

  private SortByRowItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView greenTick,
      @NonNull TextView sortingText) {
    this.rootView = rootView;
    this.greenTick = greenTick;
    this.sortingText = sortingText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SortByRowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SortByRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so a parent only provides layout params. The addView below attaches
    // the view and needs a non-null parent.
    View root = inflater.inflate(R.layout.sort_by_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SortByRowItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which is reported below.
    int id;
    // greenTick is checked before sortingText, so when both are missing, id stays R.id.greenTick
    // and only that name is reported.
    missingId: {
      id = R.id.greenTick;
      ImageView greenTick = ViewBindings.findChildViewById(rootView, id);
      if (greenTick == null) {
        break missingId;
      }

      id = R.id.sortingText;
      TextView sortingText = ViewBindings.findChildViewById(rootView, id);
      if (sortingText == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, which throws ClassCastException for a different root
      // type.
      return new SortByRowItemBinding((ConstraintLayout) rootView, greenTick, sortingText);
    }
    // Reports the package:type/entry name of the missing id, such as one ending in
    // ':id/sortingText'.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
