/*
 * Inflates or binds one ma_additional_service_item layout and keeps its LinearLayout root with two
 * TextViews. inflate passes the new view to bind, which checks serviceDescription and then
 * serviceName and throws, naming the first one missing.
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

/**
 * A view binding for a single additional service item, with its name and description.
 */
public final class MaAdditionalServiceItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView serviceDescription;

  @NonNull
  public final TextView serviceName;

  private MaAdditionalServiceItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView serviceDescription, @NonNull TextView serviceName) {
    this.rootView = rootView;
    this.serviceDescription = serviceDescription;
    this.serviceName = serviceName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaAdditionalServiceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaAdditionalServiceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached, with parent used only for layout parameters; attachToParent
    // true needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.ma_additional_service_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaAdditionalServiceItemBinding bind(@NonNull View rootView) {
    int id;
    // A null result from either lookup breaks here, leaving id at the failed lookup's id.
    missingId: {
      id = R.id.serviceDescription;
      TextView serviceDescription = ViewBindings.findChildViewById(rootView, id);
      if (serviceDescription == null) {
        break missingId;
      }

      id = R.id.serviceName;
      TextView serviceName = ViewBindings.findChildViewById(rootView, id);
      if (serviceName == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws ClassCastException.
      return new MaAdditionalServiceItemBinding((LinearLayout) rootView, serviceDescription,
          serviceName);
    }
    // If both views are missing, only serviceDescription is reported, because its lookup runs
    // first and breaks before serviceName is tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
