/*
 * Wraps each message of a batch in a list item and appends them all to the message list adapter in
 * one call.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.models.Message

internal fun MessageManager.appendMessageBatch(messageBatch: List<Message>) {
    val adapter = mMessageListAdapter
    if (adapter != null) {
        val items = ArrayList<MessageManager.MessageListItemData>(messageBatch.size)
        for (message in messageBatch) {
            items.add(MessageManager.MessageListItemData(message))
        }
        adapter.appendItems(items)
    }
    // Cleared even when no adapter exists, so a batch always ends the first-page load.
    isLoadingFirstPage = false
}
