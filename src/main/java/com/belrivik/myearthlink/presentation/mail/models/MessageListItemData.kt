package com.belrivik.myearthlink.presentation.mail.models

import android.text.TextUtils
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.presentation.mail.core.MailAddress
import com.belrivik.myearthlink.presentation.mail.core.MailFlag
import com.belrivik.myearthlink.presentation.mail.helpers.AddressDisplay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * One row of the message list: wraps a [Message] and gives the texts, icons and filter tests the
 * list shows. Two rows are equal when they hold the same message (same uid in the same folder),
 * so a new wrapper can be used to find or remove a row.
 */
open class MessageListItemData(val message: Message) {

    val isSeen: Boolean
        get() = (message.mFlags and MailFlag.MessageFlagSeen) != 0

    val isFlagged: Boolean
        get() = (message.mFlags and MailFlag.MessageFlagFlagged) != 0

    val displayFrom: String
        get() = message.getDisplayFrom()

    /**
     * Short names of the To recipients, comma separated; null when there is none.
     */
    val displayTo: String?
        get() {
            val addresses = MailAddress.addressesWithRFC822String(message.mTo)
            return if (addresses.isEmpty()) null else AddressDisplay.shortDisplayStringForAddresses(addresses)
        }

    /**
     * An empty subject shows as "(No Subject)".
     */
    val subject: String?
        get() = if (TextUtils.isEmpty(message.mSubject)) {
            MyEarthLink.appContext.getString(R.string.empty_subject)
        } else {
            message.mSubject
        }

    /**
     * The time for a message of today, the month and day for one of this year, else the full date.
     */
    val displayDate: String
        get() {
            val date = Date(message.mTimestamp)
            val now = Calendar.getInstance()
            val then = Calendar.getInstance().apply { time = date }
            val pattern = when {
                now.get(Calendar.YEAR) != then.get(Calendar.YEAR) -> "M/d/yy"
                now.get(Calendar.DAY_OF_YEAR) != then.get(Calendar.DAY_OF_YEAR) -> "MMM d"
                else -> "h:mm a"
            }
            return SimpleDateFormat(pattern, Locale.US).format(date)
        }

    val flaggedIcon: Int
        get() = R.drawable.slider_flag_icon

    val attachmentIcon: Int
        get() = R.drawable.emailattachmenticon

    /**
     * The low 16 bits of [filter] are flags the message must have, the high 16 bits flags it must
     * not have. Bit 0x200 stands for "has attachments".
     */
    fun satisfiesFlagFilter(filter: Int): Boolean {
        var flags = message.mFlags and 0xFFFF
        if (message.attachCount > 0) flags = flags or ATTACHMENTS_FILTER_BIT
        val required = filter and 0xFFFF
        val excluded = (filter ushr 16) and 0xFFFF
        return (flags and required) == required && (flags and excluded) == 0
    }

    /**
     * True when the sender, recipients or subject contain [text], ignoring case.
     */
    fun satisfiesTextFilter(text: String): Boolean {
        return listOf(message.mFrom, message.mTo, message.mCC, message.mSubject).any {
            it != null && it.contains(text, ignoreCase = true)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MessageListItemData) return false
        return message.mUid == other.message.mUid && message.mFolderId == other.message.mFolderId
    }

    override fun hashCode(): Int = message.mUid.hashCode()

    companion object {
        private const val ATTACHMENTS_FILTER_BIT = 0x200
    }
}
