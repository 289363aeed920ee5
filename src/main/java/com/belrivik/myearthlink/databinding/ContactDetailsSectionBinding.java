/*
 * Wraps a layout whose root is kept as a plain View with no named children, so binding only stores
 * the root. Creation follows the same path as the sibling bindings: inflate, optionally add the
 * result to a parent, then bind.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.belrivik.myearthlink.R;

public final class ContactDetailsSectionBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ContactDetailsSectionBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactDetailsSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactDetailsSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because with true the inflater would return the parent
    // instead of the layout's own root, and bind would wrap the wrong view.
    View root = inflater.inflate(R.layout.contact_details_section, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactDetailsSectionBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any View type is accepted, since no cast or child lookup is done.
    return new ContactDetailsSectionBinding(rootView);
  }
}
