package com.belrivik.myearthlink.ui;

import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * The text fitting shared by AutoResizeTextView and AutoResizeEditText: starting from the size the
 * view was given, the text size steps down until the text fits on one line, never below
 * MIN_TEXT_SIZE_SP.
 */
class AutoResizer {

    private static final float MIN_TEXT_SIZE_SP = 8f;
    private static final float STEP_PX = 1f;

    private final TextView view;
    private float maxTextSizePx;

    AutoResizer(TextView view) {
        this.view = view;
    }

    void init() {
        maxTextSizePx = view.getTextSize();
    }

    /** Text changed: start again from the full size on the next layout. */
    void reset() {
        if (maxTextSizePx > 0 && view.getTextSize() != maxTextSizePx) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSizePx);
        }
    }

    void fit() {
        int available = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        CharSequence text = view.getText();
        if (available <= 0 || text == null || text.length() == 0) {
            return;
        }
        float minPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                view.getResources().getDisplayMetrics());
        float size = view.getTextSize();
        TextPaint paint = new TextPaint(view.getPaint());
        while (size > minPx && paint.measureText(text, 0, text.length()) > available) {
            size = Math.max(minPx, size - STEP_PX);
            paint.setTextSize(size);
        }
        if (size != view.getTextSize()) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
