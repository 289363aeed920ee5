/*
 * Orders UidFlagInfo entries by message size, largest first.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import java.util.Comparator

/** Sorts by [UidFlagInfo.size] descending (largest first). */
internal class SizeDescComparator : Comparator<ImapSessionManager.UidFlagInfo> {
    /**
     * Swapping the arguments reverses the order: sizes 10 and 50 sort as 50, then 10.
     */
    override fun compare(a: ImapSessionManager.UidFlagInfo, b: ImapSessionManager.UidFlagInfo) = b.size.compareTo(a.size)
}
