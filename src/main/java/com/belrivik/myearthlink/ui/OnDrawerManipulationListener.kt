package com.belrivik.myearthlink.ui

import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import androidx.drawerlayout.widget.DrawerLayout

/**
 * Implemented by the activity that hosts the drawer and the shared toolbar buttons, so that the
 * fragments it shows (see BaseFragment) can fill the drawer and drive those controls.
 */
interface OnDrawerManipulationListener {
    fun onSetDrawerListAdapter(adapter: DrawerListAdapter<*>?)
    fun onSetDrawerListClickListener(listener: AdapterView.OnItemClickListener?)
    fun onSetDrawerListLongClickListener(listener: AdapterView.OnItemLongClickListener?)
    fun onSetDrawerListener(listener: DrawerLayout.DrawerListener?)
    fun onSetDrawerHeaderTitle(title: CharSequence?)
    fun onSetCenterEditTextButtonVisible(visible: Boolean)
    fun onSetRightEditTextButtonVisible(visible: Boolean)
    fun onSetRightEditImageButtonVisible(visible: Boolean)
    fun onSetCenterSwitchVisible(visible: Boolean, state: Boolean)
    fun onSetRightEditImageButtonVisible(visible: Boolean, ic: Int)
    fun onSetCenterEditButtonClickListener(listener: View.OnClickListener?)
    fun onSetRightEditButtonClickListener(listener: View.OnClickListener?)
    fun onSetCenterSwitchCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?)
    fun onSetDrawerProgressSpinnerVisible(visible: Boolean)
    fun onOpenDrawer()
    fun onCloseDrawers()
    fun onIsDrawerOpen(): Boolean
}
