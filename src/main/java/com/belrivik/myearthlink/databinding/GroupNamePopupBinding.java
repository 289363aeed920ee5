/*
 * Inflates or binds the group_name_popup layout and keeps its LinearLayout root plus two
 * ImageButtons and an EditText. Both inflate overloads end in bind, which looks the views up in a
 * fixed order and either builds the binding or throws, naming the first view it could not find.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

/**
 * A view binding for the group name editor popup. Provides direct access to the editable text and
 * the accept and cancel buttons.
 */
public final class GroupNamePopupBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, typed LinearLayout because bind casts the root to
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton acceptButton;

  @NonNull
  public final ImageButton cancelButton;

  @NonNull
  public final EditText newGroupName;

  private GroupNamePopupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton acceptButton, @NonNull ImageButton cancelButton,
      @NonNull EditText newGroupName) {
    this.rootView = rootView;
    this.acceptButton = acceptButton;
    this.cancelButton = cancelButton;
    this.newGroupName = newGroupName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GroupNamePopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GroupNamePopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build the root's layout parameters from the
    // parent without attaching it; attaching happens in the next step, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.group_name_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GroupNamePopupBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it holds the id of the view that was not found.
    int id;
    // The first null lookup breaks out of this block and skips the rest; the return below runs
    // only when all three views are found.
    missingId: {
      id = R.id.acceptButton;
      ImageButton acceptButton = ViewBindings.findChildViewById(rootView, id);
      if (acceptButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      ImageButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.newGroupName;
      EditText newGroupName = ViewBindings.findChildViewById(rootView, id);
      if (newGroupName == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this cast throws ClassCastException.
      return new GroupNamePopupBinding((LinearLayout) rootView, acceptButton, cancelButton,
          newGroupName);
    }
    // Reached only through a break: if acceptButton is found but cancelButton is not, id is
    // R.id.cancelButton and the message carries that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
