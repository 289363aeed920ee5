/*
 * Binds the contact_list_header layout, a LinearLayout root around one AutoResizeTextView, to the
 * headerName field. inflate builds the layout and calls bind. bind finds headerName below the root
 * and throws NullPointerException with the id's resource name when it is absent.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.AutoResizeTextView;

public final class ContactListHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AutoResizeTextView headerName;

  private ContactListHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull AutoResizeTextView headerName) {
    this.rootView = rootView;
    this.headerName = headerName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself, so the returned view is the layout root bind
    // expects; a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.contact_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactListHeaderBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.headerName;
      AutoResizeTextView headerName = ViewBindings.findChildViewById(rootView, id);
      if (headerName == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new ContactListHeaderBinding((LinearLayout) rootView, headerName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
