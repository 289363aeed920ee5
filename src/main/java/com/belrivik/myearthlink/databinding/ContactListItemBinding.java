/*
 * Binds contact_list_item, a row whose root is a SwipeLayout, to fields for the contact name,
 * photo, selection check box and icon, the centre area, the right-hand drag area and the trash
 * icon. inflate creates the row and calls bind. bind finds each child by id in a set order and
 * throws NullPointerException naming the first missing id. The root is exposed twice, through
 * getRoot and through swipeLayout, which both refer to the same SwipeLayout instance.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.AutoResizeTextView;
import com.belrivik.myearthlink.ui.ELRoundedImageView;

import ru.rambler.libs.swipe_layout.SwipeLayout;

public final class ContactListItemBinding implements ViewBinding {
  @NonNull
  private final SwipeLayout rootView;

  @NonNull
  public final AutoResizeTextView contactName;

  @NonNull
  public final ELRoundedImageView contactPhoto;

  @NonNull
  public final CheckBox contactSelector;

  @NonNull
  public final ImageView earthlinkIcon;

  @NonNull
  public final LinearLayout rightDrag;

  @NonNull
  public final RelativeLayout swipeCenter;

  @NonNull
  public final SwipeLayout swipeLayout;

  @NonNull
  public final ImageView trash;

  private ContactListItemBinding(@NonNull SwipeLayout rootView,
      @NonNull AutoResizeTextView contactName, @NonNull ELRoundedImageView contactPhoto,
      @NonNull CheckBox contactSelector, @NonNull ImageView earthlinkIcon,
      @NonNull LinearLayout rightDrag, @NonNull RelativeLayout swipeCenter,
      @NonNull SwipeLayout swipeLayout, @NonNull ImageView trash) {
    this.rootView = rootView;
    this.contactName = contactName;
    this.contactPhoto = contactPhoto;
    this.contactSelector = contactSelector;
    this.earthlinkIcon = earthlinkIcon;
    this.rightDrag = rightDrag;
    this.swipeCenter = swipeCenter;
    this.swipeLayout = swipeLayout;
    this.trash = trash;
  }

  @Override
  @NonNull
  public SwipeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is left off so that bind gets the row root and not the parent; when attachToParent is
    // true the row is added by hand, and parent must then be non-null.
    View root = inflater.inflate(R.layout.contact_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactListItemBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup, so after a break it names the first view not found; with
    // both contactPhoto and trash absent, the error reports contactPhoto.
    missingId: {
      id = R.id.contactName;
      AutoResizeTextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contactPhoto;
      ELRoundedImageView contactPhoto = ViewBindings.findChildViewById(rootView, id);
      if (contactPhoto == null) {
        break missingId;
      }

      id = R.id.contactSelector;
      CheckBox contactSelector = ViewBindings.findChildViewById(rootView, id);
      if (contactSelector == null) {
        break missingId;
      }

      id = R.id.earthlinkIcon;
      ImageView earthlinkIcon = ViewBindings.findChildViewById(rootView, id);
      if (earthlinkIcon == null) {
        break missingId;
      }

      // right_drag is held in rightDrag and swipe_center in swipeCenter.
      id = R.id.right_drag;
      LinearLayout rightDrag = ViewBindings.findChildViewById(rootView, id);
      if (rightDrag == null) {
        break missingId;
      }

      id = R.id.swipe_center;
      RelativeLayout swipeCenter = ViewBindings.findChildViewById(rootView, id);
      if (swipeCenter == null) {
        break missingId;
      }

      // This step does no lookup: the root itself is cast, so id keeps its previous value, and a
      // root that is not a SwipeLayout throws ClassCastException here rather than reaching the
      // missing-id path.
      SwipeLayout swipeLayout = (SwipeLayout) rootView;

      id = R.id.trash;
      ImageView trash = ViewBindings.findChildViewById(rootView, id);
      if (trash == null) {
        break missingId;
      }

      return new ContactListItemBinding((SwipeLayout) rootView, contactName, contactPhoto,
          contactSelector, earthlinkIcon, rightDrag, swipeCenter, swipeLayout, trash);
    }
    // getResourceName turns the stored id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
