/*
 * Binds the domain_name_fragment layout. inflate creates the tree under an optional parent, and
 * bind finds its single required TextView, domain, beneath the ConstraintLayout root and stores
 * both in final fields. A binding exists only when that lookup succeeded, so callers can use
 * domain without null checks.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class DomainNameFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView domain;

  private DomainNameFragmentBinding(@NonNull ConstraintLayout rootView, @NonNull TextView domain) {
    this.rootView = rootView;
    this.domain = domain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DomainNameFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DomainNameFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach false yields layout params for that parent without
    // adding the view. It is added explicitly only when attachToParent is true, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.domain_name_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DomainNameFragmentBinding bind(@NonNull View rootView) {
    // Looks up each required child; leaves the block with the id of the first one missing.
    int id;
    missingId: {
      id = R.id.domain;
      TextView domain = ViewBindings.findChildViewById(rootView, id);
      if (domain == null) {
        break missingId;
      }

      // The cast fails with ClassCastException when the root is not a ConstraintLayout.
      return new DomainNameFragmentBinding((ConstraintLayout) rootView, domain);
    }
    // If the id is missing, the exception names it, e.g. "com.belrivik.myearthlink:id/domain".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
