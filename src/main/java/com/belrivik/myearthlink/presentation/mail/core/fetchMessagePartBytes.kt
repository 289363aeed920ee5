/*
 * Resolves a message by UID in an open folder and returns one MIME part's bytes through
 * manager.extractPartByPath. A missing message, a message that is not a MimeMessage, or a part
 * path that matches nothing each raise MessagingException.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Folder
import jakarta.mail.MessagingException
import jakarta.mail.UIDFolder
import jakarta.mail.internet.MimeMessage

/**
 * Fetches raw bytes for a specific MIME part by hierarchical path index.
 */
internal suspend fun fetchMessagePartBytes(
    folder: Folder,
    uid: Long,
    manager: ImapSessionManager,
    partId: String
): ByteArray {
    val ufolder = folder as UIDFolder
    val message = ufolder.getMessageByUID(uid) as? MimeMessage
        ?: throw MessagingException("Message with UID $uid not found")

    return manager.extractPartByPath(message, partId)
        ?: throw MessagingException("Part $partId not found in message $uid")
}
