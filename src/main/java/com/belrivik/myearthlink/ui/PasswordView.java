package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field for a password: its input is hidden as it is typed.
 */
public class PasswordView extends EditText {

    public PasswordView(Context context) {
        super(context);
        setPasswordInput();
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPasswordInput();
    }

    private void setPasswordInput() {
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
}
