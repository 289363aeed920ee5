/*
 * Sends Firebase Analytics events through one static instance shared by every object of this
 * class. setContext must run first, because fireEvent silently drops events until it has.
 */
package com.belrivik.myearthlink.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseEventQueue {

    private static FirebaseAnalytics mFirebase;

    public static void setContext(Context context) {
        mFirebase = FirebaseAnalytics.getInstance(context);
    }

    public void fireEvent(String eventName, int sourceId) {
        Bundle bundle = new Bundle();
        bundle.putInt("value", sourceId);
        if (mFirebase != null) {
            mFirebase.logEvent(eventName, bundle);
        }
    }
}
