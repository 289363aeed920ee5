/*
 * Wraps one inflated mail list row so callers reach its child views through typed fields instead
 * of repeated lookups. inflate builds the row from its layout and passes the root to bind, which
 * resolves every required child and only then calls the private constructor, so an instance never
 * holds a null field. The root is a SwipeLayout that is also stored as swipeLayout; the other
 * fields cover the row's text views, icons, selector checkbox and the leftDrag, rightDrag and
 * swipeCenter containers. A row missing any listed child fails in bind with a NullPointerException
 * naming that child.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;

import ru.rambler.libs.swipe_layout.SwipeLayout;

public final class MailListviewItemBinding implements ViewBinding {
  /**
   * Same object as swipeLayout; kept private and reached through getRoot, which the ViewBinding
   * interface requires.
   */
  @NonNull
  private final SwipeLayout rootView;

  @NonNull
  public final ImageView attachment;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView flagUnflag;

  @NonNull
  public final ImageView flagged;

  @NonNull
  public final RelativeLayout leftDrag;

  @NonNull
  public final ImageView markReadUnread;

  @NonNull
  public final CheckBox messageSelector;

  @NonNull
  public final FrameLayout messageSelectorFrame;

  @NonNull
  public final ImageView move;

  @NonNull
  public final LinearLayout rightDrag;

  @NonNull
  public final TextView sender;

  @NonNull
  public final TextView size;

  @NonNull
  public final TextView subject;

  @NonNull
  public final RelativeLayout swipeCenter;

  @NonNull
  public final SwipeLayout swipeLayout;

  @NonNull
  public final ImageView trash;

  @NonNull
  public final ImageView unreadIndicator;

  /**
   * Private, so bind is the only way to create an instance and every argument has already passed
   * its null check; the constructor only stores references.
   */
  private MailListviewItemBinding(@NonNull SwipeLayout rootView,
      @NonNull ImageView attachment, @NonNull TextView date, @NonNull ImageView flagUnflag,
      @NonNull ImageView flagged, @NonNull RelativeLayout leftDrag,
      @NonNull ImageView markReadUnread, @NonNull CheckBox messageSelector,
      @NonNull FrameLayout messageSelectorFrame, @NonNull ImageView move,
      @NonNull LinearLayout rightDrag, @NonNull TextView sender, @NonNull TextView size,
      @NonNull TextView subject, @NonNull RelativeLayout swipeCenter, @NonNull SwipeLayout swipeLayout,
      @NonNull ImageView trash, @NonNull ImageView unreadIndicator) {
    this.rootView = rootView;
    this.attachment = attachment;
    this.date = date;
    this.flagUnflag = flagUnflag;
    this.flagged = flagged;
    this.leftDrag = leftDrag;
    this.markReadUnread = markReadUnread;
    this.messageSelector = messageSelector;
    this.messageSelectorFrame = messageSelectorFrame;
    this.move = move;
    this.rightDrag = rightDrag;
    this.sender = sender;
    this.size = size;
    this.subject = subject;
    this.swipeCenter = swipeCenter;
    this.swipeLayout = swipeLayout;
    this.trash = trash;
    this.unreadIndicator = unreadIndicator;
  }

  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MailListviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MailListviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the inflater use parent only to build layout params; attaching is done
    // below so bind receives the same root either way.
    View root = inflater.inflate(R.layout.mail_listview_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MailListviewItemBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out of this block with id still set to the resource being
    // searched. Example: if attachment is found but date is not, id equals R.id.date at the break,
    // the message names the date id, and later views such as sender are never searched.
    missingId: {
      id = R.id.attachment;
      ImageView attachment = ViewBindings.findChildViewById(rootView, id);
      if (attachment == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.flag_unflag;
      ImageView flagUnflag = ViewBindings.findChildViewById(rootView, id);
      if (flagUnflag == null) {
        break missingId;
      }

      id = R.id.flagged;
      ImageView flagged = ViewBindings.findChildViewById(rootView, id);
      if (flagged == null) {
        break missingId;
      }

      id = R.id.left_drag;
      RelativeLayout leftDrag = ViewBindings.findChildViewById(rootView, id);
      if (leftDrag == null) {
        break missingId;
      }

      id = R.id.mark_read_unread;
      ImageView markReadUnread = ViewBindings.findChildViewById(rootView, id);
      if (markReadUnread == null) {
        break missingId;
      }

      id = R.id.message_selector;
      CheckBox messageSelector = ViewBindings.findChildViewById(rootView, id);
      if (messageSelector == null) {
        break missingId;
      }

      id = R.id.message_selector_frame;
      FrameLayout messageSelectorFrame = ViewBindings.findChildViewById(rootView, id);
      if (messageSelectorFrame == null) {
        break missingId;
      }

      id = R.id.move;
      ImageView move = ViewBindings.findChildViewById(rootView, id);
      if (move == null) {
        break missingId;
      }

      id = R.id.right_drag;
      LinearLayout rightDrag = ViewBindings.findChildViewById(rootView, id);
      if (rightDrag == null) {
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

      id = R.id.subject;
      TextView subject = ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.swipe_center;
      RelativeLayout swipeCenter = ViewBindings.findChildViewById(rootView, id);
      if (swipeCenter == null) {
        break missingId;
      }

      // No lookup here: the root itself is this view, so a root of another type throws
      // ClassCastException, not NullPointerException.
      SwipeLayout swipeLayout = (SwipeLayout) rootView;

      id = R.id.trash;
      ImageView trash = ViewBindings.findChildViewById(rootView, id);
      if (trash == null) {
        break missingId;
      }

      id = R.id.unread_indicator;
      ImageView unreadIndicator = ViewBindings.findChildViewById(rootView, id);
      if (unreadIndicator == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeeded, so every constructor argument is
      // non-null.
      return new MailListviewItemBinding((SwipeLayout) rootView, attachment, date, flagUnflag,
          flagged, leftDrag, markReadUnread, messageSelector, messageSelectorFrame, move, rightDrag,
          sender, size, subject, swipeCenter, swipeLayout, trash, unreadIndicator);
    }
    // getResourceName turns the numeric id into text of the form package:id/entry; it throws
    // Resources.NotFoundException if the id has no name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
