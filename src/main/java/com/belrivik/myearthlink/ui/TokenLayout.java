/*
 * A plain LinearLayout subclass adding no behaviour; both constructors only pass their arguments
 * to the parent.
 */
package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TokenLayout extends LinearLayout {

    public TokenLayout(Context context) {
        super(context);
    }

    public TokenLayout(Context context, AttributeSet xmlData) {
        super(context, xmlData);
    }

}
