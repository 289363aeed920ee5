/*
 * Wraps the root ConstraintLayout of domain_dropdown_fragment. The binding exposes no child views
 * by id, so bind only checks and casts the root, and inflate builds the tree and hands it to bind.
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

public final class DomainDropdownFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private DomainDropdownFragmentBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DomainDropdownFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DomainDropdownFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.domain_dropdown_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DomainDropdownFragmentBinding bind(@NonNull View rootView) {
    // With no child lookups there is nothing else to fail on a null argument, so bind rejects it
    // explicitly and names the parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a ConstraintLayout.
    return new DomainDropdownFragmentBinding((ConstraintLayout) rootView);
  }
}
