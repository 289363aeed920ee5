package com.belrivik.myearthlink.presentation.mail.core

import android.util.Log
import jakarta.mail.Flags
import jakarta.mail.Folder
import jakarta.mail.MessageRemovedException
import jakarta.mail.UIDFolder
import java.io.Serializable

/**
 * Move one batch of messages into [targetFolder].
 *
 * Resolve the destination, copy the selected messages into it, mark the
 * originals deleted and expunge.
 */
internal fun moveMessagesInFolder(
    folder: Folder,
    targetFolder: String,
    uids: LongArray,
    manager: ImapSessionManager,
): Serializable {
    val dest = folder.getStore().getFolder(targetFolder)
    // UIDs with no matching message are dropped, so the copy and the delete act only on messages
    // still present.
    val messages = (folder as UIDFolder).getMessagesByUID(uids).filterNotNull().toTypedArray()
    // Created before the copy, since copying into a folder that does not exist fails.
    if (!dest.exists()) dest.create(Folder.HOLDS_MESSAGES)
    folder.copyMessages(messages, dest)
    // The originals may already be gone server-side (RFC 6851 MOVE). Treat
    // "messages already removed" as success — the copy succeeded.
    return try {
        folder.setFlags(messages, Flags(Flags.Flag.DELETED), true)
        folder.expunge()
    } catch (e: MessageRemovedException) {
        Log.d(
            "ImapSessionManager",
            "[${manager.instanceId}] moveMessages: source messages already removed " +
                "by server (RFC 6851 MOVE)",
        )
    }
}
