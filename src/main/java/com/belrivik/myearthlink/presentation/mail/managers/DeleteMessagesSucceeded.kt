/*
 * Reapplies the list adapter's filter, when an adapter exists, before telling the callback the
 * delete succeeded.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

internal fun MessageManager.deleteMessagesSucceeded(callback: OperationCallback?) {
    mMessageListAdapter?.reapplyFilter()
    callback?.succeeded()
}
