/*
 * Reacts to a sent outbox message by toasting its subject, warning when the Sent copy could not
 * fit, refreshing the list if the outbox is shown, and recounting the outbox from the database.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.widget.Toast
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.ui.UIUtils

internal fun MessageManager.checkOutboxSentNotice(origMessage: Message) {
    val context = MyEarthLink.getAppContext()
    Toast.makeText(context, "Message \"${origMessage.mSubject}\" sent", Toast.LENGTH_SHORT).show()

    // Quota counts as full only when a total is known, e.g. 500 used of 500; a zero total skips
    // the dialog.
    if (PrefsManager.getSaveCopyToSentFolderCompose() && PrefsManager.getMailTotalQuota() > 0 && PrefsManager.getMailUsedQuota() >= PrefsManager.getMailTotalQuota()) {
        UIUtils.showDialog("myEarthLink", "Your message was sent, but we were unable to save it to the Sent folder. Please delete some messages or expand your storage.", "ok", null, null, null, null)
    }

    // A null current folder counts as not the outbox.
    if (FolderManager.singleton().getCurrentFolderData()?.isOutbox == true) {
        refreshMessageList(false, false, null)
    }
    FolderManager.singleton().updateCountsFromDB(FolderManager.FolderRecord.sOutbox.mFolderName)
}
