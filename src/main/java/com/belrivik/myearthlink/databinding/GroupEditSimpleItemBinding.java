/*
 * Binds the group_edit_simple_item layout: a RelativeLayout root with an AutoResizeTextView named
 * name, an ELRoundedImageView named photo and an ImageButton named removeButton. inflate builds
 * the tree and hands it to bind, which checks name, photo and removeButton in that order. It
 * returns a binding only when all three are present; otherwise it throws NullPointerException
 * naming the first missing id. The fields are final, so a binding stays tied to one inflated tree.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.AutoResizeTextView;
import com.belrivik.myearthlink.ui.ELRoundedImageView;

public final class GroupEditSimpleItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutoResizeTextView name;

  @NonNull
  public final ELRoundedImageView photo;

  @NonNull
  public final ImageButton removeButton;

  /**
   * This constructor is private, so bind is the only way to obtain an instance and the three views
   * are never null.
   */
  private GroupEditSimpleItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoResizeTextView name, @NonNull ELRoundedImageView photo,
      @NonNull ImageButton removeButton) {
    this.rootView = rootView;
    this.name = name;
    this.photo = photo;
    this.removeButton = removeButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupEditSimpleItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupEditSimpleItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params. Attaching is done here when requested,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.group_edit_simple_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupEditSimpleItemBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.name;
      AutoResizeTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.photo;
      ELRoundedImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      // If name and photo exist but this id does not, the exception message names removeButton.
      id = R.id.removeButton;
      ImageButton removeButton = ViewBindings.findChildViewById(rootView, id);
      if (removeButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException for a root that is not a RelativeLayout.
      return new GroupEditSimpleItemBinding((RelativeLayout) rootView, name, photo, removeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
