/*
 * Wraps the activity_verify_new_phone layout in an object whose nine public fields point at its
 * required views, two of them EditText inputs and one a ProgressBar. Either inflate overload
 * creates the tree and delegates to bind. bind checks each id in a fixed order and constructs the
 * binding only when all are found; otherwise it throws a NullPointerException with the first
 * missing id's resource name. Because of that check, no field is null after construction, and
 * getRoot returns the ConstraintLayout root.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class ActivityVerifyNewPhoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton btnSmsVerify;

  @NonNull
  public final EditText etOtp;

  @NonNull
  public final EditText etPhone;

  @NonNull
  public final ProgressBar pbOtp;

  @NonNull
  public final TextView tvOtpLabel;

  @NonNull
  public final TextView tvOtpNotReceive;

  @NonNull
  public final TextView tvPhoneLabel;

  @NonNull
  public final TextView tvResendOtp;

  @NonNull
  public final TextView tvSendOtp;

  /**
   * etOtp and etPhone are both EditText, and the five TextViews share a type too, so swapping two
   * arguments here or in bind's call would compile but bind the wrong views.
   */
  private ActivityVerifyNewPhoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatButton btnSmsVerify, @NonNull EditText etOtp, @NonNull EditText etPhone,
      @NonNull ProgressBar pbOtp, @NonNull TextView tvOtpLabel, @NonNull TextView tvOtpNotReceive,
      @NonNull TextView tvPhoneLabel, @NonNull TextView tvResendOtp, @NonNull TextView tvSendOtp) {
    this.rootView = rootView;
    this.btnSmsVerify = btnSmsVerify;
    this.etOtp = etOtp;
    this.etPhone = etPhone;
    this.pbOtp = pbOtp;
    this.tvOtpLabel = tvOtpLabel;
    this.tvOtpNotReceive = tvOtpNotReceive;
    this.tvPhoneLabel = tvPhoneLabel;
    this.tvResendOtp = tvResendOtp;
    this.tvSendOtp = tvSendOtp;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVerifyNewPhoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not applied as layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVerifyNewPhoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind gets the layout's own root; attaching, when asked for,
    // happens below.
    View root = inflater.inflate(R.layout.activity_verify_new_phone, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVerifyNewPhoneBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run top to bottom, so with etPhone and tvSendOtp both missing, only etPhone is
      // named, because its check breaks out first.
      id = R.id.btnSmsVerify;
      AppCompatButton btnSmsVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnSmsVerify == null) {
        break missingId;
      }

      id = R.id.etOtp;
      EditText etOtp = ViewBindings.findChildViewById(rootView, id);
      if (etOtp == null) {
        break missingId;
      }

      id = R.id.etPhone;
      EditText etPhone = ViewBindings.findChildViewById(rootView, id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.pbOtp;
      ProgressBar pbOtp = ViewBindings.findChildViewById(rootView, id);
      if (pbOtp == null) {
        break missingId;
      }

      id = R.id.tvOtpLabel;
      TextView tvOtpLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvOtpLabel == null) {
        break missingId;
      }

      id = R.id.tvOtpNotReceive;
      TextView tvOtpNotReceive = ViewBindings.findChildViewById(rootView, id);
      if (tvOtpNotReceive == null) {
        break missingId;
      }

      id = R.id.tvPhoneLabel;
      TextView tvPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneLabel == null) {
        break missingId;
      }

      id = R.id.tvResendOtp;
      TextView tvResendOtp = ViewBindings.findChildViewById(rootView, id);
      if (tvResendOtp == null) {
        break missingId;
      }

      id = R.id.tvSendOtp;
      TextView tvSendOtp = ViewBindings.findChildViewById(rootView, id);
      if (tvSendOtp == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or this cast throws ClassCastException rather
      // than the missing-view error.
      return new ActivityVerifyNewPhoneBinding((ConstraintLayout) rootView, btnSmsVerify, etOtp,
          etPhone, pbOtp, tvOtpLabel, tvOtpNotReceive, tvPhoneLabel, tvResendOtp, tvSendOtp);
    }
    // id still holds the value set just before the failed lookup; getResourceName turns it into a
    // package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
