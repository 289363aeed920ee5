/*
 * Wraps a layout whose only exposed view is its root, so getRoot and featureNotAvailableGroup
 * return the same ConstraintLayout. bind does no child lookups. It fails only on a null view or a
 * root that is not a ConstraintLayout.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.belrivik.myearthlink.R;

public final class SharedFeatureNotAvailableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout featureNotAvailableGroup;

  private SharedFeatureNotAvailableBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout featureNotAvailableGroup) {
    this.rootView = rootView;
    this.featureNotAvailableGroup = featureNotAvailableGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SharedFeatureNotAvailableBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SharedFeatureNotAvailableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches only when attachToParent is true, in which case parent must
    // be non-null.
    View root = inflater.inflate(R.layout.shared_feature_not_available, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SharedFeatureNotAvailableBinding bind(@NonNull View rootView) {
    // Checks for null explicitly because no lookup follows that would fail on null. The exception
    // message is just 'rootView'.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The group is the root itself, so both fields end up pointing at one object.
    ConstraintLayout featureNotAvailableGroup = (ConstraintLayout) rootView;

    return new SharedFeatureNotAvailableBinding((ConstraintLayout) rootView,
        featureNotAvailableGroup);
  }
}
