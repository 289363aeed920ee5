package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner for the toolbar's filter dropdown, whose rows toggle filters on and off: picking the
 * row that is already selected is reported to the listener again, as a plain Spinner would not.
 */
public class MultiSpinner extends Spinner {

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        boolean same = position >= 0 && position == getSelectedItemPosition();
        super.setSelection(position);
        if (same && getOnItemSelectedListener() != null) {
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position,
                    getSelectedItemId());
        }
    }
}
