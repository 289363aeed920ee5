/*
 * Wraps an inflated authentication_method layout so that its nine child views are held as typed,
 * non-null fields next to the ConstraintLayout root. Callers either use inflate, which inflates
 * the layout and hands the new root to bind, or call bind directly on a view tree they already
 * have. bind looks up each child by id in a fixed order and builds the binding only when every
 * lookup succeeds. Otherwise it throws, naming the first id it could not find. All fields are
 * final, so a binding never changes after it is built.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class AuthenticationMethodBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btn;

  @NonNull
  public final AppCompatButton btnCancel;

  @NonNull
  public final TextView btnSms;

  @NonNull
  public final AppCompatButton btnVerifyApp;

  @NonNull
  public final AppCompatButton btnVerifyOTP;

  @NonNull
  public final AppCompatButton btnVerifyQuestion;

  @NonNull
  public final TextView tvAuthenticator;

  @NonNull
  public final TextView tvQuestion;

  @NonNull
  public final TextView txtDescription;

  /**
   * Private, so bind is the only way in; the parameter order must match both the field list and
   * the argument list bind passes.
   */
  private AuthenticationMethodBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btn,
      @NonNull AppCompatButton btnCancel, @NonNull TextView btnSms,
      @NonNull AppCompatButton btnVerifyApp, @NonNull AppCompatButton btnVerifyOTP,
      @NonNull AppCompatButton btnVerifyQuestion, @NonNull TextView tvAuthenticator,
      @NonNull TextView tvQuestion, @NonNull TextView txtDescription) {
    this.rootView = rootView;
    this.btn = btn;
    this.btnCancel = btnCancel;
    this.btnSms = btnSms;
    this.btnVerifyApp = btnVerifyApp;
    this.btnVerifyOTP = btnVerifyOTP;
    this.btnVerifyQuestion = btnVerifyQuestion;
    this.tvAuthenticator = tvAuthenticator;
    this.tvQuestion = tvQuestion;
    this.txtDescription = txtDescription;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AuthenticationMethodBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is not attached anywhere and the caller adds getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AuthenticationMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters.
    // Attaching happens below through addView, which means attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.authentication_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AuthenticationMethodBinding bind(@NonNull View rootView) {
    // Any missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.btn;
      // findChildViewById returns null rather than throwing when no view under rootView has this
      // id, and the break test below depends on that.
      TextView btn = ViewBindings.findChildViewById(rootView, id);
      if (btn == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      AppCompatButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSms;
      TextView btnSms = ViewBindings.findChildViewById(rootView, id);
      if (btnSms == null) {
        break missingId;
      }

      id = R.id.btnVerifyApp;
      AppCompatButton btnVerifyApp = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifyApp == null) {
        break missingId;
      }

      id = R.id.btnVerifyOTP;
      AppCompatButton btnVerifyOTP = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifyOTP == null) {
        break missingId;
      }

      id = R.id.btnVerifyQuestion;
      AppCompatButton btnVerifyQuestion = ViewBindings.findChildViewById(rootView, id);
      if (btnVerifyQuestion == null) {
        break missingId;
      }

      id = R.id.tvAuthenticator;
      TextView tvAuthenticator = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthenticator == null) {
        break missingId;
      }

      id = R.id.tvQuestion;
      TextView tvQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestion == null) {
        break missingId;
      }

      id = R.id.txtDescription;
      TextView txtDescription = ViewBindings.findChildViewById(rootView, id);
      if (txtDescription == null) {
        break missingId;
      }

      // This cast needs rootView itself to be a ConstraintLayout; any other root type throws
      // ClassCastException here even though all nine children were found.
      return new AuthenticationMethodBinding((ConstraintLayout) rootView, btn, btnCancel, btnSms,
          btnVerifyApp, btnVerifyOTP, btnVerifyQuestion, tvAuthenticator, tvQuestion,
          txtDescription);
    }
    // id still holds the last id assigned before the break, so only the first missing view is
    // named. For example, if btn and btnCancel are found but btnSms is not, the message ends with
    // the resource name of btnSms, in the form package:id/btnSms.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
