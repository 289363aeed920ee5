/*
 * Binds the ma_profile_list_item layout, a LinearLayout root with an email and a name text view,
 * to typed fields. The inflate overloads create the row and pass its root to bind. bind finds both
 * text views by ID and throws a NullPointerException naming the first one it cannot find, so any
 * binding that is returned has both fields set.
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

public final class MaProfileListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView maProfileEmail;

  @NonNull
  public final TextView maProfileName;

  /**
   * Private; bind is the only caller and passes views it has already checked.
   */
  private MaProfileListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView maProfileEmail, @NonNull TextView maProfileName) {
    this.rootView = rootView;
    this.maProfileEmail = maProfileEmail;
    this.maProfileName = maProfileName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaProfileListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row gets no layout params from a container and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaProfileListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so the returned root is the row itself, which bind
    // needs.
    View root = inflater.inflate(R.layout.ma_profile_list_item, parent, false);
    // parent must be non-null when this flag is true, or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaProfileListItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The email view is checked first, so if both are absent, the exception names
    // ma_profile_email.
    missingId: {
      id = R.id.ma_profile_email;
      TextView maProfileEmail = ViewBindings.findChildViewById(rootView, id);
      if (maProfileEmail == null) {
        break missingId;
      }

      id = R.id.ma_profile_name;
      TextView maProfileName = ViewBindings.findChildViewById(rootView, id);
      if (maProfileName == null) {
        break missingId;
      }

      // Throws ClassCastException if the given root is not a LinearLayout.
      return new MaProfileListItemBinding((LinearLayout) rootView, maProfileEmail, maProfileName);
    }
    // Converts the numeric id to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
