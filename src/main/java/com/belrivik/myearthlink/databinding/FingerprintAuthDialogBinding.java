/*
 * Binds the fingerprint_auth_dialog layout to six typed fields: a cancel text, the fingerprint
 * icon, two Guidelines and two helper texts. inflate builds the tree and delegates to bind, which
 * looks up the six ids in a fixed order and fails on the first absent one. The exception therefore
 * names only that id, even if later ones are also missing. The Guideline fields are included
 * because they carry ids, even though in ConstraintLayout they are layout aids rather than visible
 * content.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class FingerprintAuthDialogBinding implements ViewBinding {
  /**
   * The ConstraintLayout passed to bind, returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelAuth;

  @NonNull
  public final ImageView fingerprintIcon;

  @NonNull
  public final Guideline guideEnd;

  @NonNull
  public final Guideline guideStart;

  @NonNull
  public final TextView helperTextOne;

  @NonNull
  public final TextView helperTextTwo;

  /**
   * Called only from bind, once all six lookups have returned non-null views.
   */
  private FingerprintAuthDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelAuth, @NonNull ImageView fingerprintIcon,
      @NonNull Guideline guideEnd, @NonNull Guideline guideStart, @NonNull TextView helperTextOne,
      @NonNull TextView helperTextTwo) {
    this.rootView = rootView;
    this.cancelAuth = cancelAuth;
    this.fingerprintIcon = fingerprintIcon;
    this.guideEnd = guideEnd;
    this.guideStart = guideStart;
    this.helperTextOne = helperTextOne;
    this.helperTextTwo = helperTextTwo;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FingerprintAuthDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FingerprintAuthDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, and the inflater does not attach. When
    // attachToParent is true the view is added manually, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.fingerprint_auth_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FingerprintAuthDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.cancel_auth;
      // The search covers the views under rootView but not rootView itself.
      TextView cancelAuth = ViewBindings.findChildViewById(rootView, id);
      if (cancelAuth == null) {
        break missingId;
      }

      id = R.id.fingerprint_icon;
      ImageView fingerprintIcon = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintIcon == null) {
        break missingId;
      }

      id = R.id.guide_end;
      Guideline guideEnd = ViewBindings.findChildViewById(rootView, id);
      if (guideEnd == null) {
        break missingId;
      }

      id = R.id.guide_start;
      Guideline guideStart = ViewBindings.findChildViewById(rootView, id);
      if (guideStart == null) {
        break missingId;
      }

      id = R.id.helper_text_one;
      TextView helperTextOne = ViewBindings.findChildViewById(rootView, id);
      if (helperTextOne == null) {
        break missingId;
      }

      id = R.id.helper_text_two;
      TextView helperTextTwo = ViewBindings.findChildViewById(rootView, id);
      if (helperTextTwo == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so any other root type throws ClassCastException
      // even after all lookups succeeded.
      return new FingerprintAuthDialogBinding((ConstraintLayout) rootView, cancelAuth,
          fingerprintIcon, guideEnd, guideStart, helperTextOne, helperTextTwo);
    }
    // Converts the failing int id to its resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
