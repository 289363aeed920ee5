package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Spinner for the toolbar's filter dropdown, whose rows toggle filters on and off. Every pick is
 * reported to the listener, also of the row that is already selected, as a plain Spinner would
 * not. Only picks are reported: the selection a plain Spinner makes by itself when its adapter's
 * data change (row 0 while nothing is selected) is not, as it would reset the filters.
 */
public class MultiSpinner extends Spinner {

    private OnItemSelectedListener mListener;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        if (position >= 0 && mListener != null) {
            mListener.onItemSelected(this, getSelectedView(), position, getItemIdAtPosition(position));
        }
    }
}
