/*
 * Looks up one message by UID in a folder the caller has already opened, and loads its envelope,
 * flags, MIME structure, size, UID and internal date in one batch. It then walks the part metadata
 * and preloads the bodies of text parts and of image parts that carry a Content-ID, keyed by part
 * id. A closed folder always stops the work with an exception. Other failures while parsing or
 * reading parts are logged, and the function still returns whatever it collected. The caller owns
 * the folder and must keep it open across the call.
 */
package com.belrivik.myearthlink.presentation.mail.core

import android.util.Log
import jakarta.mail.FetchProfile
import jakarta.mail.Folder
import jakarta.mail.FolderClosedException
import jakarta.mail.Message
import jakarta.mail.MessageRemovedException
import jakarta.mail.UIDFolder
import jakarta.mail.internet.MimeMessage
import org.eclipse.angus.mail.imap.IMAPFolder

/**
 * Fetches a message's envelope and MIME structure, together with the bodies of its
 * text and inline image parts, keyed by part id.
 *
 * Does NOT close the folder.
 */
internal suspend fun fetchMessageForDisplayPair(
    folder: Folder,
    uid: Long,
    manager: ImapSessionManager,
): Pair<ImapSessionManager.FetchedMessage?, Map<String, ByteArray>> {
    val ufolder = folder as UIDFolder
    // An unknown UID returns a null message and an empty map instead of throwing, unlike the other
    // byte fetchers.
    val message = ufolder.getMessageByUID(uid) ?: return Pair(null, emptyMap())

    // Fetch envelope info
    val fp = FetchProfile()
    fp.add(FetchProfile.Item.ENVELOPE)
    fp.add(FetchProfile.Item.FLAGS)
    fp.add(FetchProfile.Item.CONTENT_INFO)
    fp.add(FetchProfile.Item.SIZE)
    fp.add(UIDFolder.FetchProfileItem.UID)
    fp.add(IMAPFolder.FetchProfileItem.INTERNALDATE)
    // A single fetch round trip fills the cached values, so reading flags, dates and size below
    // does not issue further commands.
    folder.fetch(arrayOf<Message>(message), fp)

    // Parse MIME structure (metadata only — no body bytes yet)
    val partMetadataList = mutableListOf<ImapSessionManager.PartMetadata>()
    try {
        ImapSessionManager.extractParts(message, "", partMetadataList)
    } catch (e: Exception) {
        // Losing the folder or the message is rethrown so the caller can react. Any other parse
        // error leaves the part list partial or empty.
        if (e is FolderClosedException || e is MessageRemovedException) throw e
        Log.e("ImapSessionManager", "fetchMessageForDisplay: extractParts failed uid=$uid", e)
    }

    // Pre-fetch text and inline image bodies within this folder session
    val preloadedParts = mutableMapOf<String, ByteArray>()
    val mimeMessage = message as? MimeMessage
    if (mimeMessage != null) {
        for (meta in partMetadataList) {
            // Preloading stops once the folder has closed, and parts already read stay in the map.
            if (!folder.isOpen) break

            val contentType = meta.mimeType.lowercase()
            val isText = contentType.startsWith("text/")
            // Example: "IMAGE/JPEG" with contentId "<logo>" is preloaded after lowercasing, while
            // an image with a null or empty contentId is skipped.
            val isInlineImage = contentType.startsWith("image/") && !meta.contentId.isNullOrEmpty()
            if (!isText && !isInlineImage) continue

            try {
                // A null result means the path matched no part, and that id is left out of the
                // map.
                val bytes = manager.extractPartByPath(mimeMessage, meta.partId)
                if (bytes != null) {
                    preloadedParts[meta.partId] = bytes
                }
            } catch (e: Exception) {
                // Here only FolderClosedException aborts. A removed message is logged like any
                // other part failure.
                if (e is FolderClosedException) throw e
                Log.w("ImapSessionManager", "fetchMessageForDisplay: part ${meta.partId} fetch failed: ${e.message}")
            }
        }
    }

    // If the UID cannot be read back, the requested UID is used.
    val msgUid = try { ufolder.getUID(message) } catch (e: Exception) { uid }
    val msgFlags = MailFlag.fromJakartaFlags(message.flags)
    // Falls back to the sent date when no received date is available.
    val msgReceivedDate = message.receivedDate ?: message.sentDate

    val fetched = ImapSessionManager.FetchedMessage(
        uid = msgUid,
        flags = msgFlags,
        internalDate = msgReceivedDate,
        size = message.size,
        headers = emptyMap(), // No full raw bytes on demand-fetch
        from = try { MailAddress.fromInternetAddresses(message.from) } catch (e: Exception) { null },
        to = try { MailAddress.fromInternetAddresses(message.getRecipients(Message.RecipientType.TO)) } catch (e: Exception) { null },
        cc = try { MailAddress.fromInternetAddresses(message.getRecipients(Message.RecipientType.CC)) } catch (e: Exception) { null },
        bcc = try { MailAddress.fromInternetAddresses(message.getRecipients(Message.RecipientType.BCC)) } catch (e: Exception) { null },
        replyTo = try { MailAddress.fromInternetAddresses(message.replyTo) } catch (e: Exception) { null },
        subject = try { message.subject } catch (e: Exception) { null },
        parts = partMetadataList
    )

    // Return without closing the folder
    return Pair(fetched, preloadedParts)
}
