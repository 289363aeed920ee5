/*
 * Looks up the message that holds a cached part by its UID and extracts that part's bytes by its
 * part path. It returns null when the UID has no matching MIME message.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.models.Message
import jakarta.mail.Folder
import jakarta.mail.UIDFolder
import jakarta.mail.internet.MimeMessage

internal suspend fun MailBackgroundSyncManager.fetchAndCachePartData(folder: Folder, part: Message.ELMailPartInfo): ByteArray? {
        // The cast throws ClassCastException if the folder does not support UIDs.
        val uidFolder = folder as UIDFolder
        val message = uidFolder.getMessageByUID(part.mUid) as? MimeMessage ?: return null

        return MailBackgroundSyncManager.extractPartByPath(message, part.mPartId)
    }
