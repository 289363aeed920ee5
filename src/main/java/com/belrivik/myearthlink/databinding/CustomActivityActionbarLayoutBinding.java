/*
 * Holds direct references to the icon, subtitle and title views of an inflated action-bar layout.
 * Both inflate overloads build the view tree and pass it to bind, which resolves each child by id
 * and constructs the instance. bind can also be called alone on a tree inflated elsewhere. getRoot
 * returns the top LinearLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class CustomActivityActionbarLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView pageIcon;

  @NonNull
  public final TextView subTitle;

  @NonNull
  public final TextView title;

  private CustomActivityActionbarLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView pageIcon, @NonNull TextView subTitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.pageIcon = pageIcon;
    this.subTitle = subTitle;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomActivityActionbarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomActivityActionbarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added afterwards, so the root handed to bind is the
    // layout's own top view; attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.custom_activity_actionbar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomActivityActionbarLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes its id before testing the result, so a break leaves id on the first
    // missing view; a tree lacking sub_title stops at the second lookup and the exception names
    // sub_title's resource.
    missingId: {
      id = R.id.page_icon;
      ImageView pageIcon = ViewBindings.findChildViewById(rootView, id);
      if (pageIcon == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subTitle = ViewBindings.findChildViewById(rootView, id);
      if (subTitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new CustomActivityActionbarLayoutBinding((LinearLayout) rootView, pageIcon, subTitle,
          title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
