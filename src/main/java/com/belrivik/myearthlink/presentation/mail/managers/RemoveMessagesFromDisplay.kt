/*
 * Removes each given message from the list adapter, then refreshes the displayed list once at the
 * end.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.models.Message

internal fun MessageManager.removeMessagesFromDisplayImpl(messages: List<Message>) {
    for (message in messages) {
        mMessageListAdapter?.remove(MessageManager.MessageListItemData(message))
    }
    mMessageListAdapter?.notifyDataSetChanged()
}
