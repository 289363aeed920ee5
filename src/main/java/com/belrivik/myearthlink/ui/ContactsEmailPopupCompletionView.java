/*
 * Shows ABPickerItem values as tokens and pops up a token's extra text, used here as its email,
 * when a selected token is tapped. Tokens are built as ContactsTokenImageSpan around a view from
 * the subclass's getViewForObject. onTouchEvent records the raw screen point of each touch, and
 * the span's onClick uses that point to place the popup. Any new touch, any focus change or
 * another token click dismisses the current popup. Losing focus also deselects every token.
 */
package com.belrivik.myearthlink.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.List;

/**
 * This is a helper class for showing contact email-containing
 * tokens with a small amount of information.  It uses a PopupWindow
 * to display a token's email information when tapping it when the
 * TokenCompleteTextView has focus.
 */
public abstract class ContactsEmailPopupCompletionView extends TokenCompleteTextView<ABPickerItem> {

  /**
   * At most one popup exists at a time; null when none is showing.
   */
  private PopupWindow mPopup;
  /**
   * Raw screen coordinates of the latest touch, read later as the popup's position.
   */
  private float       mLastX;
  private float       mLastY;

  public ContactsEmailPopupCompletionView(Context context) {
    super(context);
  }

  public ContactsEmailPopupCompletionView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContactsEmailPopupCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void onFocusChanged(boolean hasFocus, int direction, Rect previous) {
    super.onFocusChanged(hasFocus, direction, previous);

    if (mPopup != null) {
      mPopup.dismiss();
      mPopup = null;
    }

    // On blur no token is left highlighted, so a later tap starts from a deselected state.
    if (!hasFocus) {
      clearSelections();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Recorded before the library's handling so a token click during this event places the popup
    // at this touch.
    mLastX = event.getRawX();
    mLastY = event.getRawY();
    // The first press on an unfocused view takes focus, so token clicks behave as in a focused
    // field.
    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isFocused()) {
      requestFocus();
    }
    // An open popup closes on every touch; a token click may then open a new one.
    if (mPopup != null) {
      mPopup.dismiss();
      mPopup = null;
    }

    return super.onTouchEvent(event);
  }

  /**
   * Adds each item as a token, in list order.
   */
  public void addObjects(List<ABPickerItem> objects) {
    // The list must not be null; tokens are added one at a time in list order.
    for (ABPickerItem object : objects) {
      addObject(object);
    }
  }

  /**
   * Deselects every token. The library's own clearSelections is private.
   */
  protected void clearSelections() {
    Editable text = getText();
    if (text == null) {
      return;
    }
    // Every span built by buildSpanForObject is a ContactsTokenImageSpan, so this reaches all
    // tokens; invalidate redraws the cleared state.
    for (ContactsTokenImageSpan token : text.getSpans(0, text.length(), ContactsTokenImageSpan.class)) {
      token.deselect();
    }
    invalidate();
  }

  @Override
  protected TokenImageSpan buildSpanForObject(ABPickerItem object) {
    if (object == null) {
      return null;
    }
    View view = getViewForObject(object);
    // The width limit is maxTextWidth cut down to an int.
    return new ContactsTokenImageSpan(view, object, (int)maxTextWidth());
  }


  /**
   * It is an inner class, so it can reach mPopup and the last touch point of the enclosing view.
   */
  protected class ContactsTokenImageSpan extends TokenImageSpan {
    public ContactsTokenImageSpan(View d, ABPickerItem token, int w) {
      super(d, token, w);
    }

    void deselect() {
      view.setSelected(false);
    }

    @Override
    public void onClick() {
      // The library's click handling runs first, so isSelected below reflects this click.
      super.onClick();

      if (mPopup != null) {
        mPopup.dismiss();
        mPopup = null;
      }

      // A popup appears only for a selected token with a non-empty extra, and only when an
      // activity can be found for the view.
      if (view.isSelected()) {
        ABPickerItem token = getToken();
        String email = token.getExtra();
        if (!TextUtils.isEmpty(email)) {
          LayoutInflater l = null;

          Activity activity = UIUtils.getActivityForView(ContactsEmailPopupCompletionView.this);

          if (activity != null) {
            l = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            View popup = l.inflate(R.layout.mail_popup_layout, null);
            TextView field = popup.findViewById(R.id.email_field);
            field.setText(email);

            mPopup = new PopupWindow(activity);
            mPopup.setContentView(popup);
            // The popup is not focusable, so the text field keeps input focus. NO_GRAVITY puts its
            // top-left corner at the last touch point.
            mPopup.setFocusable(false);
            mPopup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopup.showAtLocation(popup, Gravity.NO_GRAVITY, (int)mLastX, (int)mLastY);
          }
        }
      }
    }
  }
}
