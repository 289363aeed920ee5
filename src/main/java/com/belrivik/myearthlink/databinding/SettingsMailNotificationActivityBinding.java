/*
 * Wraps the mail-notification settings layout: a toolbar with a back button and title, plus a
 * SwitchCompat and a TextView. inflate creates the layout and hands its root to bind. bind finds
 * all six child views by id and returns an instance, or throws a NullPointerException naming the
 * first id that is absent. The root must be a LinearLayout, because bind casts it to that type.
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

public final class SettingsMailNotificationActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView backBtn;

  @NonNull
  public final ConstraintLayout clToolbar;

  /**
   * Only the reference is held here. This binding attaches no listener and sets no checked state.
   */
  @NonNull
  public final SwitchCompat mailNotificationSwitch;

  @NonNull
  public final TextView mailNotificationText;

  @NonNull
  public final TextView title;

  @NonNull
  public final Toolbar toolbar;

  private SettingsMailNotificationActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView backBtn, @NonNull ConstraintLayout clToolbar,
      @NonNull SwitchCompat mailNotificationSwitch, @NonNull TextView mailNotificationText,
      @NonNull TextView title, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.backBtn = backBtn;
    this.clToolbar = clToolbar;
    this.mailNotificationSwitch = mailNotificationSwitch;
    this.mailNotificationText = mailNotificationText;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsMailNotificationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes are not applied until some caller adds the
    // view to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsMailNotificationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the parent only provides layout params. When attachToParent is
    // true, the addView below attaches the view and needs a non-null parent.
    View root = inflater.inflate(R.layout.settings_mail_notification_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsMailNotificationActivityBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which is reported below.
    int id;
    // Lookups run in the order backBtn, clToolbar, mailNotificationSwitch, mailNotificationText,
    // title, toolbar. Because id is overwritten just before each lookup, only the first missing
    // view is reported.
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

      id = R.id.mailNotificationSwitch;
      SwitchCompat mailNotificationSwitch = ViewBindings.findChildViewById(rootView, id);
      if (mailNotificationSwitch == null) {
        break missingId;
      }

      id = R.id.mailNotificationText;
      TextView mailNotificationText = ViewBindings.findChildViewById(rootView, id);
      if (mailNotificationText == null) {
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

      // Throws ClassCastException when the root is not a LinearLayout.
      return new SettingsMailNotificationActivityBinding((LinearLayout) rootView, backBtn,
          clToolbar, mailNotificationSwitch, mailNotificationText, title, toolbar);
    }
    // If mailNotificationText were missing, id would still hold R.id.mailNotificationText and the
    // message would end in ':id/mailNotificationText'.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
