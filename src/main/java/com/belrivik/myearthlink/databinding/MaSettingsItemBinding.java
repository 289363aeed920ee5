/*
 * Binds the ma_settings_item layout to typed fields. Its LinearLayout root is exposed both as
 * getRoot and as container, and it holds one text view. inflate creates the layout and passes its
 * root to bind. bind resolves the text view or throws with its ID name. Since container is the
 * root itself and not a looked-up child, it can never be the reason bind fails.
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

public final class MaSettingsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Refers to the same object as rootView, because bind assigns both from the one root view.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView maSettingsItemTextview;

  private MaSettingsItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull TextView maSettingsItemTextview) {
    this.rootView = rootView;
    this.container = container;
    this.maSettingsItemTextview = maSettingsItemTextview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaSettingsItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so nothing is attached and no parent layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaSettingsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done separately below, so the inflater returns the layout root rather than a
    // parent.
    View root = inflater.inflate(R.layout.ma_settings_item, parent, false);
    // A null parent with attachToParent true fails at addView with a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaSettingsItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Not a search: the root is cast and reused as container, so a root that is not a
      // LinearLayout throws ClassCastException before any lookup.
      LinearLayout container = (LinearLayout) rootView;
      id = R.id.ma_settings_item_textview;
      TextView maSettingsItemTextview = ViewBindings.findChildViewById(rootView, id);
      // This is the only lookup that can take the missing-ID path.
      if (maSettingsItemTextview == null) {
        break missingId;
      }

      return new MaSettingsItemBinding((LinearLayout) rootView, container, maSettingsItemTextview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
