/*
 * Bitmap helpers that either resize a bitmap to exact dimensions or cut out a rectangle, returning
 * null for null input.
 */
package com.belrivik.myearthlink.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

import androidx.annotation.Nullable;

public class BitmapUtils {

    public static Bitmap getScaledBitmap(@Nullable Bitmap originalBitmap, int width, int height) {
        if(originalBitmap == null) {
            return null;
        }

        int sourceWidth = originalBitmap.getWidth();
        int sourceHeight = originalBitmap.getHeight();

        // Scale each axis independently to the requested size.
        float xScale = (float) width / sourceWidth;
        // Aspect ratio is not kept: a 200x100 source scaled to 50x50 gives an xScale of 0.25 and a
        // yScale of 0.5.
        float yScale = (float) height / sourceHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(xScale, yScale);

        // Passing false for filter skips bilinear filtering, so scaled pixels are sampled without
        // smoothing.
        return Bitmap.createBitmap(originalBitmap, 0, 0, sourceWidth, sourceHeight, matrix, false);
    }

    public static Bitmap getCroppedBitmap(@Nullable Bitmap originalBitmap, @Nullable Rect rect) {
        if(originalBitmap == null || rect == null) {
            return null;
        }

        Rect originalBounds = new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        // Crops only when the rect lies fully inside the bitmap. For a 100x100 bitmap, rect
        // (10,10,60,40) yields 50x30, while (50,50,150,150) returns the original unchanged.
        if(originalBounds.contains(rect)) {
            Bitmap newBitmap = Bitmap.createBitmap(originalBitmap, rect.left, rect.top, rect.width(), rect.height());
            if(newBitmap != null) {
                return newBitmap;
            }
        }

        return originalBitmap;
    }
}
