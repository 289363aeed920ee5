/*
 * Supplies the token view and the fallback item for an editable contact field built on
 * ContactsEmailPopupCompletionView. Each token is inflated from the compose layout with the item's
 * name and photo. A missing photo is filled from ContactManager's generic contact or group photo,
 * chosen by item type. Typed text that matches no suggestion becomes a type 1 item, and its name
 * is taken from the part before '@'.
 */
package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.managers.ContactManager;
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem;

import java.util.List;

/**
 * Highly customized version of a ContactsEmailPopupCompletionView.
 */
public class ContactsCompletionView extends ContactsEmailPopupCompletionView {

  public ContactsCompletionView(Context context) {
    super(context);
  }

  public ContactsCompletionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected View getViewForObject(ABPickerItem abPickerItem) {

    LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout view;

    // Passing the parent with attachToRoot false lets the inflater build layout params from the
    // parent without adding the token to it.
    view = (LinearLayout)l.inflate(R.layout.mail_compose_contact_token, (ViewGroup)getParent(), false);
    TextView name = view.findViewById(R.id.name);
    name.setText(abPickerItem.getName());

    Bitmap thumbnail = abPickerItem.getThumbnail();
    // Type 1 falls back to the generic contact photo and type 2 to the generic group photo; for
    // any other type the thumbnail stays null.
    if (thumbnail == null) {
      if (abPickerItem.getType() == 1) {
        thumbnail = ContactManager.sGenericContactPhoto;
      } else if (abPickerItem.getType() == 2) {
        thumbnail = ContactManager.sGenericGroupPhoto;
      }
    }

    ELRoundedImageView photo = view.findViewById(R.id.photo);
    photo.setImageBitmap(thumbnail);

    return view;
  }

  @Override
  protected ABPickerItem defaultObject(String completionText) {
    //Stupid simple example of guessing if we have an email or not
    if (TextUtils.isEmpty(completionText)) {
      // Empty or null text becomes "Unknown", which has no '@' and so is used as both name and
      // extra.
      completionText = "Unknown";
    }
    int index = completionText.indexOf('@');
    if (index == -1) {
      return new ABPickerItem(1, completionText, completionText, null);
    } else {
      // Examples: "a@b" gives name "a"; "@b" gives an empty parts[0]; "@" alone splits to an empty
      // array; both of the last two keep the full text as the name. The extra is always the full
      // text.
      String[] parts = completionText.split("@");
      if (parts.length == 0 || TextUtils.isEmpty(parts[0])) {
        return new ABPickerItem(1, completionText, completionText, null);
      } else {
        return new ABPickerItem(1, parts[0], completionText, null);
      }
    }
  }

  @Override
  public void addObjects(List<ABPickerItem> objects) {
    // The inherited addObjects iterates the list directly, so a null list is ignored here instead.
    if (objects != null) {
      super.addObjects(objects);
    }
  }

}
