package com.belrivik.myearthlink.presentation.mail.models

/**
 * One row of the message list: wraps a [Message]. Two rows are equal when they hold the same
 * message (same uid in the same folder), so a new wrapper can be used to find or remove a row.
 */
open class MessageListItemData(val message: Message) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageListItemData) return false
        return message.mUid == other.message.mUid && message.mFolderId == other.message.mFolderId
    }

    override fun hashCode(): Int = message.mUid.hashCode()
}
