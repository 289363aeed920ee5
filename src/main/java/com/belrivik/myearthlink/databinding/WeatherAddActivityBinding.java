/*
 * Binds the weather add screen layout, a LinearLayout root holding a toolbar area with a back
 * image and a title, plus a FrameLayout under the id l_list_container. Both inflate overloads end
 * in bind, which finds the five children in order, stops at the first one that is absent and
 * reports its resource name in a NullPointerException. getRoot returns the root typed as
 * LinearLayout.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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

public final class WeatherAddActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ConstraintLayout clToolbar;

  /**
   * Bound from the id l_list_container, whose spelling differs from this field name, so a search
   * for one will not find the other.
   */
  @NonNull
  public final FrameLayout lListContainer;

  @NonNull
  public final TextView title;

  /**
   * An androidx appcompat Toolbar, so the layout's view under this id must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Toolbar toolbar;

  private WeatherAddActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn,
      @NonNull ConstraintLayout clToolbar, @NonNull FrameLayout lListContainer,
      @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.clToolbar = clToolbar;
    this.lListContainer = lListContainer;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WeatherAddActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root is not attached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WeatherAddActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.weather_add_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WeatherAddActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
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

      // When this container and the title are both absent, the exception names l_list_container,
      // since it is checked first.
      id = R.id.l_list_container;
      FrameLayout lListContainer = ViewBindings.findChildViewById(rootView, id);
      if (lListContainer == null) {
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

      return new WeatherAddActivityBinding((LinearLayout) rootView, backBtn, clToolbar,
          lListContainer, title, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
