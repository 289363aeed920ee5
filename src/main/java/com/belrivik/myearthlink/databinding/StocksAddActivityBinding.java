/*
 * Holds typed references to five views of the stocks_add_activity tree, which is rooted at a
 * LinearLayout: an ImageView, a ConstraintLayout, a nested LinearLayout, a TextView and a Toolbar.
 * Both inflate overloads build the tree and hand it to bind. bind resolves every child in a fixed
 * order and constructs the object only when all five are found. The fields are final and set once
 * in the private constructor, so a binding keeps pointing at the views of the tree it was built
 * from.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * A view Binding object that references the stocks_add_activity.xml file
 * and contains references to the views it holds that have ids.
 */
public final class StocksAddActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ConstraintLayout clToolbar;

  @NonNull
  public final LinearLayout rootElement;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private StocksAddActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn,
      @NonNull ConstraintLayout clToolbar, @NonNull LinearLayout rootElement,
      @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.clToolbar = clToolbar;
    this.rootElement = rootElement;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StocksAddActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StocksAddActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false gives the root layout params from the parent without
    // adding it. Attaching happens separately so that bind receives the inflated root itself
    // rather than the parent.
    View root = inflater.inflate(R.layout.stocks_add_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StocksAddActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break out of this block leaves id holding
    // the first missing view. For example, if backBtn is found but clToolbar is not, the error
    // names the clToolbar resource.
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
      id = R.id.root_element;
      LinearLayout rootElement = ViewBindings.findChildViewById(rootView, id);
      if (rootElement == null) {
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
      return new StocksAddActivityBinding((LinearLayout) rootView, backBtn, clToolbar, rootElement,
          title, toolbar);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
