package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Folder
import jakarta.mail.MessagingException
import jakarta.mail.UIDFolder
import java.io.ByteArrayOutputStream

/**
 * Fetches raw RFC 822 message bytes for a single message from an open folder.
 */
internal suspend fun fetchMessageBytes(folder: Folder, uid: Long): ByteArray {
    // The cast throws ClassCastException when the folder does not support UIDs.
    val ufolder = folder as UIDFolder
    // A UID no longer present in this folder becomes a MessagingException, never an empty result.
    val message = ufolder.getMessageByUID(uid)
        ?: throw MessagingException("Message with UID $uid not found")
    return ByteArrayOutputStream().also { message.writeTo(it) }.toByteArray()
}
