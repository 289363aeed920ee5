/*
 * Holds the name text and rounded photo views of a contact token whose root is a TokenLayout.
 * inflate creates the token layout and hands it to bind, which finds both children or throws a
 * NullPointerException naming the absent one; bind can also wrap a token that was inflated
 * elsewhere.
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

public final class MailViewContactTokenBinding implements ViewBinding {
  @NonNull
  private final TokenLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final ELRoundedImageView photo;

  private MailViewContactTokenBinding(@NonNull TokenLayout rootView, @NonNull TextView name,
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
  public static MailViewContactTokenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailViewContactTokenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Adding the token to it is done by hand when
    // attachToParent is true, and that case requires a non-null parent.
    View root = inflater.inflate(R.layout.mail_view_contact_token, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailViewContactTokenBinding bind(@NonNull View rootView) {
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

      // name is looked up before photo, so if both are absent the error names the name view. A
      // root that is not a TokenLayout fails this cast with ClassCastException.
      return new MailViewContactTokenBinding((TokenLayout) rootView, name, photo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
