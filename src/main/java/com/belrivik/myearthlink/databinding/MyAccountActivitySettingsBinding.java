/*
 * Binds the my_account_activity_settings layout. inflate creates the view tree and passes its root
 * to bind, which resolves a back button image, a ListView and a ProgressBar by id, in that order,
 * and returns them with the root in one object. A missing child stops the lookup at once with a
 * NullPointerException naming it, so a binding never holds a null view.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * Holds typed references to the views of R.layout.my_account_activity_settings, whose root is a LinearLayout with
 * 3 required child views.
 */
public final class MyAccountActivitySettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ListView listView;

  @NonNull
  public final ProgressBar progressBar;

  private MyAccountActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull ImageView backBtn, @NonNull ListView listView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.listView = listView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MyAccountActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MyAccountActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated against parent for its layout params but not attached; attaching waits
    // for attachToParent, which then needs parent to be non-null.
    View root = inflater.inflate(R.layout.my_account_activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MyAccountActivitySettingsBinding bind(@NonNull View rootView) {
    // Set before each lookup so the throw below can name the view that was not found; for example,
    // a missing listView leaves id at R.id.listView.
    int id;
    missingId: {
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.listView;
      ListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Reached only when all three lookups succeed.
      return new MyAccountActivitySettingsBinding((LinearLayout) rootView, backBtn, listView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
