/*
 * Binds the mail_compose_contact_token layout, a TokenLayout root with a name TextView and a photo
 * ELRoundedImageView. inflate feeds bind, which checks name and then photo and throws a
 * NullPointerException carrying the resource name of the first missing one.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.ELRoundedImageView;
import com.belrivik.myearthlink.ui.TokenLayout;

public final class MailComposeContactTokenBinding implements ViewBinding {
  @NonNull
  private final TokenLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final ELRoundedImageView photo;

  private MailComposeContactTokenBinding(@NonNull TokenLayout rootView, @NonNull TextView name,
      @NonNull ELRoundedImageView photo) {
    this.rootView = rootView;
    this.name = name;
    this.photo = photo;
  }

  @Override
  @NonNull
  public TokenLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailComposeContactTokenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so no layout params come from a container and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailComposeContactTokenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.mail_compose_contact_token, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailComposeContactTokenBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.photo;
      ELRoundedImageView photo = ViewBindings.findChildViewById(rootView, id);
      if (photo == null) {
        break missingId;
      }

      // The root must be a TokenLayout; any other root type throws ClassCastException here, after
      // both lookups succeed.
      return new MailComposeContactTokenBinding((TokenLayout) rootView, name, photo);
    }
    // When name is missing, id is still R.id.name, so the message reports that view even if photo
    // is also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
