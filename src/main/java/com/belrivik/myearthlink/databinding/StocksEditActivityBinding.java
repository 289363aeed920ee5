/*
 * Holds typed references to the back button, toolbar, its ConstraintLayout, a title TextView and
 * an inner LinearLayout of the stocks_edit_activity tree, whose root is a LinearLayout. Callers
 * get an instance either by inflating the layout or by binding a root they already have. Both
 * routes pass through bind, which checks each required child in turn and constructs the binding
 * only after every one has been found. Because the constructor is private, bind is the only place
 * an instance is created.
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
 * A view Binding object that references the stocks_edit_activity.xml file
 * and contains references to the views it holds that have ids.
 */
public final class StocksEditActivityBinding implements ViewBinding {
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

  private StocksEditActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn,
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
  public static StocksEditActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StocksEditActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false in this call, so the returned root is the inflated layout
    // itself and not the parent. With attachToParent true, the addView call below attaches it and
    // requires parent to be non-null.
    View root = inflater.inflate(R.layout.stocks_edit_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StocksEditActivityBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The lookups run in a fixed order: backBtn, clToolbar, root_element, title, toolbar. If,
      // say, only title is absent, the first three succeed and the break leaves id at title.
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
      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new StocksEditActivityBinding((LinearLayout) rootView, backBtn, clToolbar, rootElement,
          title, toolbar);
    }
    // The numeric id is converted to its package:type/name resource name so that the exception
    // shows which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
