/*
 * Wraps the views of the mail_autocomplete_list_item layout so callers reach them through typed
 * fields instead of repeated lookups. Either inflate overload inflates the layout and hands it to
 * bind. bind finds each required child by ID and throws a NullPointerException naming the first
 * one absent; otherwise it builds an instance whose fields never change afterwards. The
 * RelativeLayout root is kept privately and returned by getRoot().
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.AutoResizeTextView;
import com.belrivik.myearthlink.ui.ELRoundedImageView;

public final class MailAutocompleteListItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutoResizeTextView contactEmail;

  @NonNull
  public final AutoResizeTextView contactName;

  @NonNull
  public final ELRoundedImageView contactPhoto;

  @NonNull
  public final RelativeLayout data;

  @NonNull
  public final ImageView earthlinkIcon;

  private MailAutocompleteListItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoResizeTextView contactEmail, @NonNull AutoResizeTextView contactName,
      @NonNull ELRoundedImageView contactPhoto, @NonNull RelativeLayout data,
      @NonNull ImageView earthlinkIcon) {
    this.rootView = rootView;
    this.contactEmail = contactEmail;
    this.contactName = contactName;
    this.contactPhoto = contactPhoto;
    this.data = data;
    this.earthlinkIcon = earthlinkIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailAutocompleteListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout params from a container and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailAutocompleteListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view afterwards lets the parent supply layout params while
    // this method keeps control of attaching; with attachToParent true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.mail_autocomplete_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailAutocompleteListItemBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so after a break it names exactly the view that
    // was not found.
    int id;
    missingId: {
      id = R.id.contactEmail;
      AutoResizeTextView contactEmail = ViewBindings.findChildViewById(rootView, id);
      if (contactEmail == null) {
        break missingId;
      }

      id = R.id.contactName;
      AutoResizeTextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contactPhoto;
      ELRoundedImageView contactPhoto = ViewBindings.findChildViewById(rootView, id);
      if (contactPhoto == null) {
        break missingId;
      }

      id = R.id.data;
      RelativeLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.earthlinkIcon;
      ImageView earthlinkIcon = ViewBindings.findChildViewById(rootView, id);
      if (earthlinkIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new MailAutocompleteListItemBinding((RelativeLayout) rootView, contactEmail,
          contactName, contactPhoto, data, earthlinkIcon);
    }
    // getResourceName gives the full name, for example com.belrivik.myearthlink:id/contactName
    // when that view is the first one missing; lookups run in field order, so only the earliest
    // gap is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
