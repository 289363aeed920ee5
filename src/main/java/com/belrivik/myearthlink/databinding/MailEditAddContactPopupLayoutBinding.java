/*
 * Binds the mail_edit_add_contact_popup_layout, a LinearLayout root with three TextViews. The root
 * is also exposed as addEditContactEmailPopup, taken by casting rather than by ID. bind checks
 * add_contact, email_field and update_contact in that order and throws a NullPointerException with
 * the resource name of the first one missing.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MailEditAddContactPopupLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addContact;

  /**
   * Same object as rootView; bind assigns it from a cast of the root.
   */
  @NonNull
  public final LinearLayout addEditContactEmailPopup;

  @NonNull
  public final TextView emailField;

  @NonNull
  public final TextView updateContact;

  private MailEditAddContactPopupLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addContact, @NonNull LinearLayout addEditContactEmailPopup,
      @NonNull TextView emailField, @NonNull TextView updateContact) {
    this.rootView = rootView;
    this.addContact = addContact;
    this.addEditContactEmailPopup = addEditContactEmailPopup;
    this.emailField = emailField;
    this.updateContact = updateContact;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailEditAddContactPopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailEditAddContactPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When a parent is given, it only informs the root's layout params at this point; attaching
    // waits for the addView below and needs parent to be non-null.
    View root = inflater.inflate(R.layout.mail_edit_add_contact_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailEditAddContactPopupLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Layout IDs are snake_case while fields are camelCase, so renaming an ID means changing the
      // R.id reference here too.
      id = R.id.add_contact;
      TextView addContact = ViewBindings.findChildViewById(rootView, id);
      if (addContact == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException at this cast, after
      // add_contact has already been found.
      LinearLayout addEditContactEmailPopup = (LinearLayout) rootView;

      id = R.id.email_field;
      TextView emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      id = R.id.update_contact;
      TextView updateContact = ViewBindings.findChildViewById(rootView, id);
      if (updateContact == null) {
        break missingId;
      }

      return new MailEditAddContactPopupLayoutBinding((LinearLayout) rootView, addContact,
          addEditContactEmailPopup, emailField, updateContact);
    }
    // If email_field is absent, id still holds R.id.email_field, so the message ends in
    // id/email_field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
