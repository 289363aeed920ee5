/*
 * Binds the activity_biometric_login layout to an object holding its root, a back button image and
 * a Switch. inflate builds the view tree without attaching it unless asked, then hands the root to
 * bind, which finds both children by id and throws on the first one absent. Callers read the final
 * public fields rather than calling findViewById themselves.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * Holds typed references to the views of R.layout.activity_biometric_login, whose root is a LinearLayout with
 * 2 required child views.
 */
public final class ActivityBiometricLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final Switch sLoginBiometric;

  private ActivityBiometricLoginBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn, @NonNull Switch sLoginBiometric) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.sLoginBiometric = sLoginBiometric;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBiometricLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBiometricLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout's own root; parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_biometric_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBiometricLoginBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.sLoginBiometric;
      // Looked up only after backBtn is found, so when both views are absent the error names
      // backBtn.
      Switch sLoginBiometric = ViewBindings.findChildViewById(rootView, id);
      if (sLoginBiometric == null) {
        break missingId;
      }

      // The root must be a LinearLayout, as the cast requires.
      return new ActivityBiometricLoginBinding((LinearLayout) rootView, backBtn, sLoginBiometric);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
