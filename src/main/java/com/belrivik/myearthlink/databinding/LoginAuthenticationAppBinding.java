/*
 * Inflates or binds the login_authentication_app layout and collects seven required children under
 * a ConstraintLayout root: an AppCompatButton, a PinView, a ProgressBar and four TextViews. Both
 * inflate overloads lead to bind, which looks up ids in a fixed order and stops at the first one
 * missing. A binding therefore either has every field filled or is never created, and callers can
 * use the fields without null checks.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.chaos.view.PinView;
import com.belrivik.myearthlink.R;

/**
 * A view binding for the root layout of the app-based authentication page. Provides direct access
 * to the submit button, OTP input field, progress bar, and text elements.
 */
public final class LoginAuthenticationAppBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnSubmit;

  @NonNull
  public final PinView etOtp;

  @NonNull
  public final ProgressBar pb;

  @NonNull
  public final TextView tvEnterPassLabel;

  @NonNull
  public final TextView tvTextLabel;

  @NonNull
  public final TextView txtChooseAnotherMethod;

  @NonNull
  public final TextView txtDontHave;

  /**
   * Private, so instances come only from bind, after each of the seven views has been found.
   */
  private LoginAuthenticationAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnSubmit, @NonNull PinView etOtp, @NonNull ProgressBar pb,
      @NonNull TextView tvEnterPassLabel, @NonNull TextView tvTextLabel,
      @NonNull TextView txtChooseAnotherMethod, @NonNull TextView txtDontHave) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.etOtp = etOtp;
    this.pb = pb;
    this.tvEnterPassLabel = tvEnterPassLabel;
    this.tvTextLabel = tvTextLabel;
    this.txtChooseAnotherMethod = txtChooseAnotherMethod;
    this.txtDontHave = txtDontHave;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginAuthenticationAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginAuthenticationAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated detached, with parent used only for layout parameters; attachToParent
    // true needs a non-null parent, since the view is added to it here.
    View root = inflater.inflate(R.layout.login_authentication_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginAuthenticationAppBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so whenever control leaves the block early it holds the id that
    // failed.
    int id;
    // Lookups run in the order btnSubmit, etOtp, pb, tvEnterPassLabel, tvTextLabel,
    // txtChooseAnotherMethod, txtDontHave; a break at any one of them skips the rest.
    missingId: {
      id = R.id.btnSubmit;
      AppCompatButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.etOtp;
      PinView etOtp = ViewBindings.findChildViewById(rootView, id);
      if (etOtp == null) {
        break missingId;
      }

      id = R.id.pb;
      ProgressBar pb = ViewBindings.findChildViewById(rootView, id);
      if (pb == null) {
        break missingId;
      }

      id = R.id.tvEnterPassLabel;
      TextView tvEnterPassLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvEnterPassLabel == null) {
        break missingId;
      }

      id = R.id.tvTextLabel;
      TextView tvTextLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTextLabel == null) {
        break missingId;
      }

      id = R.id.txtChooseAnotherMethod;
      TextView txtChooseAnotherMethod = ViewBindings.findChildViewById(rootView, id);
      if (txtChooseAnotherMethod == null) {
        break missingId;
      }

      id = R.id.txtDontHave;
      TextView txtDontHave = ViewBindings.findChildViewById(rootView, id);
      if (txtDontHave == null) {
        break missingId;
      }

      // If the root is not a ConstraintLayout, this cast throws ClassCastException.
      return new LoginAuthenticationAppBinding((ConstraintLayout) rootView, btnSubmit, etOtp, pb,
          tvEnterPassLabel, tvTextLabel, txtChooseAnotherMethod, txtDontHave);
    }
    // For example, if the first six views exist but txtDontHave does not, id is R.id.txtDontHave
    // and the exception message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
