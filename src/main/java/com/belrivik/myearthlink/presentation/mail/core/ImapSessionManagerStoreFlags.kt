package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Folder
import jakarta.mail.UIDFolder

/**
 * Apply [MailFlag] changes to a batch of messages.
 *
 * Jakarta's [Folder.setFlags] takes a boolean on/off; store kind 1 maps to
 * off, everything else to on.
 */
internal fun storeFlagsInFolder(
    folder: Folder,
    uids: LongArray,
    mailFlags: Int,
    storeFlagKind: Int,
) {
    // UIDs with no matching message are dropped, so flags change only on messages still present.
    val messages = (folder as UIDFolder).getMessagesByUID(uids).filterNotNull().toTypedArray()
    val flags = MailFlag.toJakartaFlags(mailFlags)
    // Any kind other than 1, including 0, sets the flags.
    folder.setFlags(messages, flags, storeFlagKind != 1)
}
