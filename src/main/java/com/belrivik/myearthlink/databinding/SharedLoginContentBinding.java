/*
 * Binds the login form layout: username and password fields, a remember-me checkbox, buttons for
 * login, logout, cancel, forgotten password, payment and support, and a logo image. inflate
 * creates the layout and passes it to bind. bind resolves each required child by id and throws a
 * NullPointerException naming the first missing one. Two views, rlCheckbox and tilPassword, are
 * looked up without being required and may be null on the returned instance. loginGroup is the
 * ConstraintLayout root itself rather than a child.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.google.android.material.textfield.TextInputLayout;

public final class SharedLoginContentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnMakePayment;

  @NonNull
  public final Button btnSupport;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final Button forgotPasswordBtn;

  @NonNull
  public final Button loginBtn;

  /**
   * Same object as the root, which bind casts instead of looking up.
   */
  @NonNull
  public final ConstraintLayout loginGroup;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final Button logoutBtn;

  /**
   * Typed as a plain View, so callers must cast it before using text-field methods.
   */
  @NonNull
  public final View password;

  @NonNull
  public final AppCompatCheckBox rememberMeCheckbox;

  /**
   * May be null. Callers have to check this field, and tilPassword below, before use.
   */
  @Nullable
  public final RelativeLayout rlCheckbox;

  @Nullable
  public final TextInputLayout tilPassword;

  @NonNull
  public final AutoCompleteTextView username;

  private SharedLoginContentBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnMakePayment, @NonNull Button btnSupport, @NonNull Button cancelBtn,
      @NonNull Button forgotPasswordBtn, @NonNull Button loginBtn,
      @NonNull ConstraintLayout loginGroup, @NonNull ImageView logoImageView,
      @NonNull Button logoutBtn, @NonNull View password,
      @NonNull AppCompatCheckBox rememberMeCheckbox, @Nullable RelativeLayout rlCheckbox,
      @Nullable TextInputLayout tilPassword, @NonNull AutoCompleteTextView username) {
    this.rootView = rootView;
    this.btnMakePayment = btnMakePayment;
    this.btnSupport = btnSupport;
    this.cancelBtn = cancelBtn;
    this.forgotPasswordBtn = forgotPasswordBtn;
    this.loginBtn = loginBtn;
    this.loginGroup = loginGroup;
    this.logoImageView = logoImageView;
    this.logoutBtn = logoutBtn;
    this.password = password;
    this.rememberMeCheckbox = rememberMeCheckbox;
    this.rlCheckbox = rlCheckbox;
    this.tilPassword = tilPassword;
    this.username = username;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharedLoginContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharedLoginContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and lets addView below attach the view. attachToParent true therefore
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.shared_login_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharedLoginContentBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which is reported below.
    int id;
    // Required lookups set id first, so a break leaves id naming the missing view. The first
    // missing required view in order ends the search.
    missingId: {
      id = R.id.btnMakePayment;
      Button btnMakePayment = ViewBindings.findChildViewById(rootView, id);
      if (btnMakePayment == null) {
        break missingId;
      }

      id = R.id.btnSupport;
      Button btnSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnSupport == null) {
        break missingId;
      }

      id = R.id.cancelBtn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.forgotPasswordBtn;
      Button forgotPasswordBtn = ViewBindings.findChildViewById(rootView, id);
      if (forgotPasswordBtn == null) {
        break missingId;
      }

      id = R.id.loginBtn;
      Button loginBtn = ViewBindings.findChildViewById(rootView, id);
      if (loginBtn == null) {
        break missingId;
      }

      // Cast rather than looked up, because loginGroup is the root. A root that is not a
      // ConstraintLayout throws ClassCastException here, before any remaining lookups.
      ConstraintLayout loginGroup = (ConstraintLayout) rootView;

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.logoutBtn;
      Button logoutBtn = ViewBindings.findChildViewById(rootView, id);
      if (logoutBtn == null) {
        break missingId;
      }

      // Looked up as a plain View, so the layout may use any view type under this id.
      id = R.id.password;
      View password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.remember_me_checkbox;
      AppCompatCheckBox rememberMeCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (rememberMeCheckbox == null) {
        break missingId;
      }

      // Optional views: not present in every layout variant.
      RelativeLayout rlCheckbox = ViewBindings.findChildViewById(rootView, R.id.rlCheckbox);

      // Like rlCheckbox, this does not update id and never breaks, so a missing tilPassword cannot
      // be the id reported in the exception.
      TextInputLayout tilPassword = ViewBindings.findChildViewById(rootView, R.id.tilPassword);

      // username is checked after the optional lookups. If it is missing, id moves from
      // R.id.remember_me_checkbox to R.id.username before the break.
      id = R.id.username;
      AutoCompleteTextView username = ViewBindings.findChildViewById(rootView, id);
      if (username == null) {
        break missingId;
      }

      return new SharedLoginContentBinding((ConstraintLayout) rootView, btnMakePayment, btnSupport,
          cancelBtn, forgotPasswordBtn, loginBtn, loginGroup, logoImageView, logoutBtn, password,
          rememberMeCheckbox, rlCheckbox, tilPassword, username);
    }
    // Turns the id of the first missing required view into its package:type/entry name, for
    // example a message ending in ':id/username'.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
