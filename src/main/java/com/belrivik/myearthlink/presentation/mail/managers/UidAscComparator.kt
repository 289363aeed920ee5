/*
 * Orders UidFlagInfo entries by uid, lowest first.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import java.util.Comparator

/** Sorts by [UidFlagInfo.uid] ascending. */
internal class UidAscComparator : Comparator<ImapSessionManager.UidFlagInfo> {
    /**
     * Uses the uid's own compareTo, so uids 3 and 7 sort as 3, then 7.
     */
    override fun compare(a: ImapSessionManager.UidFlagInfo, b: ImapSessionManager.UidFlagInfo) = a.uid.compareTo(b.uid)
}
