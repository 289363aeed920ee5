/*
 * Shows contacts as read-only tokens. Each constructor calls localInit, which removes the key
 * listener and cursor and sets the SelectDeselect click style. A tap then toggles a token's
 * selection, and the inherited popup shows the email of a selected token. addObjects rewrites each
 * display name so the tokens read as a comma-separated list. Token views use the view-mode layout
 * with a generic contact photo as fallback.
 */
package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.managers.ContactManager;
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;

//Customized for View-only mode; does not support contact editing
public class ContactsTextView extends ContactsEmailPopupCompletionView {

  public ContactsTextView(Context context) {
    super(context);

    localInit();
  }

  public ContactsTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    localInit();
  }

  public ContactsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);

    localInit();
  }

  private void localInit() {
    // Make this statement to avoid this view being editable
    setKeyListener(null);
    setCursorVisible(false);
    setBackgroundColor(Color.TRANSPARENT);

    // With SelectDeselect a click toggles selection, and the parent's popup depends on the token
    // being selected.
    setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.SelectDeselect);
  }

  @Override
  protected View getViewForObject(ABPickerItem abPickerItem) {
    LayoutInflater l = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout view;

    view = (LinearLayout)l.inflate(R.layout.mail_view_contact_token, (ViewGroup)getParent(), false);
    TextView name = view.findViewById(R.id.name);
    name.setText(abPickerItem.getName());

    ELRoundedImageView photo = view.findViewById(R.id.photo);
    Bitmap thumbnail = abPickerItem.getThumbnail();
    // A missing thumbnail always falls back to the generic contact photo, whatever the item type.
    if (thumbnail != null) {
      photo.setImageBitmap(thumbnail);
    } else {
      photo.setImageBitmap(ContactManager.sGenericContactPhoto);
    }

    // Adds 10 pixels of top padding to the name.
    name.setPaddingRelative(0, 10, 0, 0);

    return view;
  }

  @Override
  protected ABPickerItem defaultObject(String completionText) {
    // Unlike the editable view, the text is not split at '@'; it is used whole as both name and
    // extra.
    return new ABPickerItem(1, completionText, completionText, null);
  }

  @Override
  public void addObjects(List<ABPickerItem> objects) {
    if (objects != null) {
      // New items are built, so the caller's items keep their original names.
      ArrayList<ABPickerItem> items = new ArrayList<ABPickerItem>();
      for (int i = 0; i < objects.size(); ++i) {
        ABPickerItem current = objects.get(i);
        int type = current.getType();
        String displayName = current.getName();
        String extra = current.getExtra();
        String originalId = current.getOriginalItemId();
        
        if (displayName.contains(",")) {
          //Names containing a comma are surrounded in quotes
          displayName = "\"" + displayName + "\"";
        }
        
        // Example: names ["A, B", "C"] become "\"A, B\"," and "C", so the view reads "A, B", C
        // with the first name in quotes.
        if (i < objects.size() - 1) {
          //Every token except the last one ends with a comma
          displayName += ",";
        }
        
        // Type, extra and original id are carried over unchanged; only the name is rewritten.
        ABPickerItem newItem = new ABPickerItem(type, displayName, extra, originalId);
        items.add(newItem);
      }
      super.addObjects(items);
    }
  }
}
