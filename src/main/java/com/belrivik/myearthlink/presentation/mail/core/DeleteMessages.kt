/*
 * Marks the messages for the given UIDs as deleted, then expunges the folder and returns the
 * messages it removed.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Flags
import jakarta.mail.Folder
import jakarta.mail.Message
import jakarta.mail.UIDFolder

suspend fun deleteMessagesOnServer(folder: Folder, uids: LongArray): Array<Message> {
    val messagesToDelete = (folder as UIDFolder).getMessagesByUID(uids).filterNotNull().toTypedArray()
    folder.setFlags(messagesToDelete, Flags(Flags.Flag.DELETED), true)
    // Expunge removes every message flagged DELETED in this folder, including any flagged before
    // this call.
    return folder.expunge()
}
