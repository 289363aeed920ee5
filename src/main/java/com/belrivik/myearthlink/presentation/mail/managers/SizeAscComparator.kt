/*
 * Orders UidFlagInfo entries by message size, smallest first.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import java.util.Comparator

/** Sorts by [UidFlagInfo.size] ascending (smallest first). */
internal class SizeAscComparator : Comparator<ImapSessionManager.UidFlagInfo> {
    /**
     * Equal sizes return 0, so a stable sort such as sortedWith keeps their earlier order.
     */
    override fun compare(a: ImapSessionManager.UidFlagInfo, b: ImapSessionManager.UidFlagInfo) = a.size.compareTo(b.size)
}
