package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The side index of the contact list: a vertical column of index letters, which
 * ContactListActivity fills with one view per header.
 */
public class IndexLayout extends LinearLayout {

    public IndexLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public IndexLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
