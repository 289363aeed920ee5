/*
 * Initializes the native nonce library lazily and fetches nonces from it. The volatile flag lets
 * callers skip the lock once loading succeeds, and ensureLoaded checks the flag again under the
 * class lock. A failed init leaves the flag false, so the next call retries.
 */
package com.belrivik.myearthlink.util;

import android.util.Log;

import com.belrivik.nonce_library.NonceUtils;

public class NonceWrapper {

    private static volatile boolean sLoaded = false;

    public static void nonceInit() {
        if(!sLoaded) {
            ensureLoaded();
        }
    }

    private static synchronized void ensureLoaded() {
        if (sLoaded) {
            return;
        }

        try {
            Log.d("checkkkkkk===>", "Loading nonce library.");
            NonceUtils.init();
            sLoaded = true;
        } catch (Throwable e) {
            Log.e("NonceWrapper", "nonce native init failed", e);
        }
    }

    public static String getNonce(String url) {
        if (!sLoaded) {
            ensureLoaded();
        }

        try {
            // This runs even if loading failed. A link failure then yields an empty string.
            return NonceUtils.getNonce(url);
        } catch (UnsatisfiedLinkError e) {
            Log.e("NonceWrapper", "getNonce native call failed; returning empty nonce", e);
            return "";
        }
    }
}
