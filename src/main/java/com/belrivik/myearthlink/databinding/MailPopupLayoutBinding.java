/*
 * Binds a small popup layout whose LinearLayout root is exposed both through getRoot and as
 * emailPopup, with one required child, the email_field TextView. inflate creates the layout and
 * bind checks that child before building the instance.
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

public final class MailPopupLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emailField;

  @NonNull
  public final LinearLayout emailPopup;

  private MailPopupLayoutBinding(@NonNull LinearLayout rootView, @NonNull TextView emailField,
      @NonNull LinearLayout emailPopup) {
    this.rootView = rootView;
    this.emailField = emailField;
    this.emailPopup = emailPopup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailPopupLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailPopupLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False keeps the inflater from attaching; if attachToParent is true, parent must be non-null
    // for addView.
    View root = inflater.inflate(R.layout.mail_popup_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailPopupLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Only one lookup can fail, so the exception can only name email_field; a root of the wrong
    // type fails at the cast below instead.
    missingId: {
      id = R.id.email_field;
      TextView emailField = ViewBindings.findChildViewById(rootView, id);
      if (emailField == null) {
        break missingId;
      }

      LinearLayout emailPopup = (LinearLayout) rootView;

      return new MailPopupLayoutBinding((LinearLayout) rootView, emailField, emailPopup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
