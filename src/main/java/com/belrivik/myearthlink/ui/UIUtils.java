/*
 * Shows app dialogs through a one-slot queue and offers small keyboard, animation, hit-test and
 * app-launch helpers. The showDialog overloads pack their texts, event name, flags and user data
 * into a Bundle for showDialog(Bundle, boolean), which puts a generic dialog in the mainDialog
 * slot and queues the rest in sQueueDialogs, each dismissal starting the next. The queue stays
 * closed until showWhatsNew sets isWhatsNewDialogShown, after its own dialog closes or at once
 * when there is none, so it must be called for queued dialogs to appear. Requests with no current
 * activity, or that throw, wait in sPendingDialogs for showPendingDialogs.
 */
package com.belrivik.myearthlink.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionManager;
import android.transition.TransitionSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrivik.myearthlink.app.MyEarthLink;
import com.belrivik.myearthlink.managers.AILoginManager;
import com.belrivik.myearthlink.managers.PrefsManager;
import com.belrivik.myearthlink.presentation.main.MainActivity;
import com.belrivik.myearthlink.util.AndroidUtils;
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver;

import java.io.Serializable;
import java.util.ArrayList;

import javax.validation.constraints.NotNull;

public class UIUtils {
    /** Shows an AlertDialog */
    public static void showDialog(String title, String message) {
        // An exact match on this message turns the dialog into a logout prompt: its event is
        // "unauthorized_logout", and the listener registered for that name logs out, finishes the
        // current activity unless it is MainActivity, then unregisters itself so it runs once per
        // prompt.
        if ("You are not authorized. Please log in again.".equals(message)) {
            showDialog(title, message, "OK", null, null, "unauthorized_logout", null);
            DialogFragmentReceiver.registerDialogListener("unauthorized_logout", intent -> {
                AILoginManager.logout(null);
                // After logout, close the current activity unless it is the main activity
                Activity currentActivity = MyEarthLink.Companion.getCurrentActivity();
                if ((currentActivity != null) && !(currentActivity instanceof MainActivity)) {
                    currentActivity.finish();
                }
                DialogFragmentReceiver.unregisterDialogListener("unauthorized_logout");
            });
        } else {
            // Any other message gets a single OK button and no event name, so nothing is notified
            // when it closes.
            showDialog(title, message, "OK", null, null, null, null);
        }
    }

    /**
     * Every overload builds the same set of Bundle keys; they differ only in the IsMin and
     * is_cfs_app_prompt flags and in skipWhatsNew, and each hands the Bundle to showDialog(Bundle,
     * boolean).
     */
    public static void showDialog(String title, String message, String positiveButton, String negativeButton, String neutralButton, String eventName, Serializable userData){
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Message", message);
        args.putString("PositiveButton", positiveButton);
        args.putString("NegativeButton", negativeButton);
        args.putString("NeutralButton", neutralButton);
        args.putString("EventName", eventName);
        args.putBoolean("IsMin", false);
        args.putBoolean("is_cfs_app_prompt", false);
        args.putSerializable("UserData", userData);
        showDialog(args, false);
    }

    /**
     * Fixes the message and the Download and Cancel labels, leaves the title null and the neutral
     * label empty, and is the only builder that sets is_cfs_app_prompt to true.
     */
    public static void showDialogCfs (String eventName) {
        Bundle args = new Bundle();
        args.putString("Title", null);
        args.putString("Message", "Please download our new Android App");
        args.putString("PositiveButton", "Download");
        args.putString("NegativeButton", "Cancel");
        args.putString("NeutralButton", "");
        args.putString("EventName", eventName);
        args.putBoolean("IsMin", false);
        args.putBoolean("is_cfs_app_prompt", true);
        args.putSerializable("UserData", null);
        showDialog(args, false);
    }

    /**
     * Same as the seven-argument showDialog except that IsMin is true.
     */
    public static void showDialogMin(String title, String message, String positiveButton, String negativeButton, String neutralButton, String eventName, Serializable userData){
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Message", message);
        args.putString("PositiveButton", positiveButton);
        args.putString("NegativeButton", negativeButton);
        args.putString("NeutralButton", neutralButton);
        args.putString("EventName", eventName);
        args.putBoolean("IsMin", true);
        args.putBoolean("is_cfs_app_prompt", false);
        args.putSerializable("UserData", userData);
        showDialog(args, false);
    }

    /**
     * Also sets IsMin to true; skipWhatsNew is passed through, letting this dialog be shown beside
     * an open one once the What's New step is done.
     */
    public static void showDialog(String title, String message, String positiveButton, String negativeButton, String neutralButton, String eventName, Serializable userData, boolean skipWhatsNew){
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Message", message);
        args.putString("PositiveButton", positiveButton);
        args.putString("NegativeButton", negativeButton);
        args.putString("NeutralButton", neutralButton);
        args.putString("EventName", eventName);
        args.putBoolean("IsMin", true);
        args.putBoolean("is_cfs_app_prompt", false);
        args.putSerializable("UserData", userData);
        showDialog(args, skipWhatsNew);
    }

    /**
     * sPendingDialogs holds requests that could not reach an activity, newest first; sQueueDialogs
     * holds requests waiting for the dialog slot, oldest first.
     */
    private static ArrayList<Bundle> sPendingDialogs = new ArrayList<>();
    private static ArrayList<Bundle> sQueueDialogs = new ArrayList<>();

    public static void showDialog(@NotNull final Bundle args, final boolean skipWhatsNew) {
        AndroidUtils.runOnUIThread(()-> {
            try {
                AppCompatActivity currentActivity = (AppCompatActivity) MyEarthLink.Companion.getCurrentActivity();
                if (currentActivity != null) {
                    // Since && binds tighter than ||, this queues whenever What's New has not
                    // finished yet, regardless of skipWhatsNew, or when skipWhatsNew is false and
                    // a dialog already holds the slot. Example: after What's New, a request with
                    // skipWhatsNew true is shown at once even while another dialog is open, and
                    // mainDialog then points at the new one.
                    if (!isWhatsNewDialogShown || !skipWhatsNew && mainDialog != null) {
                        UIUtils.sQueueDialogs.add(args);
                    } else {
                        mainDialog = new GenericDialogFragment();
                        mainDialog.setArguments(args);
                        mainDialog.setCancelable(false);
                        String nameToUse = "";
                        String name = args.getString("EventName");
                        // The event name doubles as the fragment tag, with the class name used
                        // when it is null or empty.
                        nameToUse = !TextUtils.isEmpty(name) ? name : "GenericDialogFragment";
                        FragmentTransaction tx =currentActivity.getSupportFragmentManager().beginTransaction();
                        tx.add(mainDialog, nameToUse);
                        // Allowing state loss lets the dialog be added even after the activity has
                        // saved its state; the commit only schedules the transaction, so the
                        // dismiss listener set next is in place before the dialog runs.
                        tx.commitAllowingStateLoss();
                        if (mainDialog != null && mainDialog instanceof GenericDialogFragment) {
                            ((GenericDialogFragment)mainDialog).setOnDismissListener(() -> {
                                // Clearing the slot first lets the chained showDialog call below
                                // pass the mainDialog check and show the next queued request; a
                                // queued Bundle flagged isWhatsNew re-runs showWhatsNew instead.
                                mainDialog = null;
                                if (!sQueueDialogs.isEmpty()) {
                                    Bundle removedArgs = sQueueDialogs.remove(0);
                                    boolean isWhatsNew = removedArgs.getBoolean("isWhatsNew", false);
                                    if (isWhatsNew) {
                                        showWhatsNew();
                                    } else {
                                        showDialog(removedArgs, false);
                                    }
                                }
                            });
                        }
                    }
                } else {
                    // If the current activity is not available add it to the pending list
                    sPendingDialogs.add(0, args);
                }
            } catch (Exception ex) {
                // A current activity that is not an AppCompatActivity makes the cast above throw,
                // so such a request also ends up at the front of the pending list.
                Log.e("MyEarthLink", "Unable to show dialog", ex);
                // Keep the request so it can be shown later by showPendingDialogs
                sPendingDialogs.add(0, args);
            }
        }, 0);
    }

    /**
     * Unlike showDialog, this bypasses both queues: the list dialog is cancelable, is shown on top
     * of anything open, and is dropped when there is no current activity or it is not an
     * AppCompatActivity.
     */
    public static void showMultipleChoiceDialog(String title, String[] items, String eventName, Serializable userData){
        AndroidUtils.runOnUIThread(()-> {
            Activity currentActivity = MyEarthLink.Companion.getCurrentActivity();
            if (currentActivity != null) {
                Bundle args = new Bundle();
                args.putString(MultipleChoiceDialogFragment.TITLE_KEY, title);
                args.putStringArray(MultipleChoiceDialogFragment.ITEMS_KEY, items);
                args.putString(MultipleChoiceDialogFragment.EVENT_NAME_KEY, eventName);
                args.putSerializable(MultipleChoiceDialogFragment.USER_DATA_KEY, userData);

                MultipleChoiceDialogFragment dialog = new MultipleChoiceDialogFragment();
                dialog.setArguments(args);
                dialog.setCancelable(true);
                String nameToUse = "";
                nameToUse = !TextUtils.isEmpty(eventName) ? eventName : "MultipleChoiceDialogFragment";
                if (currentActivity instanceof AppCompatActivity) {
                    FragmentTransaction tx = ((AppCompatActivity) currentActivity).getSupportFragmentManager().beginTransaction();
                    tx.add(dialog, nameToUse);
                    tx.commitAllowingStateLoss();
                }
            }
        }, 0);
    }

    /**
     * Returning null from an InputFilter keeps the typed text; returning a sequence replaces the
     * source range with it. Every char whose type is SURROGATE or OTHER_SYMBOL is dropped, which
     * removes both halves of any character outside the Basic Multilingual Plane as well as symbols
     * inside it.
     */
    public static InputFilter EmojiFilter = (source, start, end, dest, dstart, dend) -> {
        // Filter out the emoji characters
        boolean isKeepOriginal = true;
        StringBuilder stringBuilder = new StringBuilder(end - start);
        int type;
        for (int i = start; i < end; i++) {
            char chars = source.charAt(i);
            type = Character.getType(chars);
        /*
        Not filtering the following:
        - CONTROL
        - FORMAT
        - NON_SPACING_MARK
         */
            if ((Character.SURROGATE == type) || (Character.OTHER_SYMBOL == type)) {
                // Example: typing "a☺b" drops the symbol, returns "ab" and triggers the notice
                // below.
                isKeepOriginal = false;
            } else {
                stringBuilder.append(chars);
            }
        }
        // If no emoji characters were found, keep the original input
        if (isKeepOriginal) {
            return null;
        } else {
            // The notice is requested each time filtered input contains such a character, and it
            // goes through the dialog queue like any other message.
            showDialog("Notice", "Unfortunately, emoji characters can not be supported at this time.");
            // If it's a spannable then create the same type to preserve it
            if (source instanceof Spanned) {
                // For spanned input the result is also a Spanned, with spans copied from the
                // source starting at start, so the returned type matches the input.
                SpannableString string = new SpannableString(stringBuilder);
                TextUtils.copySpansFrom((Spanned) source, start, stringBuilder.length(), null, string, 0);
                return string;
            } else {
                return stringBuilder;
            }
        }
    };

    /**
     * The dialog slot: the GenericDialogFragment or WhatsNewDialogFragment currently shown, or
     * null when none is; the dismiss listeners clear it.
     */
    private static DialogFragment mainDialog = null;


    /**
     * Stays false until showWhatsNew has either shown and dismissed its dialog or found none to
     * show; until then every showDialog request is queued.
     */
    private static boolean isWhatsNewDialogShown = false;

    public static void showWhatsNew(){
        // What's New is skipped when AndroidUtils reports none or the stored build number already
        // equals 415, the value written below once it has been shown.
        if (!AndroidUtils.isWhatsNewAvailable() || (PrefsManager.getWhatsNewBuildNumber() == 415)) {
            // Nothing to show: the dialogs that waited for this decision start, one at a time.
            isWhatsNewDialogShown = true;
            // Only the first queued request is started here; each dismissal then starts the next
            // one.
            if (mainDialog == null && !sQueueDialogs.isEmpty()) {
                showDialog(sQueueDialogs.remove(0), false);
            }
        } else {
            AndroidUtils.runOnUIThread(()-> {
                Bundle args = new Bundle();
                args.putBoolean("isWhatsNew", true);
                Log.d("MyEarthLink", "Showing What's New");
                boolean shown = false;
                AppCompatActivity currentActivity = (AppCompatActivity) MyEarthLink.Companion.getCurrentActivity();
                if (currentActivity != null) {
                    // The dialog content is the whats_new.html asset; an empty or null result
                    // leaves shown false.
                    String data = AndroidUtils.loadTextAsset(currentActivity, "whats_new.html");
                    if (!TextUtils.isEmpty(data)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("HtmlData", data);
                        mainDialog = new WhatsNewDialogFragment();
                        mainDialog.setCancelable(false);
                        mainDialog.setArguments(bundle);
                        FragmentTransaction tx = currentActivity.getSupportFragmentManager().beginTransaction();
                        tx.add(mainDialog, "WhatsNewDialogFragment");
                        tx.commitAllowingStateLoss();
                        //Remember we have shown this.
                        PrefsManager.setWhatsNewBuildNumber(415);
                        shown = true;
                        if (mainDialog != null && mainDialog instanceof WhatsNewDialogFragment) {
                            ((WhatsNewDialogFragment) mainDialog).setOnDismissListener(() -> {
                                mainDialog = null;
                                // The gate opens only when the What's New dialog is dismissed, so
                                // requests made while it is open stay queued and then appear one
                                // by one.
                                isWhatsNewDialogShown = true;
                                if (!sQueueDialogs.isEmpty()) {
                                    Bundle removedBundle = sQueueDialogs.remove(0);
                                    showDialog(removedBundle, false);
                                }
                            });
                        }
                    }
                }
                // Reached with no current activity or empty asset text; without opening the gate
                // here, queued requests would keep waiting, since no other path in this call sets
                // the flag.
                if (!shown) {
                    // What's New could not be shown: let the waiting dialogs start, one at a time.
                    isWhatsNewDialogShown = true;
                    if (mainDialog == null && !sQueueDialogs.isEmpty()) {
                        showDialog(sQueueDialogs.remove(0), false);
                    }
                }
            }, 0);
        }
    }

    /** Displays any pending dialogs */
    public static void showPendingDialogs() {
        // Drains only when the current activity is an AppCompatActivity; the list is read from the
        // front, so the most recently added request is handed over first.
        Activity currentActivity = MyEarthLink.Companion.getCurrentActivity();
        if (currentActivity instanceof AppCompatActivity) {
            while (!sPendingDialogs.isEmpty()) {
                Bundle dialogArgs = sPendingDialogs.remove(0);
                if (dialogArgs != null) {
                    showDialog(dialogArgs, false);
                }
            }
        }
    }

    /**
     * This method hides the keyboard
     * @param activity The current activity
     */
    public static void hideKeyboard(Activity activity){
        if ((activity != null) && (activity.getWindow() != null)) {
            // The decor view's window token identifies the window for the InputMethodManager
            // fallback, which is used only when no insets controller is available.
            View view = activity.getWindow().getDecorView();

            // Use the newer API if possible
            WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(view);
            if (windowInsetsController != null){
                windowInsetsController.hide(WindowInsetsCompat.Type.ime());
            } else {
                InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    /**
     * This method will show the keyboard
     * @param view The view that should get the focus
     */
    public static void showKeyboard(View view){
        // A detached view has no window for the keyboard, so nothing happens then; focus is
        // requested before showing so the keyboard targets this view.
        if ((view != null) && (view.isAttachedToWindow())) {
            // Use the newer API if possible
            WindowInsetsControllerCompat windowInsetsController = ViewCompat.getWindowInsetsController(view);
            if (windowInsetsController != null) {
                view.requestFocus();
                windowInsetsController.show(WindowInsetsCompat.Type.ime());
            } else {
                Activity activity = MyEarthLink.Companion.getCurrentActivity();
                if (activity != null) {
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputManager != null) {
                        view.requestFocus();
                        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }
    }

    // This only animates the changes to the current layout
    public static void animateUIChanges(ViewGroup viewGroup) {
        TransitionSet transitionSet = new TransitionSet()
                .addTransition(new ChangeBounds())
                .addTransition(new Fade());
        // Only changes made to the group after this call and before the next frame are animated,
        // as bounds changes plus fades.
        TransitionManager.beginDelayedTransition(viewGroup, transitionSet);
    }

    // Find if a touch location is within a view's bounds
    public static boolean isPointInsideView(float x, float y, View view) {
        // x and y must be screen coordinates, since the view's position comes from
        // getLocationOnScreen; the strict comparisons exclude the edges. Example: a 50 by 40 view
        // at (100, 200) contains (120, 220) but not (100, 220).
        int location[] = new int[2];
        view.getLocationOnScreen(location);
        int viewX = location[0];
        int viewY = location[1];

        // Point is in view's bounds if it's x > left and x < right and y > top and y < bottom
        return (x > viewX && x < (viewX + view.getWidth()) && y > viewY && y < (viewY + view.getHeight()));
    }

    /** Get the current view's activity */
    static Activity getActivityForView(View view){
        // Walks the ContextWrapper chain through getBaseContext until an Activity appears; a null
        // view, or a chain ending in a context that is not a wrapper, returns null.
        Context context = null;

        if (view != null){
            context = view.getContext();
            while (context instanceof ContextWrapper){
                if (context instanceof Activity){
                    return (Activity)context;
                }

                context = ((ContextWrapper)context).getBaseContext();
            }
        }

        return null;
    }

    public static void openAppOrRedirect(Context context, String packageName) {
        // An installed package opens through its launch intent; otherwise the store app's details
        // page is tried, and if no activity handles that URI the web store page is opened instead.
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }
}
