/*
 * A spinner adapter that also receives the spinner's item-selection callbacks.
 */
package com.belrivik.myearthlink.ui;

import android.widget.AdapterView;
import android.widget.SpinnerAdapter;

public interface ELSpinnerAdapter extends SpinnerAdapter, AdapterView.OnItemSelectedListener {

}
