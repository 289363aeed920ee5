/*
 * Binds a mail_filter_list_item row: a LinearLayout root holding a filter_list_text TextView and
 * an AppCompatCheckBox called selected. inflate always ends in bind. bind looks both views up and
 * throws a NullPointerException naming the first missing ID, or builds an instance whose three
 * views never change.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MailFilterListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView filterListText;

  @NonNull
  public final AppCompatCheckBox selected;

  private MailFilterListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView filterListText, @NonNull AppCompatCheckBox selected) {
    this.rootView = rootView;
    this.filterListText = filterListText;
    this.selected = selected;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailFilterListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent to provide layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailFilterListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mail_filter_list_item, parent, false);
    // attachToParent true needs a non-null parent, since the view is attached by this addView and
    // not by the inflater.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailFilterListItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.filter_list_text;
      TextView filterListText = ViewBindings.findChildViewById(rootView, id);
      if (filterListText == null) {
        break missingId;
      }

      id = R.id.selected;
      AppCompatCheckBox selected = ViewBindings.findChildViewById(rootView, id);
      if (selected == null) {
        break missingId;
      }

      // Both lookups have succeeded; a root other than a LinearLayout now throws
      // ClassCastException.
      return new MailFilterListItemBinding((LinearLayout) rootView, filterListText, selected);
    }
    // id holds R.id.filter_list_text or R.id.selected, whichever lookup failed first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
