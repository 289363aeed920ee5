/*
 * Binds contacts_group_name_view_span, a layout that is a single TextView, so no child lookup is
 * needed. bind casts the given view and stores it as both the root and name, so getRoot() and name
 * are the same TextView.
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

public final class ContactsGroupNameViewSpanBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView name;

  private ContactsGroupNameViewSpanBinding(@NonNull TextView rootView, @NonNull TextView name) {
    this.rootView = rootView;
    this.name = name;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactsGroupNameViewSpanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactsGroupNameViewSpanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contacts_group_name_view_span, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactsGroupNameViewSpanBinding bind(@NonNull View rootView) {
    // With no lookups that could fail, this is the only guard: a null cast succeeds silently, so
    // without this check the binding would hold null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView name = (TextView) rootView;

    return new ContactsGroupNameViewSpanBinding((TextView) rootView, name);
  }
}
