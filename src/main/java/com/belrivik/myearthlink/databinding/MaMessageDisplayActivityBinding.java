/*
 * Binds the ma_message_display_activity layout, a ConstraintLayout root with a toolbar area, a
 * back image, a title, a hint text and a SwitchCompat, to typed fields. inflate builds the view
 * tree, attaches it only when asked, and then runs bind. bind looks up the six children in a fixed
 * order and throws on the first one it cannot find, so a returned binding never holds a null view.
 * The only shared state is the final view references, which are assigned once in the constructor.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MaMessageDisplayActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ConstraintLayout clToolbar;

  @NonNull
  public final TextView messageDisplayHint;

  @NonNull
  public final SwitchCompat messageDisplaySwitch;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reachable only through bind, after all six lookups have succeeded.
   */
  private MaMessageDisplayActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backBtn, @NonNull ConstraintLayout clToolbar,
      @NonNull TextView messageDisplayHint, @NonNull SwitchCompat messageDisplaySwitch,
      @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.clToolbar = clToolbar;
    this.messageDisplayHint = messageDisplayHint;
    this.messageDisplaySwitch = messageDisplaySwitch;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaMessageDisplayActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root has no parent-derived layout params until the caller attaches it
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaMessageDisplayActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so the root is returned rather than the parent.
    // Attaching, if wanted, happens below.
    View root = inflater.inflate(R.layout.ma_message_display_activity, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaMessageDisplayActivityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookup order fixes which ID gets reported. If both messageDisplaySwitch and toolbar are
    // missing, id still holds R.id.messageDisplaySwitch when the block is left, so only that one
    // is named.
    missingId: {
      id = R.id.backBtn;
      ImageView backBtn = ViewBindings.findChildViewById(rootView, id);
      if (backBtn == null) {
        break missingId;
      }

      id = R.id.clToolbar;
      ConstraintLayout clToolbar = ViewBindings.findChildViewById(rootView, id);
      if (clToolbar == null) {
        break missingId;
      }

      id = R.id.messageDisplayHint;
      TextView messageDisplayHint = ViewBindings.findChildViewById(rootView, id);
      if (messageDisplayHint == null) {
        break missingId;
      }

      id = R.id.messageDisplaySwitch;
      // The generic return type is cast to SwitchCompat on assignment, so a view with this ID of
      // another class throws ClassCastException rather than returning null.
      SwitchCompat messageDisplaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (messageDisplaySwitch == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root must really be a ConstraintLayout, or this cast throws.
      return new MaMessageDisplayActivityBinding((ConstraintLayout) rootView, backBtn, clToolbar,
          messageDisplayHint, messageDisplaySwitch, title, toolbar);
    }
    // Reached only by a break, when id holds the ID that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
