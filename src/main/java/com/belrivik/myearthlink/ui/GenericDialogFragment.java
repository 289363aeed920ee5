package com.belrivik.myearthlink.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.app.MyEarthLink;

import java.io.Serializable;
import java.util.Objects;

/**
 * Dialog built from string arguments. Any button dismisses it and, when an event name is given,
 * sends a local broadcast with the pressed button and the user data.
 */
public class GenericDialogFragment extends DialogFragment implements View.OnClickListener {
  /**
   * A {@link String} argument key for the message text.
   */
  public static final String MESSAGE_KEY = "Message";

  /**
   * A {@link String} argument key for the title text.
   */
  public static final String TITLE_KEY = "Title";

  /**
   * A {@link String} argument key for the positive button text.
   */
  public static final String POSITIVE_BUTTON_KEY = "PositiveButton";

  /**
   * A {@link String} argument key for the negative button text.
   */
  public static final String NEGATIVE_BUTTON_KEY = "NegativeButton";

  /**
   * A {@link String} argument key for the neutral button text.
   */
  public static final String NEUTRAL_BUTTON_KEY = "NeutralButton";

  /**
   * A {@link String} argument key for the name of the event to broadcast.
   */
  public static final String EVENT_NAME_KEY = "EventName";

  /**
   * Key of the broadcast intent extra that tells which button was pressed.
   */
  public static final String BUTTON_PRESSED_KEY = "ButtonPressed";

  /**
   * A {@link Serializable} that will be placed in the broadcast intent for information tracking.
   */
  public static final String USER_DATA_KEY = "UserData";

  /**
   * A {@link Boolean} key for looking up whether or not to show the min layout.
   */
  public static final String IS_MIN = "IsMin";

  /**
   * A {@link Boolean} key for looking up whether or not to show the CFS app prompt layout.
   */
  public static final String IS_CFS_APP_PROMPT = "is_cfs_app_prompt";

  /**
   * The name of the event to broadcast when the user clicks a button.
   */
  protected String mEventName;

  /**
   * User data, typically just tracking information.
   */
  protected Serializable mUserData;

  //Set when the dialog is created, cleared when it is dismissed
  private boolean isVisible = false;
  /**
   * Cleared right after it fires, so each registration is notified once.
   */
  private GenericDialogCallback dismissDialogInterface;

  public GenericDialogFragment() {
    // Required empty public constructor
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // Prefers the app's current activity and falls back to the host activity. If both are null,
    // requireNonNull throws NullPointerException.
    AppCompatActivity activity = (AppCompatActivity)MyEarthLink.Companion.getCurrentActivity();
    if (activity == null) {
      activity = (AppCompatActivity)getActivity();
      Objects.requireNonNull(activity);
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    LayoutInflater inflater = activity.getLayoutInflater();
    View view;
    final Bundle args = getArguments();
    // IS_MIN wins when both flags are set; missing arguments use the full layout.
    if (args != null && args.getBoolean(IS_MIN)) {
      view = inflater.inflate(R.layout.dialog_layout_min, null);
    } else if (args != null && args.getBoolean(IS_CFS_APP_PROMPT)) {
      view = inflater.inflate(R.layout.dialog_cfs_layout, null);
    } else {
      view = inflater.inflate(R.layout.dialog_layout, null);
    }
    builder.setView(view);

    // Without arguments the inflated layout is shown as is, with no texts or button listeners set.
    if (args != null) {
      String title = args.getString(TITLE_KEY);
      String message = args.getString(MESSAGE_KEY);
      String positive = args.getString(POSITIVE_BUTTON_KEY);
      String negative = args.getString(NEGATIVE_BUTTON_KEY);
      String neutral = args.getString(NEUTRAL_BUTTON_KEY);

      mEventName = args.getString(EVENT_NAME_KEY);
      mUserData = args.getSerializable(USER_DATA_KEY);

      TextView titleView = view.findViewById(R.id.title);
      // An empty title keeps the layout's own text.
      if (!TextUtils.isEmpty(title)) {
        titleView.setText(title);
      }

      TextView messageView = view.findViewById(R.id.message);
      messageView.setVisibility(TextUtils.isEmpty(message)? View.GONE : View.VISIBLE);

      ConstraintLayout buttonGroup = view.findViewById(R.id.button_group);
      View buttonList = view.findViewById(R.id.button_list);
      ScrollViewWithMaxHeight scrollView = view.findViewById(R.id.dialog_content_scroller);

      // Reserves 350 pixels of screen height for the rest of the dialog; on a 1920-pixel screen
      // the content is capped at 1570.
      scrollView.setMaxHeight(getResources().getDisplayMetrics().heightPixels - 350);

      // Buttons are always shown in the grouped row; the list variant stays hidden.
      buttonGroup.setVisibility(View.VISIBLE);
      buttonList.setVisibility(View.GONE);

      messageView.setText(message);

      Button positiveButton = buttonGroup.findViewById(R.id.positive_button);
      // A button whose text is empty is hidden.
      positiveButton.setVisibility(TextUtils.isEmpty(positive) ? View.GONE : View.VISIBLE);
      positiveButton.setText(positive);
      // The tag holds the DialogInterface button constant that onClick puts in the broadcast.
      positiveButton.setTag(DialogInterface.BUTTON_POSITIVE);
      positiveButton.setOnClickListener(this);

      Button negativeButton = buttonGroup.findViewById(R.id.negative_button);
      negativeButton.setVisibility(TextUtils.isEmpty(negative) ? View.GONE : View.VISIBLE);
      negativeButton.setText(negative);
      negativeButton.setTag(DialogInterface.BUTTON_NEGATIVE);
      negativeButton.setOnClickListener(this);

      Button neutralButton = buttonGroup.findViewById(R.id.neutal_button);
      neutralButton.setVisibility(TextUtils.isEmpty(neutral) ? View.GONE : View.VISIBLE);
      neutralButton.setText(neutral);
      neutralButton.setTag(DialogInterface.BUTTON_NEUTRAL);
      neutralButton.setOnClickListener(this);
    }

    Dialog result = builder.create();
    // A transparent window background lets only the layout's own background show.
    result.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    isVisible = true;

    return result;
  }

  public boolean getIsVisible() {
    return isVisible;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Cleared before the listener runs, so the listener already sees it as false.
    isVisible = false;

    if (dismissDialogInterface != null) {
      dismissDialogInterface.onDismissed();
      dismissDialogInterface = null;
    }

    super.onDismiss(dialog);
  }

  public void setOnDismissListener(GenericDialogCallback dialogInterface) {
    dismissDialogInterface = dialogInterface;
  }

  @Override
  public void onClick(View v) {
    // Any button dismisses the dialog; the broadcast is optional.
    dismiss();

    if (!TextUtils.isEmpty(mEventName)) {
      Intent intent = new Intent(mEventName);
      // The Integer tag set in onCreateDialog: -1 positive, -2 negative, -3 neutral.
      intent.putExtra(BUTTON_PRESSED_KEY, (Integer)v.getTag());
      intent.putExtra(USER_DATA_KEY, mUserData);
      LocalBroadcastManager.getInstance(Objects.requireNonNull(MyEarthLink.Companion.getAppContext())).sendBroadcast(intent);
    }
  }
}
