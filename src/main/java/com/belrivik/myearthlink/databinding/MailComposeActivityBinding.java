/*
 * Binds the mail_compose_activity layout: a LinearLayout root holding a ConstraintLayout, a
 * FrameLayout, a title TextView and a Toolbar. inflate routes through bind, which checks four
 * required children in turn and throws a NullPointerException with the resource name of the first
 * one not found. Otherwise all fields are set once in the constructor.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MailComposeActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout clToolbar;

  @NonNull
  public final FrameLayout composeFragmentContainer;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private MailComposeActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout clToolbar, @NonNull FrameLayout composeFragmentContainer,
      @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.clToolbar = clToolbar;
    this.composeFragmentContainer = composeFragmentContainer;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailComposeActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false): the view is inflated detached and without
    // parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailComposeActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is only used here for layout params; attaching, if asked for, is a separate
    // addView call, which needs a non-null parent.
    View root = inflater.inflate(R.layout.mail_compose_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailComposeActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.clToolbar;
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      // The resource ID uses underscores while the field is camelCase; renaming the ID in the
      // layout changes R.id and this line stops compiling until it is updated.
      id = R.id.compose_fragment_container;
      FrameLayout composeFragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (composeFragmentContainer == null) {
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

      // The cast fails with ClassCastException if the layout's root element is not a LinearLayout.
      return new MailComposeActivityBinding((LinearLayout) rootView, clToolbar,
          composeFragmentContainer, title, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
