/*
 * Binds the group_details_item layout, a RelativeLayout root holding an ELRoundedImageView named
 * photo and an AutoResizeTextView named text. inflate builds the tree and passes it to bind. bind
 * looks up photo, then text, and either returns a binding with both or throws an exception naming
 * the first id not found.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.AutoResizeTextView;
import com.belrivik.myearthlink.ui.ELRoundedImageView;

public final class GroupDetailsItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ELRoundedImageView photo;

  @NonNull
  public final AutoResizeTextView text;

  /**
   * Reached only through bind after both lookups succeeded, so neither field can be null.
   */
  private GroupDetailsItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ELRoundedImageView photo, @NonNull AutoResizeTextView text) {
    this.rootView = rootView;
    this.photo = photo;
    this.text = text;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupDetailsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupDetailsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives the root layout params for that parent. When
    // attachToParent is true the root is then added, and a null parent would throw there.
    View root = inflater.inflate(R.layout.group_details_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupDetailsItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.photo;
      // Each lookup searches below rootView independently, so finding photo does not guarantee
      // that text exists.
      ELRoundedImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      id = R.id.text;
      AutoResizeTextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new GroupDetailsItemBinding((RelativeLayout) rootView, photo, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
