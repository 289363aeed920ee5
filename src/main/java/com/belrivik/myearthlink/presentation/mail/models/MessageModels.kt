package com.belrivik.myearthlink.presentation.mail.models

import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException

/**
 * Small types shared by the message manager and the message list adapters.
 */
object MessageModels {

    /**
     * A mail failure raised by the app itself rather than by the mail server.
     */
    class MailException(message: String, errorCode: Int) : ELMailException(message, errorCode)

    /**
     * Orders list rows the way the cache query does for the sort chosen in the preferences:
     * 0 oldest first, 1 newest first, 2 smallest first, 3 largest first; any other value newest
     * first.
     */
    class MessageListSortComparator : Comparator<MessageListItemData> {
        private val mSortOrder = PrefsManager.getCurrentSelectedSortMail()

        override fun compare(lhs: MessageListItemData, rhs: MessageListItemData): Int {
            val l = lhs.message
            val r = rhs.message
            return when (mSortOrder) {
                0 -> l.mTimestamp.compareTo(r.mTimestamp)
                2 -> l.mSize.compareTo(r.mSize)
                3 -> r.mSize.compareTo(l.mSize)
                else -> r.mTimestamp.compareTo(l.mTimestamp)
            }
        }
    }

    /**
     * Orders list rows by message uid, highest first when [reverse] is set.
     */
    class MessageListUIDComparator(private val reverse: Boolean) : Comparator<MessageListItemData> {
        override fun compare(lhs: MessageListItemData, rhs: MessageListItemData): Int {
            val result = lhs.message.mUid.compareTo(rhs.message.mUid)
            return if (reverse) -result else result
        }
    }

    /**
     * A mail operation that was started and can still be cancelled.
     */
    interface Operation
}
