/*
 * Clips each draw to the largest circle centred in the view, so a view that is not square shows a
 * circle as wide as its shorter side, e.g. 120 by 80 pixels gives radius 40.
 */
package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image in a circle, as contact and group photos are shown.
 */
public class ELRoundedImageView extends ImageView {

    private final Path clip = new Path();

    public ELRoundedImageView(Context context) {
        super(context);
    }

    public ELRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // Saving before the clip and restoring after keeps the circular clip from staying on the
        // canvas for whatever draws after this view.
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
