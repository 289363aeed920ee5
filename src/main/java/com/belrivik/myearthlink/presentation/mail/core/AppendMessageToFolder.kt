package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Folder
import jakarta.mail.Message
import jakarta.mail.Session
import jakarta.mail.internet.MimeMessage
import org.eclipse.angus.mail.imap.IMAPFolder
import java.io.ByteArrayInputStream
import java.util.Properties

/**
 * Appends a raw message to a [Folder], creating the folder first if it does not exist.
 *
 * Flags are set on the local message object before the append occurs.
 *
 * @param folder The destination folder.
 * @param messageData Raw bytes of the RFC822 message.
 * @param flagBitmask Flags to apply (e.g., Seen).
 */
suspend fun appendMessageToFolder(
    folder: Folder,
    messageData: ByteArray,
    flagBitmask: Int,
    manager: ImapSessionManager,
    callback: OperationCallback
) {
    if (!folder.exists()) {
        folder.create(Folder.HOLDS_MESSAGES)
    }

    // An empty-property session is only used to parse the raw bytes into a MimeMessage; it never
    // connects.
    val session = Session.getInstance(Properties())
    val message = MimeMessage(session, ByteArrayInputStream(messageData)).apply {
        // Flags are set on the local MimeMessage object before appending
        setFlags(MailFlag.toJakartaFlags(flagBitmask), true)
    }

    if (folder is IMAPFolder) {
        // The returned array or its entries can be null when the server reports no UID, so success
        // is then posted without one.
        val appendedMessages = folder.appendUIDMessages(arrayOf<Message>(message))
        val uid = appendedMessages?.firstOrNull()?.uid
        if (uid != null) {
            manager.postSuccessWithUid(callback, uid)
        } else {
            manager.postSuccess(callback)
        }
    } else {
        // Folders other than IMAP folders give no UID back, so only plain success is posted.
        folder.appendMessages(arrayOf<Message>(message))
        manager.postSuccess(callback)
    }
}
