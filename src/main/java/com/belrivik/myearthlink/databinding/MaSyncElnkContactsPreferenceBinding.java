/*
 * Binds the ma_sync_elnk_contacts_preference layout, a LinearLayout root with a toolbar area, a
 * back image, a title, a hint text and a SwitchCompat, to typed fields. inflate builds the view
 * tree, attaches it when asked, then runs bind. bind resolves the six children in order and throws
 * on the first missing one, so a returned binding has every field set. It uses the same R.id
 * values for backBtn, clToolbar, title, toolbar and messageDisplayHint as the message display
 * binding. Each lookup searches only under the root it is given, so the two layouts do not
 * interfere.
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
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MaSyncElnkContactsPreferenceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ConstraintLayout clToolbar;

  @NonNull
  public final TextView messageDisplayHint;

  @NonNull
  public final SwitchCompat syncContactsDisplaySwitch;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private; the six views passed in have all been checked for null by bind.
   */
  private MaSyncElnkContactsPreferenceBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backBtn, @NonNull ConstraintLayout clToolbar,
      @NonNull TextView messageDisplayHint, @NonNull SwitchCompat syncContactsDisplaySwitch,
      @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.clToolbar = clToolbar;
    this.messageDisplayHint = messageDisplayHint;
    this.syncContactsDisplaySwitch = syncContactsDisplaySwitch;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MaSyncElnkContactsPreferenceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root is left detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MaSyncElnkContactsPreferenceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is always done by hand below, so the inflater returns the layout root rather than
    // the parent.
    View root = inflater.inflate(R.layout.ma_sync_elnk_contacts_preference, parent, false);
    // attachToParent true with a null parent throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MaSyncElnkContactsPreferenceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and each sets id first. If messageDisplayHint and the switch are
    // both missing, id is left at R.id.messageDisplayHint, and only that ID is reported.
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

      id = R.id.syncContactsDisplaySwitch;
      // Cast to SwitchCompat on assignment, so a different widget with this ID throws
      // ClassCastException rather than reaching the missing-ID path.
      SwitchCompat syncContactsDisplaySwitch = ViewBindings.findChildViewById(rootView, id);
      if (syncContactsDisplaySwitch == null) {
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

      // Requires the root to be a LinearLayout, or the cast throws.
      return new MaSyncElnkContactsPreferenceBinding((LinearLayout) rootView, backBtn, clToolbar,
          messageDisplayHint, syncContactsDisplaySwitch, title, toolbar);
    }
    // id holds the ID whose lookup returned null, and it is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
