/*
 * Static helpers for threads, run-time permissions, unit conversion, reading content URIs and
 * assets, and opening the app store. Helpers that take no Context reach the application context
 * through appContext, so they need the app to have set it first. Permission helpers share one
 * request code scheme: each code maps to one permission through permissionForCode, and the same
 * code is passed to the system so that the asking activity can tell the answers apart. Reading
 * helpers log and return null or a fallback instead of throwing.
 */
package com.belrivik.myearthlink.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.belrivik.myearthlink.app.MyEarthLink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class AndroidUtils {
    private static final String TAG = "AndroidUtils";

    private static final String WHATS_NEW_ASSET = "whats_new.html";

    /**
     * Permission request codes, also the codes hasPermission takes: MainActivity answers 1 and 2,
     * ContactEditActivity asks with 5 and 7.
     */
    private static final int REQUEST_GET_ACCOUNTS = 1;
    private static final int REQUEST_READ_CONTACTS = 2;
    private static final int REQUEST_POST_NOTIFICATIONS = 3;
    private static final int REQUEST_CAMERA = 5;
    private static final int REQUEST_READ_EXTERNAL_STORAGE = 7;

    /**
     * One handler bound to the main looper, made when the class loads, serves both runOnUIThread
     * variants.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Throws NullPointerException while the application has not yet set its context.
     */
    private static Context appContext() {
        return Objects.requireNonNull(MyEarthLink.Companion.getAppContext());
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUIThread(Runnable runnable) {
        // The loopers are equal only on the main thread; from a background thread the runnable
        // runs later, after the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }

    /** Runs on the main thread after delayMillis. */
    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        // Always posts, even from the main thread, so a delay of 0 still runs after the current
        // message is handled.
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Only the five codes above are known; any other, e.g. 4 or 6, throws
     * IllegalArgumentException, and so does hasPermission given that code.
     */
    private static String permissionForCode(int code) {
        switch (code) {
            case REQUEST_GET_ACCOUNTS: return Manifest.permission.GET_ACCOUNTS;
            case REQUEST_READ_CONTACTS: return Manifest.permission.READ_CONTACTS;
            case REQUEST_POST_NOTIFICATIONS: return Manifest.permission.POST_NOTIFICATIONS;
            case REQUEST_CAMERA: return Manifest.permission.CAMERA;
            case REQUEST_READ_EXTERNAL_STORAGE: return Manifest.permission.READ_EXTERNAL_STORAGE;
            default: throw new IllegalArgumentException("Unknown permission code " + code);
        }
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Whether the permission that goes with a request code is granted. */
    public static boolean hasPermission(Context context, int requestCode) {
        return isGranted(context, permissionForCode(requestCode));
    }

    /** Saving attachments needs storage permission only before Android 13. */
    public static boolean hasPermissionMedia(Activity activity) {
        // From API 33 on, the check is skipped and the result is always true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || isGranted(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkIfContactPermissionGranted(Context context) {
        return hasPermission(context, REQUEST_READ_CONTACTS);
    }

    public static void requestContactPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity,
                new String[]{permissionForCode(REQUEST_READ_CONTACTS)}, REQUEST_READ_CONTACTS);
    }

    /** Asks for the accounts permission, which MainActivity answers under code 1. */
    public static void requestPermissions(Activity activity) {
        // Asks only while the permission is missing, so an activity that already holds it gets no
        // result callback.
        if (!hasPermission(activity, REQUEST_GET_ACCOUNTS)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permissionForCode(REQUEST_GET_ACCOUNTS)}, REQUEST_GET_ACCOUNTS);
        }
    }

    /** From Android 13 on, notifications need a permission the user grants at run time. */
    public static void requestNotificationPermissionIfNeeded(Activity activity) {
        // On versions before API 33 the condition short-circuits and nothing is checked or asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && !hasPermission(activity, REQUEST_POST_NOTIFICATIONS)) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{permissionForCode(REQUEST_POST_NOTIFICATIONS)}, REQUEST_POST_NOTIFICATIONS);
        }
    }

    /** A TextView's textSize (pixels) as the sp value that setTextSize takes. */
    public static float calculateFontSize(float textSizePx) {
        // scaledDensity includes the user's font scale: 42 px at a scaledDensity of 2.625 gives 16
        // sp.
        return textSizePx / appContext().getResources().getDisplayMetrics().scaledDensity;
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 px, returned as 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                appContext().getResources().getDisplayMetrics()));
    }

    public static String getFilenameFromURI(Uri uri) {
        // Falls back to the URI's last path segment, which may be null, when the query throws,
        // returns no cursor or returns no rows; try-with-resources closes the cursor.
        try (Cursor cursor = appContext().getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            Log.w(TAG, "No name for " + uri, e);
        }
        return uri.getLastPathSegment();
    }

    public static byte[] getContentFromURI(Uri uri) {
        // A null stream gives null; read or permission failures are logged and give null, while
        // other runtime exceptions pass to the caller.
        try (InputStream in = appContext().getContentResolver().openInputStream(uri)) {
            return in == null ? null : readAll(in);
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "Can't read " + uri, e);
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 8192-byte chunks until read reports no more bytes; the whole content is held
        // in memory.
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The text of an asset file, or null if it can't be read. */
    public static String loadTextAsset(Context context, String name) {
        // A missing asset or read error gives null; the bytes are decoded as UTF-8.
        try (InputStream in = context.getAssets().open(name)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isWhatsNewAvailable() {
        // True only when the asset exists and has at least one character.
        return !TextUtils.isEmpty(getWhatsNewTextOnly());
    }

    /** The What's New page, read without an activity. */
    public static String getWhatsNewTextOnly() {
        return loadTextAsset(appContext(), WHATS_NEW_ASSET);
    }

    /** Opens the app store's search for apps that handle a MIME type. */
    public static void searchInPlayStore(String mimeType) {
        // Uri.encode escapes the MIME type for the query, e.g. "application/pdf" becomes
        // "application%2Fpdf".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(mimeType)));
        // The activity starts from the application context, which has no task of its own, so
        // NEW_TASK is required.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            appContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No store app", e);
        }
    }
}
