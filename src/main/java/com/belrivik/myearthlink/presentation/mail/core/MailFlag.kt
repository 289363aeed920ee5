package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Flags

/**
 * Bitmask message flag constants and conversions to and from JakartaMail [Flags].
 */
object MailFlag {
    const val MessageFlagNone: Int = 0
    const val MessageFlagSeen: Int = 1 shl 0  // \Seen
    const val MessageFlagAnswered: Int = 1 shl 1  // \Answered
    const val MessageFlagFlagged: Int = 1 shl 2  // \Flagged (starred)
    const val MessageFlagDeleted: Int = 1 shl 3  // \Deleted
    const val MessageFlagDraft: Int = 1 shl 4  // \Draft
    const val MessageFlagMDNSent: Int = 1 shl 5  // $MDNSent
    const val MessageFlagForwarded: Int = 1 shl 6  // $Forwarded

    // Kind constants - control how flags are applied
    const val KindAdd: Int = 0
    const val KindRemove: Int = 1
    const val KindSet: Int = 2

    // StoreFlagsRequest kind constants - control how flags are applied
    const val StoreFlagsRequestKindAdd: Int = 0   // Add flags to existing
    /**
     * These share values with KindAdd, KindRemove and KindSet, so the two sets are
     * interchangeable.
     */
    const val StoreFlagsRequestKindRemove: Int = 1  // Remove flags from existing
    const val StoreFlagsRequestKindSet: Int = 2    // Set flags (replace all)

    /**
     * These bits (7, 8 and 16–19) are local states with no JakartaMail flag. Bits 9–15 are unused
     * here.
     */
    const val MessageFlagSubmitPending: Int = 1 shl 7  // 128
    const val MessageFlagSubmitted: Int = 1 shl 8  // 256
    const val MessageFlagSending: Int = 1 shl 17  // 131072
    const val MessageFlagSendFailed: Int = 1 shl 19  // 524288
    const val MessageFlagSendRejected: Int = 1 shl 18  // 262144
    const val MessageFlagSaved: Int = 1 shl 16  // 65536

    /**
     * Converts a bitmask of MessageFlag bits to a JakartaMail [Flags] object.
     */
    @JvmStatic
    fun toJakartaFlags(flagBitmask: Int): Flags {
        val flags = Flags()
        if (flagBitmask and MessageFlagSeen != 0) flags.add(Flags.Flag.SEEN)
        if (flagBitmask and MessageFlagAnswered != 0) flags.add(Flags.Flag.ANSWERED)
        if (flagBitmask and MessageFlagFlagged != 0) flags.add(Flags.Flag.FLAGGED)
        if (flagBitmask and MessageFlagDeleted != 0) flags.add(Flags.Flag.DELETED)
        if (flagBitmask and MessageFlagDraft != 0) flags.add(Flags.Flag.DRAFT)

        // User flags ($MDNSent, $Forwarded)
        if (flagBitmask and MessageFlagMDNSent != 0) flags.add("\$MDNSent")
        if (flagBitmask and MessageFlagForwarded != 0) flags.add("\$Forwarded")

        // Only bits 0–6 are carried over. For example, 129 (Seen + SubmitPending) yields only
        // SEEN, so a round trip gives back 1.
        return flags
    }

    /**
     * Converts a JakartaMail [Flags] object to a bitmask of MessageFlag bits.
     */
    @JvmStatic
    fun fromJakartaFlags(flags: Flags): Int {
        // The result can only hold bits 0–6. For example, SEEN plus "$Forwarded" gives 1 + 64 =
        // 65.
        var result = MessageFlagNone
        if (flags.contains(Flags.Flag.SEEN)) result = result or MessageFlagSeen
        if (flags.contains(Flags.Flag.ANSWERED)) result = result or MessageFlagAnswered
        if (flags.contains(Flags.Flag.FLAGGED)) result = result or MessageFlagFlagged
        if (flags.contains(Flags.Flag.DELETED)) result = result or MessageFlagDeleted
        if (flags.contains(Flags.Flag.DRAFT)) result = result or MessageFlagDraft

        // User flags
        for (flag in flags.userFlags) {
            // Any other user flag is ignored and sets no bit.
            when (flag) {
                "\$MDNSent" -> result = result or MessageFlagMDNSent
                "\$Forwarded" -> result = result or MessageFlagForwarded
            }
        }

        return result
    }
}
