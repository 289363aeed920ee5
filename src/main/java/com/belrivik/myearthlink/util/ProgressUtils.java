package com.belrivik.myearthlink.util;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One modal progress dialog at a time: show replaces the one that is up, hide dismisses it.
 */
public class ProgressUtils {

    private static ProgressDialog sDialog;

    public static void show(Activity activity, String title, String message) {
        hide();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sDialog = ProgressDialog.show(activity, title, message, true, false);
    }

    public static void hide() {
        if (sDialog != null) {
            try {
                sDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // Its window is already gone with its activity.
            }
            sDialog = null;
        }
    }
}
