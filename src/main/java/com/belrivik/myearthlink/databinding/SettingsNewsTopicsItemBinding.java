/*
 * Binds a single topic row: a TextView label and a platform Switch inside a LinearLayout root. A
 * caller can use inflate(inflater, parent, false) so the row takes its parent's layout params
 * without being attached. bind then requires both children and throws a NullPointerException
 * naming the first absent id.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class SettingsNewsTopicsItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView topicItemLabel;

  /**
   * Uses android.widget.Switch, not the SwitchCompat used by the mail-notification screen.
   */
  @NonNull
  public final Switch topicItemSwitch;

  private SettingsNewsTopicsItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView topicItemLabel, @NonNull Switch topicItemSwitch) {
    this.rootView = rootView;
    this.topicItemLabel = topicItemLabel;
    this.topicItemSwitch = topicItemSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsNewsTopicsItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsNewsTopicsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Attaching is done by the addView below, so a caller
    // passing attachToParent true must also pass a parent.
    View root = inflater.inflate(R.layout.settings_news_topics_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsNewsTopicsItemBinding bind(@NonNull View rootView) {
    // A missing required view breaks out with its id, which is reported below.
    int id;
    // topic_item_label is checked first, so if both views are missing, only topic_item_label
    // appears in the message.
    missingId: {
      id = R.id.topic_item_label;
      TextView topicItemLabel = ViewBindings.findChildViewById(rootView, id);
      if (topicItemLabel == null) {
        break missingId;
      }

      id = R.id.topic_item_switch;
      Switch topicItemSwitch = ViewBindings.findChildViewById(rootView, id);
      if (topicItemSwitch == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, which throws ClassCastException for any other root type.
      return new SettingsNewsTopicsItemBinding((LinearLayout) rootView, topicItemLabel,
          topicItemSwitch);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
