/*
 * Holds typed references to the views of one mail search result row, whose root is a
 * RelativeLayout. Callers either inflate the row layout through one of the two inflate methods,
 * which both end in bind, or pass an already inflated row straight to bind. bind finds every
 * required child by id before the constructor runs, so a built instance never holds a null view.
 * The first id that cannot be found stops the process with a NullPointerException.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

public final class MailSearchListviewItemBinding implements ViewBinding {
  /**
   * The row view that bind was given, cast to RelativeLayout and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView attachment;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView flagged;

  @NonNull
  public final TextView folder;

  @NonNull
  public final TextView sender;

  @NonNull
  public final TextView size;

  @NonNull
  public final LinearLayout sizeGroup;

  @NonNull
  public final TextView subject;

  @NonNull
  public final ImageView unreadIndicator;

  /**
   * Private, so instances come only from bind, after every view below has been found and checked
   * for null.
   */
  private MailSearchListviewItemBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView attachment, @NonNull TextView body, @NonNull TextView date,
      @NonNull ImageView flagged, @NonNull TextView folder, @NonNull TextView sender,
      @NonNull TextView size, @NonNull LinearLayout sizeGroup, @NonNull TextView subject,
      @NonNull ImageView unreadIndicator) {
    this.rootView = rootView;
    this.attachment = attachment;
    this.body = body;
    this.date = date;
    this.flagged = flagged;
    this.folder = folder;
    this.sender = sender;
    this.size = size;
    this.sizeGroup = sizeGroup;
    this.subject = subject;
    this.unreadIndicator = unreadIndicator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailSearchListviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout_ attributes of the row's root element are not turned into layout
    // params, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailSearchListviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent only supplies layout params and the
    // inflater returns the row itself. Attaching happens on the next line when requested, and then
    // parent must not be null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.mail_search_listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailSearchListviewItemBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so breaking out of this labeled block
    // leaves id naming the view that was not found. Lookups run in field order, so when several
    // views are absent only the first is reported.
    missingId: {
      id = R.id.attachment;
      ImageView attachment = ViewBindings.findChildViewById(rootView, id);
      if (attachment == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.flagged;
      ImageView flagged = ViewBindings.findChildViewById(rootView, id);
      if (flagged == null) {
        break missingId;
      }

      id = R.id.folder;
      TextView folder = ViewBindings.findChildViewById(rootView, id);
      if (folder == null) {
        break missingId;
      }

      id = R.id.sender;
      TextView sender = ViewBindings.findChildViewById(rootView, id);
      if (sender == null) {
        break missingId;
      }

      id = R.id.size;
      TextView size = ViewBindings.findChildViewById(rootView, id);
      if (size == null) {
        break missingId;
      }

      id = R.id.size_group;
      LinearLayout sizeGroup = ViewBindings.findChildViewById(rootView, id);
      if (sizeGroup == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.unread_indicator;
      ImageView unreadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (unreadIndicator == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given view is not a RelativeLayout, even when
      // every child was found.
      return new MailSearchListviewItemBinding((RelativeLayout) rootView, attachment, body, date,
          flagged, folder, sender, size, sizeGroup, subject, unreadIndicator);
    }
    // getResourceName gives the package:type/entry form, so a row lacking the body view fails with
    // Missing required view with ID: com.belrivik.myearthlink:id/body.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
