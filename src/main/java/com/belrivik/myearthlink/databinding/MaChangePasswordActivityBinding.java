/*
 * Inflates or binds the ma_change_password_activity layout and keeps its ConstraintLayout root
 * with five required views. Those views are a back ImageView, a nested ConstraintLayout, a
 * FrameLayout, a TextView and a Toolbar. inflate funnels into bind, which looks each id up in turn
 * and throws at the first one absent. The binding holds no state beyond these final references.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * A view binding for the root view of the Change Password screen.
 */
public final class MaChangePasswordActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backBtn;

  /**
   * A second ConstraintLayout, separate from rootView, found by its own id among the root's
   * descendants.
   */
  @NonNull
  public final ConstraintLayout clToolbar;

  /**
   * Container for the password fragment.
   */
  @NonNull
  public final FrameLayout passwordFragment;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; reached only from bind once all five lookups have returned non-null views.
   */
  private MaChangePasswordActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backBtn, @NonNull ConstraintLayout clToolbar,
      @NonNull FrameLayout passwordFragment, @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.clToolbar = clToolbar;
    this.passwordFragment = passwordFragment;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaChangePasswordActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaChangePasswordActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent lends layout parameters only; the root is attached below when attachToParent is true,
    // which requires parent to be non-null.
    View root = inflater.inflate(R.layout.ma_change_password_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaChangePasswordActivityBinding bind(@NonNull View rootView) {
    // Tracks the id of the lookup in progress, so the exception after the block names the exact
    // view that failed.
    int id;
    // Lookups run backBtn, clToolbar, password_fragment, title, toolbar; a break at any step skips
    // the remaining ones and the return.
    missingId: {
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.clToolbar;
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      id = R.id.password_fragment;
      FrameLayout passwordFragment = ViewBindings.findChildViewById(rootView, id);
      if (passwordFragment == null) {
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

      // If the root is not a ConstraintLayout, this cast throws ClassCastException.
      return new MaChangePasswordActivityBinding((ConstraintLayout) rootView, backBtn, clToolbar,
          passwordFragment, title, toolbar);
    }
    // For example, if only the Toolbar is missing, id is R.id.toolbar and the message ends with
    // that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
