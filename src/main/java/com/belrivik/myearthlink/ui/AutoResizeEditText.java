/*
 * EditText that hands its sizing to an AutoResizer: each constructor records the text size in
 * effect once the superclass has applied its attributes, every layout shrinks the text to fit one
 * line, and every text change restores the recorded size first.
 */
package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shrinks its text, down to a minimum size, so that a single line fits its width.
 */
public class AutoResizeEditText extends EditText {

    private final AutoResizer resizer = new AutoResizer(this);

    public AutoResizeEditText(Context context) {
        super(context);
        resizer.init();
    }

    public AutoResizeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        resizer.init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        resizer.fit();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The TextView constructor can call onTextChanged before this field is initialized, so it
        // may still be null here.
        if (resizer != null) {
            resizer.reset();
        }
    }
}
