/*
 * Orders UidFlagInfo entries by uid, highest first.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import java.util.Comparator

/** Sorts by [UidFlagInfo.uid] descending. */
internal class UidDescComparator : Comparator<ImapSessionManager.UidFlagInfo> {
    /**
     * Swapping the arguments reverses the order: uids 3 and 7 sort as 7, then 3.
     */
    override fun compare(a: ImapSessionManager.UidFlagInfo, b: ImapSessionManager.UidFlagInfo) = b.uid.compareTo(a.uid)
}
