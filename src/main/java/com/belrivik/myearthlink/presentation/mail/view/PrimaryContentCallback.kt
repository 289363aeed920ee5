/*
 * Re-filters and redraws the fragment's message list and asks MessageManager to refresh it once an
 * operation ends, whether it succeeded or failed.
 */
package com.belrivik.myearthlink.presentation.mail.view

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager

internal class PrimaryContentCallback(
    private val fragment: MailFragment
) : OperationCallback {
    override fun succeeded() {
        // The adapter steps are skipped while the fragment has no adapter.
        fragment.mMessageListAdapter?.reapplyFilter()
        fragment.mMessageListAdapter?.notifyDataSetChanged()
        MessageManager.singleton().refreshMessageList(false, false, null)
    }
    /**
     * The exception is not reported here; failure takes the same path as success.
     */
    override fun failed(e: ELMailException) {
        fragment.mMessageListAdapter?.reapplyFilter()
        fragment.mMessageListAdapter?.notifyDataSetChanged()
        MessageManager.singleton().refreshMessageList(false, false, null)
    }
}
