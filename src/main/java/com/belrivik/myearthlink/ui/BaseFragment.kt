/*
 * Forwards toolbar, drawer and edit-button changes from a fragment to its hosting activity, as a
 * shared base for screen fragments. Action-bar helpers cast the current activity to MainActivity
 * on every call. Drawer and edit-button helpers go through mListener, which is captured in
 * onAttach and cleared in onDetach. Every helper does nothing when its target is missing.
 * onFragmentActivated resets the shared chrome, records the fragment as current and registers it
 * as the drawer listener, so drawer open and close events then toggle mShowOptionsMenu.
 */
package com.belrivik.myearthlink.ui

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.presentation.main.MainActivity

abstract class BaseFragment : Fragment(), DrawerLayout.DrawerListener {
    /**
     * Holds the host activity only when it implements OnDrawerManipulationListener; while this is
     * null, every drawer and edit-button helper below silently does nothing.
     */
    @JvmField
    protected var mListener: OnDrawerManipulationListener? = null
    /**
     * Starts true, is set false by onDrawerOpened and back to true by onDrawerClosed, so
     * subclasses can tell whether the drawer is covering the screen.
     */
    @JvmField
    protected var mShowOptionsMenu = true
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast yields null instead of throwing when the host does not implement the
        // listener interface.
        mListener = activity as? OnDrawerManipulationListener
    }

    override fun onDetach() {
        super.onDetach()
        // Cleared so helpers stop reaching an activity the fragment no longer belongs to.
        mListener = null
    }

    /**
     * Puts the shared chrome back to a blank state each time a fragment becomes active:
     * edit-button listeners are removed and the edit buttons, centre switch and select-all group
     * are hidden. An override should call super before turning on its own controls, because this
     * call hides and unhooks them.
     */
    open fun onFragmentActivated() {
        // Static, so there is one record shared by every BaseFragment, holding the most recently
        // activated one.
        sCurrentFragment = this
        // Only after this does the drawer's open and close reach onDrawerOpened and onDrawerClosed
        // below.
        setDrawerListener(this)
        setRightEditButtonClickListener(null)
        setCenterEditButtonClickListener(null)
        setRightEditImageButtonVisible(false)
        setRightEditTextButtonVisible(false)
        setCenterEditTextButtonVisible(false)
        setCenterSwitchVisible(false, false)
        setActionBarSelectAllGroupVisible(false)
        // The app-wide current activity can be null, for example between activities, and then the
        // keyboard step is skipped.
        var currentActivity = MyEarthLink.currentActivity
        if (currentActivity != null) {
            UIUtils.hideKeyboard(currentActivity!!)
        }
    }

    /**
     * Unlike activation, this only hides the keyboard; sCurrentFragment and the drawer listener
     * keep their values.
     */
    open fun onFragmentDisactivated() {
        // hide the keyboard
        var currentActivity = MyEarthLink.currentActivity
        if (currentActivity != null) {
            UIUtils.hideKeyboard(currentActivity!!)
        }
    }

    /**
     * Each action-bar helper repeats this pattern: it looks up the activity on every call and
     * casts it to MainActivity. A detached fragment (activity null) or a different host type makes
     * the call a no-op rather than an error.
     */
    protected fun setActionBarSmallSpinnerActive(active: Boolean) {
        var activity = activity as? MainActivity

        if (activity != null) {
            activity!!.setActionBarSmallSpinnerActive(active)
        }
    }

    protected fun setActionBarTitle(newTitle: CharSequence?) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarTitle(newTitle)
        }
    }




    protected fun setActionBarTitleVisible(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarTitleVisible(visible)
        }
    }

    protected fun setActionBarWebViewTitle(newTitle: CharSequence?) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarWebViewTitle(newTitle)
        }
    }

    protected fun setActionBarWebViewTitleVisible(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarWebViewTitleVisible(visible)
        }
    }

    protected fun setActionBarBackBtnClr(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarBackBtnClr(visible)
        }
    }

    protected fun setActionBarNextBtnClr(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarNextBtnClr(visible)
        }
    }



    protected fun setActionBarBackFeedBtnClr(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarBackFeedBtnClr(visible)
        }
    }

    protected fun setActionBarNextFeedBtnClr(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarNextFeedBtnClr(visible)
        }
    }

    protected fun setActionBarBtnVisible(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarBtnVisible(visible)
        }
    }

    protected fun setActionBarFeedBtnVisible(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarFeedBtnVisible(visible)
        }
    }

    protected fun setActionBarDropDownAdapter(adapter: ELSpinnerAdapter?) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarDropDownAdapter(adapter)
        }
    }

    protected fun setActionBarDropDownVisible(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarDropDownVisible(visible)
        }
    }

    /**
     * Public, unlike the other helpers, so callers outside subclasses can also enable or disable
     * the drop-down.
     */
    fun setActionBarDropDownEnabled(enabled: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarDropDownEnabled(enabled)
        }
    }

    protected fun setActionBarHamburgerVisible(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarHamburgerVisible(visible)
        }
    }

    protected fun setActionBarSelectAllGroupVisible(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarSelectAllGroupVisible(visible)
        }
    }

    protected fun setToolbarVisibility(visible: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setToolbarVisible(visible)
        }
    }

    protected fun setActionBarSelectAllCheckboxChecked(checked: Boolean) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarSelectAllCheckboxChecked(checked)
        }
    }

    protected fun setActionBarSelectAllCheckboxListener(listener: View.OnClickListener?) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarSelectAllCheckboxListener(listener)
        }
    }

    protected fun setActionBarBackBtnListener(listener: View.OnClickListener?) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarBackBtnListener(listener)
        }
    }

    protected fun setActionBarNextBtnListener(listener: View.OnClickListener?) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarNextBtnListener(listener)
        }
    }

    protected fun setActionBarBackFeedBtnListener(listener: View.OnClickListener?) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarBackFeedBtnListener(listener)
        }
    }

    protected fun setActionBarNextFeedBtnListener(listener: View.OnClickListener?) {
        var activity = activity as? MainActivity
        if (activity != null) {
            activity!!.setActionBarNextFeedBtnListener(listener)
        }
    }

    /**
     * The drawer helpers go through mListener rather than a MainActivity cast, so they work with
     * any host implementing the interface, but only between onAttach and onDetach.
     */
    protected fun setDrawerListAdapter(adapter: DrawerListAdapter<*>?) {
        if (mListener != null) {
            mListener!!.onSetDrawerListAdapter(adapter)
        }
    }

    protected fun setDrawerListClickListener(listener: AdapterView.OnItemClickListener?) {
        if (mListener != null) {
            mListener!!.onSetDrawerListClickListener(listener)
        }
    }

    protected fun setDrawerListLongClickListener(listener: AdapterView.OnItemLongClickListener?) {
        if (mListener != null) {
            mListener!!.onSetDrawerListLongClickListener(listener)
        }
    }

    protected fun setDrawerListener(listener: DrawerLayout.DrawerListener?) {
        if (mListener != null) {
            mListener!!.onSetDrawerListener(listener)
        }
    }

    protected fun openDrawer() {
        if (mListener != null) {
            mListener!!.onOpenDrawer()
        }
    }

    protected fun closeDrawers() {
        if (mListener != null) {
            mListener!!.onCloseDrawers()
        }
    }

    /**
     * Reports false when there is no listener, so a detached fragment and a closed drawer give the
     * same answer.
     */
    protected val isDrawerOpen: Boolean
        protected get() = if (mListener != null) {
            mListener!!.onIsDrawerOpen()
        } else false

    protected fun setCenterEditButtonClickListener(listener: View.OnClickListener?) {
        if (mListener != null) {
            mListener!!.onSetCenterEditButtonClickListener(listener)
        }
    }

    protected fun setRightEditButtonClickListener(listener: View.OnClickListener?) {
        if (mListener != null) {
            mListener!!.onSetRightEditButtonClickListener(listener)
        }
    }

    protected fun setCenterSwitchCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        if (mListener != null) {
            mListener!!.onSetCenterSwitchCheckedChangeListener(listener)
        }
    }

    protected fun setDrawerHeaderTitle(title: CharSequence?) {
        if (mListener != null) {
            mListener!!.onSetDrawerHeaderTitle(title)
        }
    }

    protected fun setCenterEditTextButtonVisible(visible: Boolean) {
        if (mListener != null) {
            mListener!!.onSetCenterEditTextButtonVisible(visible)
        }
    }

    protected fun setRightEditTextButtonVisible(visible: Boolean) {
        if (mListener != null) {
            mListener!!.onSetRightEditTextButtonVisible(visible)
        }
    }

    protected fun setRightEditImageButtonVisible(visible: Boolean) {
        if (mListener != null) {
            mListener!!.onSetRightEditImageButtonVisible(visible)
        }
    }

    /**
     * Overload that also passes ic to the host; the one-argument form is the one
     * onFragmentActivated uses to hide the button.
     */
    protected fun setRightEditImageButtonVisible(visible: Boolean, ic: Int) {
        if (mListener != null) {
            mListener!!.onSetRightEditImageButtonVisible(visible, ic)
        }
    }

    protected fun setCenterSwitchVisible(visible: Boolean, state: Boolean) {
        if (mListener != null) {
            mListener!!.onSetCenterSwitchVisible(visible, state)
        }
    }

    protected fun setDrawerProgressSpinnerVisible(visible: Boolean) {
        if (mListener != null) {
            mListener!!.onSetDrawerProgressSpinnerVisible(visible)
        }
    }

    /*
     * implementation of DrawerListener interface
     */
    override fun onDrawerSlide(drawerView: View, slideOffset: Float) {}
    /**
     * Lowers the options-menu flag while the drawer is open.
     */
    override fun onDrawerOpened(drawerView: View) {
        mShowOptionsMenu = false
    }

    override fun onDrawerClosed(drawerView: View) {
        mShowOptionsMenu = true
    }

    override fun onDrawerStateChanged(newState: Int) {}
    /**
     * Returns true unless a subclass overrides it.
     */
    open fun canDestroyFragment(): Boolean {
        return true
    }

    companion object {
        /**
         * Written only by onFragmentActivated; nothing in this class resets it.
         */
        @JvmField
        protected var sCurrentFragment: BaseFragment? = null
    }
}
