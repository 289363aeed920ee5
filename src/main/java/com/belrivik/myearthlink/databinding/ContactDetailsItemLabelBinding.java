/*
 * Wraps a layout whose root is itself a single TextView, so the binding has no child fields and
 * getRoot returns that TextView. Both inflate overloads inflate the layout and pass the result to
 * bind.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.belrivik.myearthlink.R;

public final class ContactDetailsItemLabelBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ContactDetailsItemLabelBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactDetailsItemLabelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactDetailsItemLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_details_item_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactDetailsItemLabelBinding bind(@NonNull View rootView) {
    // The explicit check gives a NullPointerException naming the argument before the cast below
    // runs.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No child lookup is needed here. The cast fails with ClassCastException if the view is not a
    // TextView.
    return new ContactDetailsItemLabelBinding((TextView) rootView);
  }
}
