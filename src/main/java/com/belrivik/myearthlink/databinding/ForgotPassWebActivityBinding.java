/*
 * Binds the forgot_pass_web_activity layout, exposing its WebView and top ProgressBar beneath a
 * ConstraintLayout root. inflate creates the tree and passes it to bind. bind looks up the web
 * view before the progress bar, then either returns a binding holding both or throws an exception
 * that names the first missing id.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class ForgotPassWebActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView fpWebView;

  @NonNull
  public final ProgressBar topProgress;

  private ForgotPassWebActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull WebView fpWebView, @NonNull ProgressBar topProgress) {
    this.rootView = rootView;
    this.fpWebView = fpWebView;
    this.topProgress = topProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ForgotPassWebActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ForgotPassWebActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent for layout params but not attached here. Attachment happens below
    // only when requested, and a null parent then throws.
    View root = inflater.inflate(R.layout.forgot_pass_web_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ForgotPassWebActivityBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.fp_web_view;
      WebView fpWebView = ViewBindings.findChildViewById(rootView, id);
      if (fpWebView == null) {
        break missingId;
      }

      id = R.id.top_progress;
      ProgressBar topProgress = ViewBindings.findChildViewById(rootView, id);
      if (topProgress == null) {
        break missingId;
      }

      // ClassCastException results if the tree's root is not a ConstraintLayout.
      return new ForgotPassWebActivityBinding((ConstraintLayout) rootView, fpWebView, topProgress);
    }
    // When the web view is missing, the message names fp_web_view even if top_progress is also
    // absent, because the lookups stop at the first failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
