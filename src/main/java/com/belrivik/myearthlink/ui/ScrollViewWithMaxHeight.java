/*
 * Measures a ScrollView whose height is capped by an optional maximum, read as an integer from the
 * view's styled attributes or set with setMaxHeight. onMeasure rewrites the parent's height spec
 * into an AT_MOST spec no taller than the cap, records that height in the layout params, and
 * always finishes with the parent ScrollView measurement.
 */
package com.belrivik.myearthlink.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.belrivik.myearthlink.R;

/**
 * Custom ScrollView object that includes the ability to set a maximum height for the ScrollView
 */
public class ScrollViewWithMaxHeight extends ScrollView {

    /**
     * Sentinel -1 meaning no cap; it is the field's default and the fallback when the attribute is
     * absent.
     */
    public static int WITHOUT_MAX_HEIGHT_VALUE = -1;

    private int maxHeight = WITHOUT_MAX_HEIGHT_VALUE;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewWithMaxHeight(Context context,
                                   AttributeSet attributeSet) {
        super(context, attributeSet);

        // Index 0 of the styleable array is read as the cap; recycle in the finally block returns
        // the TypedArray even if the read throws.
        TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ScrollViewWithMaxHeight, 0, 0);

        try {
            setMaxHeight(array.getInt(0, WITHOUT_MAX_HEIGHT_VALUE));
        } finally {
            array.recycle();
        }
    }

    public ScrollViewWithMaxHeight(Context context,
                                   AttributeSet attributeSet,
                                   int defStyle) {
        super(context, attributeSet, defStyle);

        TypedArray array = context.getTheme().obtainStyledAttributes(attributeSet, R.styleable.ScrollViewWithMaxHeight, 0, 0);

        try {
            setMaxHeight(array.getInt(0, WITHOUT_MAX_HEIGHT_VALUE));
        } finally {
            array.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // An unspecified height offers no size: without a cap the parent's spec is kept (the
            // finally block measures with it), and with one the cap is the limit.
            boolean unspecified = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED;
            if (unspecified && maxHeight == WITHOUT_MAX_HEIGHT_VALUE) return;

            // Example: a cap of 500 with an exact 800 spec yields AT_MOST 500; an AT_MOST 300 spec
            // stays 300 since it is already under the cap; an unspecified spec takes the cap
            // itself.
            if ((maxHeight != WITHOUT_MAX_HEIGHT_VALUE) && (unspecified || heightSize > maxHeight))
                heightSize = maxHeight;

            heightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);

            ViewGroup.LayoutParams params = getLayoutParams();
            // The layout params height is overwritten with the same value on every measure pass;
            // if anything in this block throws, the catch ignores it and the finally measures with
            // whichever spec was built so far.
            params.height = heightSize;

        } catch (Exception ex) {
        // Do nothing
        } finally {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setMaxHeight(int maxHeight){
        this.maxHeight = maxHeight;
    }

}
