/*
 * Binds one remember-me row, a LinearLayout holding a TextView for an email address. inflate
 * creates the row and passes it to bind. bind requires that single TextView and throws a
 * NullPointerException with its resource name if it is absent.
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

public final class SharedLoginRememberMeItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView emailField;

  private SharedLoginRememberMeItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emailField) {
    this.rootView = rootView;
    this.emailField = emailField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharedLoginRememberMeItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharedLoginRememberMeItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached. When attachToParent is true, addView attaches the view and requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.shared_login_remember_me_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharedLoginRememberMeItemBinding bind(@NonNull View rootView) {
    // Only one view is required, so the lookup and the error report use R.id.email_field directly,
    // without an id variable or a labeled block.
    TextView emailField = ViewBindings.findChildViewById(rootView, R.id.email_field);
    if (emailField == null) {
      String missingId = rootView.getResources().getResourceName(R.id.email_field);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if the row's root is not a LinearLayout.
    return new SharedLoginRememberMeItemBinding((LinearLayout) rootView, emailField);
  }
}
