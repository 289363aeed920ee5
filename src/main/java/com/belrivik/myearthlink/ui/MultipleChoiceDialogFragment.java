/*
 * Shows a list of choices as a dialog and reports the tapped choice through a local broadcast.
 * onCreateDialog reads the title, item labels, event name and user data from the fragment
 * arguments, builds one button row per label and tags each button with its position. onClick
 * dismisses the dialog and, when an event name was given, broadcasts an Intent whose action is
 * that name, carrying the tapped position and the user data back. The two fields carry the event
 * name and user data from dialog creation to the click.
 */
package com.belrivik.myearthlink.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.app.MyEarthLink;

import java.io.Serializable;
import java.util.Objects;

public class MultipleChoiceDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * These keys name both the fragment arguments and the extras of the result Intent;
     * USER_DATA_KEY is used in both places, so a receiver reads the user data under the same key
     * the caller passed it in.
     */
    public static final String TITLE_KEY = "Title";
    public static final String ITEMS_KEY = "Items";
    public static final String EVENT_NAME_KEY = "EventName";
    public static final String USER_DATA_KEY = "UserData";
    public static final String BUTTON_PRESSED_KEY = "ButtonPressed";

    /**
     * Filled in onCreateDialog from the arguments and read in onClick; they stay null when the
     * fragment has no arguments, and then a click sends nothing.
     */
    private String mEventName;
    private Serializable mUserData;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Prefers the app-wide current activity for theming and inflation, and falls back to the
        // activity hosting this fragment.
        AppCompatActivity activity = (AppCompatActivity) MyEarthLink.Companion.getCurrentActivity();
        if (null == activity) {
            activity = (AppCompatActivity) getActivity();
        }
        assert activity != null;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogStyle);
        LayoutInflater inflater = activity.getLayoutInflater();
        // The shared dialog layout is reused; its message text and button group are hidden below,
        // so only the title and the generated choice list show.
        View customView = inflater.inflate(R.layout.dialog_layout, null);
        builder.setView(customView);
        Bundle args = getArguments();
        if (null != args) {
            // Get the text for the controls
            String title = args.getString(TITLE_KEY);
            String[] itemArray = args.getStringArray(ITEMS_KEY);
            mEventName = args.getString(EVENT_NAME_KEY);
            mUserData = args.getSerializable(USER_DATA_KEY);

            TextView textTitle = customView.findViewById(R.id.title);
            // An empty or null title hides both the title and its divider, so a title-less list
            // starts directly with the first choice.
            textTitle.setVisibility((TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE));
            textTitle.setText(title);
            View titleDivider = customView.findViewById(R.id.title_divider);
            titleDivider.setVisibility((TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE));
            TextView textMessage = customView.findViewById(R.id.message);
            textMessage.setVisibility(View.GONE);
            View buttonGroup = customView.findViewById(R.id.button_group);
            buttonGroup.setVisibility(View.GONE);
            LinearLayout buttonParent = customView.findViewById(R.id.button_list);
            buttonParent.setVisibility(View.GONE);
            if ((null != itemArray) && (itemArray.length > 0)) {
                LinearLayout item;
                Button button;
                View divider;
                buttonParent.setVisibility(View.VISIBLE);
                for (int index = 0; index < itemArray.length; index++) {
                    // Inflating with the parent but without attaching gives each row the list's
                    // layout params before addView adds it.
                    item = (LinearLayout) inflater.inflate(R.layout.dialog_button_item, buttonParent, false);
                    button = item.findViewById(R.id.button);
                    button.setText(itemArray[index]);
                    // The tag is the item's position in the array and is what onClick sends back;
                    // for items {"A","B","C"} the buttons carry 0, 1 and 2, and only the "C" row
                    // has its divider hidden.
                    button.setTag(index);
                    button.setOnClickListener(this);
                    if (index == itemArray.length - 1) {
                        // Last item, hide the divider
                        divider = item.findViewById(R.id.divider);
                        divider.setVisibility(View.GONE);
                    }
                    buttonParent.addView(item);
                }
            }
        }
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        // The dialog closes on every tap, whether or not a result is broadcast.
        dismiss();
        if (!(TextUtils.isEmpty(mEventName))) {
            // Return the message to the listening BroadcastReceiver
            Intent msg = new Intent(mEventName);
            // getTag returns the Integer stored in onCreateDialog, so the cast unboxes the chosen
            // position.
            msg.putExtra(BUTTON_PRESSED_KEY, (int) view.getTag());
            msg.putExtra(USER_DATA_KEY, mUserData);
            LocalBroadcastManager.getInstance(Objects.requireNonNull(MyEarthLink.Companion.getAppContext())).sendBroadcast(msg);
        }
    }
}
