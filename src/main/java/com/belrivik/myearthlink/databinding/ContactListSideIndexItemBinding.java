/*
 * Binds contact_list_side_index_item, a layout that is a single TextView, so no child lookup is
 * needed. bind casts the given view and stores it twice, as the root and as sideListItem, so both
 * names refer to one TextView.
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

public final class ContactListSideIndexItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView sideListItem;

  private ContactListSideIndexItemBinding(@NonNull TextView rootView,
      @NonNull TextView sideListItem) {
    this.rootView = rootView;
    this.sideListItem = sideListItem;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListSideIndexItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactListSideIndexItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.contact_list_side_index_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactListSideIndexItemBinding bind(@NonNull View rootView) {
    // With no lookup that could fail, this check is the only guard against null: the cast below
    // would accept null and yield a binding holding null views.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here.
    TextView sideListItem = (TextView) rootView;

    return new ContactListSideIndexItemBinding((TextView) rootView, sideListItem);
  }
}
