package com.belrivik.myearthlink.presentation.syncEarthLinkContacts.viewModel

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.ViewModel
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver

class SyncElnkContactsViewModel: ViewModel() {

    fun showSyncElnkContactsDialog() {
        UIUtils.showDialog(
            MyEarthLink.appContext.getString(R.string.contact_sync_disclaimer_title),
            MyEarthLink.appContext.getString(R.string.contact_sync_disclaimer),
            "Accept", "Deny", null, "syncElnkSetting", null
        )
    }

    fun confirmSyncElnkContactsDialog() {
        UIUtils.showDialog(
            MyEarthLink.appContext.getString(R.string.contact_sync_disclaimer_title),
            "Are you sure?  Not enabling this feature means that you will not be able to add, delete, or update your EarthLink Webmail contacts from this device.",
            "Enable this feature",
            "Yes, I\'m Sure", null, "confirmSyncElnkSetting", null
        )
    }

    /**
     * Each key must match the tag passed to UIUtils.showDialog. The lambdas hold the activity's
     * switch until the activity's onDestroy unregisters them.
     */
    fun setUpListener(syncContactsDisplaySwitch: SwitchCompat){
        DialogFragmentReceiver.registerDialogListener(
            "syncElnkSetting"
        ) { intent: Intent? ->
            val pressed = intent!!.getIntExtra("ButtonPressed", 0)
            if (pressed == DialogInterface.BUTTON_POSITIVE) {
                PrefsManager.setShouldSyncElinkContacts(true)
                PrefsManager.setElnkSyncDialogShown(1)
                // Setting isChecked here fires the activity listener with isPressed false. That
                // only rewrites the pref and does not reopen a dialog.
                syncContactsDisplaySwitch.isChecked = true
                ContactManager.singleton().refresh()
            }
            // Denying the disclaimer does not turn sync off. It opens the confirmation dialog
            // instead.
            if (pressed == DialogInterface.BUTTON_NEGATIVE) {
                confirmSyncElnkContactsDialog()
            }
        }

        DialogFragmentReceiver.registerDialogListener(
            "confirmSyncElnkSetting"
        ) { intent: Intent? ->
            val pressed = intent!!.getIntExtra("ButtonPressed", 0)
            if (pressed == DialogInterface.BUTTON_POSITIVE) {
                PrefsManager.setShouldSyncElinkContacts(true)
                PrefsManager.setElnkSyncDialogShown(1)
                syncContactsDisplaySwitch.isChecked = true
                ContactManager.singleton().refresh()
            }
            if (pressed == DialogInterface.BUTTON_NEGATIVE) {
                PrefsManager.setShouldSyncElinkContacts(false)
                PrefsManager.setElnkSyncDialogShown(1)
                syncContactsDisplaySwitch.isChecked = false
                ContactManager.singleton().reset()
            }
        }
    }
}
