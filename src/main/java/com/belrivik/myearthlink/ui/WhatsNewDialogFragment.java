/*
 * Shows a dialog whose content is an HTML string rendered in a WebView, and reports button presses
 * to listeners by local broadcast. onCreateDialog reads the HTML from the arguments under
 * HTML_DATA_KEY and wires the layout's positive button. If building the layout throws, it
 * schedules the fragment's own dismissal instead. Both the layout button and onClick dismiss
 * first, then send an Intent whose action is the inherited mEventName, carrying a button value and
 * the inherited mUserData. onDismiss calls the registered GenericDialogCallback at most once per
 * registration.
 */
package com.belrivik.myearthlink.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.belrivik.myearthlink.R;
import com.belrivik.myearthlink.app.MyEarthLink;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Objects;

public class WhatsNewDialogFragment extends GenericDialogFragment implements Dialog.OnClickListener {
    /**
     * Argument key for the HTML body; a missing or empty value leaves the WebView blank.
     */
    public static final String HTML_DATA_KEY = "HtmlData";
    /**
     * One-shot callback: onDismiss clears it after calling it, so a later dismissal does not call
     * it again unless it is set anew.
     */
    private GenericDialogCallback dismissDialogInterface;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // The cast sits outside the try block, so a host that is not an AppCompatActivity throws
        // ClassCastException that is not caught here.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.WhatsNewDialogStyle);
        Bundle bundle = getArguments();

        // The layout contains a WebView. Inflating it can fail when the WebView
        // implementation is unavailable on the device; in that case skip the dialog
        // instead of crashing.
        try {
            LayoutInflater inflater = activity.getLayoutInflater();
            final View dialogLayout = inflater.inflate(R.layout.whats_new_dialog, null);

            // Without arguments, no view is set and the returned dialog has no content and no
            // button.
            if(bundle != null) {
                String htmlData = bundle.getString(HTML_DATA_KEY);
                WebView webView = dialogLayout.findViewById(R.id.webView);
                Button positiveBtn = dialogLayout.findViewById(R.id.positive_button);
                // Scripts in the HTML do not run and no form data is saved.
                webView.getSettings().setJavaScriptEnabled(false);
                webView.getSettings().setSaveFormData(false);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Clears the WebView background after each page load, so the rendered HTML
                        // sits on the dialog's own background.
                        view.setBackgroundColor(ContextCompat.getColor(Objects.requireNonNull(MyEarthLink.Companion.getAppContext()), android.R.color.transparent));
                    }
                });
                if (!TextUtils.isEmpty(htmlData)) {
                    // With a null base URL the string is loaded as an in-memory page and decoded
                    // as UTF-8 HTML.
                    webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
                }

                // Dismisses before broadcasting, so receivers run after the dialog is already
                // closing; this button always reports ButtonPressed as 0.
                positiveBtn.setOnClickListener(view -> {
                    dismiss();

                    // Without an event name nothing is broadcast and the dialog just closes.
                    if (!TextUtils.isEmpty(mEventName)) {
                        Intent intent = new Intent(mEventName);
                        intent.putExtra("ButtonPressed", 0);
                        intent.putExtra("UserData", mUserData);
                        LocalBroadcastManager.getInstance(Objects.requireNonNull(MyEarthLink.Companion.getAppContext())).sendBroadcast(intent);
                    }
                });

                builder.setView(dialogLayout);
            }
        } catch (Throwable t) {
            // WebView unavailable/broken. Skip the dialog instead of crashing.
            Log.e("WhatsNewDialogFragment", "Failed to build What's New dialog (WebView unavailable)", t);
            FirebaseCrashlytics.getInstance().recordException(t);
            // Posting defers dismissAllowingStateLoss until after onCreateDialog returns. The
            // builder still creates and returns an empty dialog in the meantime, and any exception
            // from the deferred call is ignored.
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    dismissAllowingStateLoss();
                } catch (Exception ignored) {
                }
            });
        }

        builder.setCancelable(false);
        return builder.create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog)
    {
        // The callback is cleared after it runs, so repeated dismiss notifications call it only
        // once; super runs last.
        if(dismissDialogInterface != null) {
            dismissDialogInterface.onDismissed();
            dismissDialogInterface = null;
        }
        super.onDismiss(dialog);
    }

    @Override
    public void setOnDismissListener(@NonNull GenericDialogCallback dismissDialogInterface) {
        this.dismissDialogInterface = dismissDialogInterface;
    }

    /**
     * Forwards the clicked button's which value as ButtonPressed, unlike the layout button's fixed
     * 0; any exception from dismissing or broadcasting is swallowed.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dismiss();

            if (!TextUtils.isEmpty(mEventName)) {
                Intent intent = new Intent(mEventName);
                intent.putExtra("ButtonPressed", which);
                intent.putExtra("UserData", mUserData);
                LocalBroadcastManager.getInstance(Objects.requireNonNull(MyEarthLink.Companion.getAppContext())).sendBroadcast(intent);
            }
        }
        catch(Exception ignored) {

        }
    }
}
