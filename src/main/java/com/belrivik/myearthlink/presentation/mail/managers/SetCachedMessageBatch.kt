/*
 * Gives the adapter a fresh copy of the batch; does nothing without an adapter.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.models.MessageListItemData

internal fun MessageManager.setCachedMessageBatch(currentBatch: List<MessageListItemData>) {
    mMessageListAdapter?.setItems(ArrayList(currentBatch))
}
