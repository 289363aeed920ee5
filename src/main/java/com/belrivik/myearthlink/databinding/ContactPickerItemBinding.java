/*
 * Binds contact_picker_item, a RelativeLayout row, to fields for a contact's email, name and
 * photo, a selection check box, an inner data layout and an icon. inflate builds the row and
 * passes its root to bind, or bind can be called on an already inflated row. bind looks up the six
 * children in a fixed order and throws NullPointerException naming the first id it cannot find, so
 * each binding holds six non-null views.
 */
package com.belrivik.myearthlink.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.ui.AutoResizeTextView;
import com.belrivik.myearthlink.ui.ELRoundedImageView;

public final class ContactPickerItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AutoResizeTextView contactEmail;

  @NonNull
  public final AutoResizeTextView contactName;

  @NonNull
  public final ELRoundedImageView contactPhoto;

  @NonNull
  public final CheckBox contactSelector;

  @NonNull
  public final RelativeLayout data;

  @NonNull
  public final ImageView earthlinkIcon;

  private ContactPickerItemBinding(@NonNull RelativeLayout rootView,
      @NonNull AutoResizeTextView contactEmail, @NonNull AutoResizeTextView contactName,
      @NonNull ELRoundedImageView contactPhoto, @NonNull CheckBox contactSelector,
      @NonNull RelativeLayout data, @NonNull ImageView earthlinkIcon) {
    this.rootView = rootView;
    this.contactEmail = contactEmail;
    this.contactName = contactName;
    this.contactPhoto = contactPhoto;
    this.contactSelector = contactSelector;
    this.data = data;
    this.earthlinkIcon = earthlinkIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactPickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the row's layout_ attributes are not applied at inflation.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactPickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the row itself, so bind receives the row root; a true
    // attachToParent adds it afterwards and requires a non-null parent.
    View root = inflater.inflate(R.layout.contact_picker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactPickerItemBinding bind(@NonNull View rootView) {
    int id;
    // Before each lookup the id is stored, so a break leaves the first missing one in id; if
    // contactName and data are both absent, the message names contactName, because it is checked
    // earlier.
    missingId: {
      id = R.id.contactEmail;
      AutoResizeTextView contactEmail = ViewBindings.findChildViewById(rootView, id);
      if (contactEmail == null) {
        break missingId;
      }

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

      // The id data is held in a RelativeLayout field of the same name, a container inside the row
      // rather than any model object.
      id = R.id.data;
      RelativeLayout data = ViewBindings.findChildViewById(rootView, id);
      if (data == null) {
        break missingId;
      }

      id = R.id.earthlinkIcon;
      ImageView earthlinkIcon = ViewBindings.findChildViewById(rootView, id);
      if (earthlinkIcon == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException once all six
      // children have been found.
      return new ContactPickerItemBinding((RelativeLayout) rootView, contactEmail, contactName,
          contactPhoto, contactSelector, data, earthlinkIcon);
    }
    // Reached only through a break; the full resource name of the missing id is appended to the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
