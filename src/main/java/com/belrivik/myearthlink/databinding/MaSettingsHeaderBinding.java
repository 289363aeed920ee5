/*
 * Binds the ma_settings_header layout, a LinearLayout root holding one text view, to typed fields.
 * inflate creates the layout and passes its root to bind. bind either returns a binding with the
 * text view set or throws, naming the missing ID.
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

public final class MaSettingsHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView maHeaderTextview;

  private MaSettingsHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView maHeaderTextview) {
    this.rootView = rootView;
    this.maHeaderTextview = maHeaderTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The no-parent form: nothing is attached, and no parent layout params apply.
   */
  @NonNull
  public static MaSettingsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaSettingsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so root is the layout's own top view. The parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.ma_settings_header, parent, false);
    // Needs a non-null parent when true, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaSettingsHeaderBinding bind(@NonNull View rootView) {
    int id;
    // There is a single lookup, so a failure here always reports R.id.ma_header_textview.
    missingId: {
      id = R.id.ma_header_textview;
      TextView maHeaderTextview = ViewBindings.findChildViewById(rootView, id);
      if (maHeaderTextview == null) {
        break missingId;
      }

      // The root is cast without a check, so anything other than a LinearLayout throws
      // ClassCastException.
      return new MaSettingsHeaderBinding((LinearLayout) rootView, maHeaderTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
