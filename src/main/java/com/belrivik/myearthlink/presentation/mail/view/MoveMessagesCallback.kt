/*
 * OperationCallback for a MailFragment; on success it re-filters the fragment's message list
 * adapter and redraws it, if an adapter exists.
 */
package com.belrivik.myearthlink.presentation.mail.view

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

internal class MoveMessagesCallback(private val fragment: MailFragment) : OperationCallback {

    override fun succeeded() {
        // Re-apply filter
        fragment.mMessageListAdapter?.reapplyFilter()
        // Runs after the re-filter so the redraw shows the filtered list.
        fragment.mMessageListAdapter?.notifyDataSetChanged()
    }

    override fun failed(e: ELMailException) {
    }
}
