/*
 * Binds the ma_edit_service_item layout, a LinearLayout root holding a button, a checkmark image
 * and two text views, to typed fields. A caller either inflates the layout, which then passes the
 * new root to bind, or hands an existing root straight to bind. bind resolves every child or
 * throws, so any instance that is returned has all four fields set.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MaEditServiceItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView checkmark;

  @NonNull
  public final TextView monthlyBillingNote;

  @NonNull
  public final TextView serviceOptionTextview;

  /**
   * Private, so instances come only from bind, which has already checked each view for null.
   */
  private MaEditServiceItemBinding(@NonNull LinearLayout rootView, @NonNull Button button,
      @NonNull ImageView checkmark, @NonNull TextView monthlyBillingNote,
      @NonNull TextView serviceOptionTextview) {
    this.rootView = rootView;
    this.button = button;
    this.checkmark = checkmark;
    this.monthlyBillingNote = monthlyBillingNote;
    this.serviceOptionTextview = serviceOptionTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaEditServiceItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is inflated with no parent, so it gets no layout params from a container, and the
    // caller must attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaEditServiceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. The parent, if any, only supplies layout params,
    // and attaching is done by hand next, so bind gets the same root either way.
    View root = inflater.inflate(R.layout.ma_edit_service_item, parent, false);
    // Passing true with a null parent fails here with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaEditServiceItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before the search, so a break leaves id naming the first
    // absent view. For example, if the button is found but R.id.checkmark is not, the exception
    // names checkmark.
    missingId: {
      id = R.id.button;
      Button button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.checkmark;
      ImageView checkmark = ViewBindings.findChildViewById(rootView, id);
      if (checkmark == null) {
        break missingId;
      }

      id = R.id.monthlyBillingNote;
      TextView monthlyBillingNote = ViewBindings.findChildViewById(rootView, id);
      if (monthlyBillingNote == null) {
        break missingId;
      }

      id = R.id.service_option_textview;
      TextView serviceOptionTextview = ViewBindings.findChildViewById(rootView, id);
      if (serviceOptionTextview == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a LinearLayout.
      return new MaEditServiceItemBinding((LinearLayout) rootView, button, checkmark,
          monthlyBillingNote, serviceOptionTextview);
    }
    // Resolves the numeric ID to its full resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
