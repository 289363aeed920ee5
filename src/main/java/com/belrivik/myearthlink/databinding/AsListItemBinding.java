/*
 * Binds the as_list_item layout, whose single required view is the TextView with id
 * ma_profile_name under a LinearLayout root. inflate hands the new tree to bind. bind builds the
 * binding if that view exists and throws a NullPointerException naming the id if not.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class AsListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView maProfileName;

  private AsListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView maProfileName) {
    this.rootView = rootView;
    this.maProfileName = maProfileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AsListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AsListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below so bind gets the item's own root; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.as_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AsListItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the view if it is missing.
    int id;
    missingId: {
      id = R.id.ma_profile_name;
      TextView maProfileName = ViewBindings.findChildViewById(rootView, id);
      if (maProfileName == null) {
        break missingId;
      }

      // The root must itself be a LinearLayout, or this cast throws ClassCastException.
      return new AsListItemBinding((LinearLayout) rootView, maProfileName);
    }
    // Reached only when ma_profile_name is absent, so id names that view here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
