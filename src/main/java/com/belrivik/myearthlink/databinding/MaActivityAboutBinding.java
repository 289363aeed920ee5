/*
 * Inflates or binds the ma_activity_about layout and keeps its LinearLayout root with three
 * TextViews and an ImageView. inflate calls bind, which builds the binding only after all four
 * lookups succeed. Otherwise it throws NullPointerException carrying the missing view's resource
 * name.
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

/**
 * A view binding for the root view of the About screen. Provides access to the build id,
 * copyright, logo, and version views.
 */
public final class MaActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView buildId;

  @NonNull
  public final TextView copyright;

  @NonNull
  public final ImageView logoImageView;

  @NonNull
  public final TextView version;

  /**
   * Only bind calls this, so all four view arguments have already been checked as non-null.
   */
  private MaActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView buildId,
      @NonNull TextView copyright, @NonNull ImageView logoImageView, @NonNull TextView version) {
    this.rootView = rootView;
    this.buildId = buildId;
    this.copyright = copyright;
    this.logoImageView = logoImageView;
    this.version = version;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's own root rather than the parent, and
    // the addView below attaches it only when asked.
    View root = inflater.inflate(R.layout.ma_activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.build_id;
      TextView buildId = ViewBindings.findChildViewById(rootView, id);
      if (buildId == null) {
        break missingId;
      }

      id = R.id.copyright;
      TextView copyright = ViewBindings.findChildViewById(rootView, id);
      if (copyright == null) {
        break missingId;
      }

      id = R.id.logoImageView;
      ImageView logoImageView = ViewBindings.findChildViewById(rootView, id);
      if (logoImageView == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = ViewBindings.findChildViewById(rootView, id);
      if (version == null) {
        break missingId;
      }

      // If the root view is any class other than LinearLayout, this cast throws
      // ClassCastException.
      return new MaActivityAboutBinding((LinearLayout) rootView, buildId, copyright, logoImageView,
          version);
    }
    // For example, a layout lacking only the version view leaves id at R.id.version, so the
    // message names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
