/*
 * Holds typed references to the views of the activity_muti_factor_authentication layout, so
 * callers can reach them without their own findViewById calls. Either inflate overload builds the
 * view tree from that layout and passes its root to bind. bind looks up each required child by id
 * in a fixed order, and calls the private constructor only after all of them are found. bind can
 * also be called directly on a tree inflated elsewhere. If any lookup fails, no binding is built
 * and a NullPointerException naming the missing id is thrown; otherwise getRoot returns the outer
 * LinearLayout.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class ActivityMutiFactorAuthenticationBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; bind casts the view it receives to LinearLayout, so
   * the layout's root element must be one.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field is final and set once in the constructor, and none is null, because bind
   * constructs the object only after every lookup has returned a view.
   */
  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final CardView cardOneTime;

  @NonNull
  public final CardView cardOneTimeVerified;

  @NonNull
  public final CardView cdSecurityGrey;

  @NonNull
  public final CardView cdSecurityQuestion;

  @NonNull
  public final ConstraintLayout clToolbar;

  @NonNull
  public final ConstraintLayout constOneTimePass;

  @NonNull
  public final ImageView ivCompleted;

  @NonNull
  public final ImageView ivVerfied;

  @NonNull
  public final ProgressBar pbProgress;

  /**
   * The views found under sAuthenticate, sMobilePass and sSecurity must be android.widget.Switch
   * or a subclass at runtime, or the typed assignment in bind fails with a ClassCastException.
   */
  @NonNull
  public final Switch sAuthenticate;

  @NonNull
  public final Switch sMobilePass;

  @NonNull
  public final Switch sSecurity;

  @NonNull
  public final TextView title;

  /**
   * This is the androidx.appcompat Toolbar, so the view under id toolbar must be that class or a
   * subclass for bind's assignment to succeed.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvAddQuestion;

  @NonNull
  public final TextView tvAuthenticate;

  @NonNull
  public final TextView tvAuthenticateHeader;

  @NonNull
  public final TextView tvMobilePassHeader;

  @NonNull
  public final TextView tvMobileText;

  @NonNull
  public final TextView tvOtpVerifyStatus;

  @NonNull
  public final TextView tvQuestionVerifyStatus;

  @NonNull
  public final TextView tvSecurity;

  @NonNull
  public final TextView tvSecurityHeader;

  @NonNull
  public final TextView tvVerify;

  /**
   * Private, so bind is the only way to get an instance. Many neighbouring arguments share a type,
   * so a swapped pair here or in bind's call would still compile but bind the wrong views.
   */
  private ActivityMutiFactorAuthenticationBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backBtn, @NonNull CardView cardOneTime,
      @NonNull CardView cardOneTimeVerified, @NonNull CardView cdSecurityGrey,
      @NonNull CardView cdSecurityQuestion, @NonNull ConstraintLayout clToolbar,
      @NonNull ConstraintLayout constOneTimePass, @NonNull ImageView ivCompleted,
      @NonNull ImageView ivVerfied, @NonNull ProgressBar pbProgress,
      @NonNull Switch sAuthenticate, @NonNull Switch sMobilePass, @NonNull Switch sSecurity,
      @NonNull TextView title, @NonNull Toolbar toolbar, @NonNull TextView tvAddQuestion,
      @NonNull TextView tvAuthenticate, @NonNull TextView tvAuthenticateHeader,
      @NonNull TextView tvMobilePassHeader, @NonNull TextView tvMobileText,
      @NonNull TextView tvOtpVerifyStatus, @NonNull TextView tvQuestionVerifyStatus,
      @NonNull TextView tvSecurity, @NonNull TextView tvSecurityHeader,
      @NonNull TextView tvVerify) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.cardOneTime = cardOneTime;
    this.cardOneTimeVerified = cardOneTimeVerified;
    this.cdSecurityGrey = cdSecurityGrey;
    this.cdSecurityQuestion = cdSecurityQuestion;
    this.clToolbar = clToolbar;
    this.constOneTimePass = constOneTimePass;
    this.ivCompleted = ivCompleted;
    this.ivVerfied = ivVerfied;
    this.pbProgress = pbProgress;
    this.sAuthenticate = sAuthenticate;
    this.sMobilePass = sMobilePass;
    this.sSecurity = sSecurity;
    this.title = title;
    this.toolbar = toolbar;
    this.tvAddQuestion = tvAddQuestion;
    this.tvAuthenticate = tvAuthenticate;
    this.tvAuthenticateHeader = tvAuthenticateHeader;
    this.tvMobilePassHeader = tvMobilePassHeader;
    this.tvMobileText = tvMobileText;
    this.tvOtpVerifyStatus = tvOtpVerifyStatus;
    this.tvQuestionVerifyStatus = tvQuestionVerifyStatus;
    this.tvSecurity = tvSecurity;
    this.tvSecurityHeader = tvSecurityHeader;
    this.tvVerify = tvVerify;
  }

  /**
   * Returns the same LinearLayout on every call; this is the view to place on screen, for example
   * with setContentView.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes no parent, so layout_ attributes on the layout's root element are not turned into
   * layout params.
   */
  @NonNull
  public static ActivityMutiFactorAuthenticationBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMutiFactorAuthenticationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. The parent is still passed so the inflater can build
    // layout params for the root, and attaching is done by hand below. This way bind receives the
    // layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.activity_muti_factor_authentication, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMutiFactorAuthenticationBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // The block ends either at the return, when every view was found, or at a break, which jumps
    // to the error code with id still holding the failed lookup's id.
    missingId: {
      // Lookups run in field order. If both cardOneTime and title are missing, only cardOneTime is
      // reported, because its check comes first and breaks out before title is tried.
      id = R.id.backBtn;
      // findChildViewById returns null when no view inside rootView has this id; each check tests
      // that null rather than catching an exception.
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.cardOneTime;
      CardView cardOneTime = ViewBindings.findChildViewById(rootView, id);
      if (cardOneTime == null) {
        break missingId;
      }

      id = R.id.cardOneTimeVerified;
      CardView cardOneTimeVerified = ViewBindings.findChildViewById(rootView, id);
      if (cardOneTimeVerified == null) {
        break missingId;
      }

      id = R.id.cdSecurityGrey;
      CardView cdSecurityGrey = ViewBindings.findChildViewById(rootView, id);
      if (cdSecurityGrey == null) {
        break missingId;
      }

      id = R.id.cdSecurityQuestion;
      CardView cdSecurityQuestion = ViewBindings.findChildViewById(rootView, id);
      if (cdSecurityQuestion == null) {
        break missingId;
      }

      id = R.id.clToolbar;
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      id = R.id.constOneTimePass;
      ConstraintLayout constOneTimePass = ViewBindings.findChildViewById(rootView, id);
      if (constOneTimePass == null) {
        break missingId;
      }

      id = R.id.ivCompleted;
      ImageView ivCompleted = ViewBindings.findChildViewById(rootView, id);
      if (ivCompleted == null) {
        break missingId;
      }

      id = R.id.ivVerfied;
      ImageView ivVerfied = ViewBindings.findChildViewById(rootView, id);
      if (ivVerfied == null) {
        break missingId;
      }

      id = R.id.pbProgress;
      ProgressBar pbProgress = ViewBindings.findChildViewById(rootView, id);
      if (pbProgress == null) {
        break missingId;
      }

      id = R.id.sAuthenticate;
      Switch sAuthenticate = ViewBindings.findChildViewById(rootView, id);
      if (sAuthenticate == null) {
        break missingId;
      }

      id = R.id.sMobilePass;
      Switch sMobilePass = ViewBindings.findChildViewById(rootView, id);
      if (sMobilePass == null) {
        break missingId;
      }

      id = R.id.sSecurity;
      Switch sSecurity = ViewBindings.findChildViewById(rootView, id);
      if (sSecurity == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvAddQuestion;
      TextView tvAddQuestion = ViewBindings.findChildViewById(rootView, id);
      if (tvAddQuestion == null) {
        break missingId;
      }

      id = R.id.tvAuthenticate;
      TextView tvAuthenticate = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthenticate == null) {
        break missingId;
      }

      id = R.id.tvAuthenticateHeader;
      TextView tvAuthenticateHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvAuthenticateHeader == null) {
        break missingId;
      }

      id = R.id.tvMobilePassHeader;
      TextView tvMobilePassHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvMobilePassHeader == null) {
        break missingId;
      }

      id = R.id.tvMobileText;
      TextView tvMobileText = ViewBindings.findChildViewById(rootView, id);
      if (tvMobileText == null) {
        break missingId;
      }

      id = R.id.tvOtpVerifyStatus;
      TextView tvOtpVerifyStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvOtpVerifyStatus == null) {
        break missingId;
      }

      id = R.id.tvQuestionVerifyStatus;
      TextView tvQuestionVerifyStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvQuestionVerifyStatus == null) {
        break missingId;
      }

      id = R.id.tvSecurity;
      TextView tvSecurity = ViewBindings.findChildViewById(rootView, id);
      if (tvSecurity == null) {
        break missingId;
      }

      id = R.id.tvSecurityHeader;
      TextView tvSecurityHeader = ViewBindings.findChildViewById(rootView, id);
      if (tvSecurityHeader == null) {
        break missingId;
      }

      id = R.id.tvVerify;
      TextView tvVerify = ViewBindings.findChildViewById(rootView, id);
      if (tvVerify == null) {
        break missingId;
      }

      // Reached only after all 25 lookups succeed. If rootView is not itself a LinearLayout, the
      // cast throws ClassCastException here instead of the missing-view error.
      return new ActivityMutiFactorAuthenticationBinding((LinearLayout) rootView, backBtn,
          cardOneTime, cardOneTimeVerified, cdSecurityGrey, cdSecurityQuestion, clToolbar,
          constOneTimePass, ivCompleted, ivVerfied, pbProgress, sAuthenticate, sMobilePass,
          sSecurity, title, toolbar, tvAddQuestion, tvAuthenticate, tvAuthenticateHeader,
          tvMobilePassHeader, tvMobileText, tvOtpVerifyStatus, tvQuestionVerifyStatus, tvSecurity,
          tvSecurityHeader, tvVerify);
    }
    // Turns the numeric id into its resource name of the form package:id/entry, so a missing
    // backBtn is reported by name rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking any of the 25 views fails here, when the binding is created, instead of
    // handing back an object with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
