package com.belrivik.myearthlink.util;

import com.belrivik.myearthlink.managers.PrefsManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseCrashReporter {
    /**
     * Reports a crash to (Firebase) Crashlytics, with the device UUID prepended
     * @param message String messaged to be logged
     */
    public static void reportCrash(String message) {
        String deviceUUID = PrefsManager.getDeviceUUID();
        String errorMessage = String.format("%s:  %s", deviceUUID, message);
        FirebaseCrashlytics.getInstance().log(errorMessage);
    }
}
