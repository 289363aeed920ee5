/*
 * Builds a user agent string once, when the class is first loaded, and keeps it in a static field.
 * It joins the app's version code, the OkHttp user agent and the Android release and API level.
 */
package com.belrivik.myearthlink.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.belrivik.myearthlink.app.MyEarthLink;

import java.util.Objects;

import okhttp3.internal.Version;

public class Globals {

    public static String sUserAgentString;

    static {
        PackageInfo packageInfo= null;
        Context appContext = MyEarthLink.Companion.getAppContext();
        // If the package is not found, packageInfo stays null and the version part becomes
        // "Unknown". A null app context instead makes requireNonNull throw, which fails class
        // initialization.
        try {
            packageInfo = Objects.requireNonNull(appContext)
                    .getPackageManager()
                    .getPackageInfo(appContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        sUserAgentString = new StringBuilder(50) // misc. overhead
                .append("myEarthLink/")
                .append((packageInfo == null) ? "Unknown" : String.valueOf(packageInfo.versionCode))
                .append(' ')
                .append(Version.userAgent())
                .append(" Android/")
                .append(Build.VERSION.RELEASE) // version may not be numeric
                .append(" (API ")
                .append(Build.VERSION.SDK_INT)
                .append(')')
                .toString();
    }
}
