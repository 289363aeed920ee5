/*
 * File helpers: one pulls the extension from a file name, and the other finds an installed app
 * that can view a MIME type and returns its icon as a bitmap, or null when none fits.
 */
package com.belrivik.myearthlink.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.belrivik.myearthlink.app.MyEarthLink;

import java.io.File;
import java.util.List;
import java.util.Objects;

public class FileUtils {

    public static String fileExtension(File file) {
        String name = file.getName();
        int extIndex = name.lastIndexOf('.');
        // Requiring extIndex > 0 skips leading-dot names: a.tar.gz gives gz, .profile gives null,
        // report. gives an empty string, and a name without a dot gives null.
        if(extIndex > 0) {
            return name.substring(extIndex + 1);
        }

        return null;
    }

    public static Bitmap getIconForMimeType(String mimeType) {
        if(!TextUtils.isEmpty(mimeType)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setType(mimeType);

            // requireNonNull sits outside the try, so a null app context throws
            // NullPointerException to the caller.
            PackageManager packageManager = Objects.requireNonNull(MyEarthLink.Companion.getAppContext()).getPackageManager();
            if(packageManager != null) {
                try {
                    List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
                    if(!resolveInfoList.isEmpty()) {
                        // Takes the first matching activity in the order the package manager
                        // returns them; icons that are not BitmapDrawable, such as vector or
                        // adaptive icons, give null.
                        Drawable icon = resolveInfoList.get(0).loadIcon(packageManager);
                        if(icon instanceof BitmapDrawable) {
                            return ((BitmapDrawable) icon).getBitmap();
                        }
                    }
                } catch (Exception e) {}
            }
        }
        return null;
    }
}
