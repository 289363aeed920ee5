/*
 * Turns a list of UIDs into FetchedMessage records for an open UID-capable folder. The UIDs are
 * first resolved to messages. Envelope, flags, content info, size, UID and internal date are then
 * prefetched for all of them in one batch. After that, each message's addresses, subject and part
 * metadata are read. A field that fails to read becomes null, or -1 for the UID. A closed folder
 * or an expunged message during part extraction aborts the whole call.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.FetchProfile
import jakarta.mail.Folder
import jakarta.mail.Message
import jakarta.mail.MessageRemovedException
import jakarta.mail.UIDFolder
import org.eclipse.angus.mail.imap.IMAPFolder

internal fun fetchMessagesByUidResult(
    manager: ImapSessionManager,
    uids: LongArray,
    folder: Folder,
): List<ImapSessionManager.FetchedMessage> {
    // The cast throws ClassCastException for a folder without UID support.
    val uidFolder = folder as UIDFolder
    // UIDs with no matching message come back as null entries and are dropped below, so the result
    // can be shorter than uids.
    val messages: Array<Message?> = uidFolder.getMessagesByUID(uids)

    val fp = FetchProfile().apply {
        add(FetchProfile.Item.ENVELOPE)
        add(FetchProfile.Item.FLAGS)
        add(FetchProfile.Item.CONTENT_INFO)
        add(FetchProfile.Item.SIZE)
        add(UIDFolder.FetchProfileItem.UID)
        add(IMAPFolder.FetchProfileItem.INTERNALDATE)
    }
    // One bulk fetch lets the getters below read cached data instead of making a server request
    // per message and field.
    folder.fetch(messages.filterNotNull().toTypedArray(), fp)

    val result = mutableListOf<ImapSessionManager.FetchedMessage>()
    for (msg in messages.filterNotNull()) {
        // A folder closed during the fetch aborts the whole result.
        if (!folder.isOpen) {
            throw jakarta.mail.FolderClosedException(folder, "Folder closed")
        }
        // An unreadable UID becomes -1, so callers must treat -1 as unknown rather than as a real
        // UID.
        val uid = try {
            uidFolder.getUID(msg)
        } catch (e: Exception) {
            -1L
        }
        // Each address field is read in its own try, so one malformed header nulls only that
        // field.
        val from = try {
            MailAddress.fromInternetAddresses(msg.from)
        } catch (e: Exception) {
            null
        }
        val to = try {
            MailAddress.fromInternetAddresses(msg.getRecipients(Message.RecipientType.TO))
        } catch (e: Exception) {
            null
        }
        val cc = try {
            MailAddress.fromInternetAddresses(msg.getRecipients(Message.RecipientType.CC))
        } catch (e: Exception) {
            null
        }
        val bcc = try {
            MailAddress.fromInternetAddresses(msg.getRecipients(Message.RecipientType.BCC))
        } catch (e: Exception) {
            null
        }
        val replyTo = try {
            MailAddress.fromInternetAddresses(msg.replyTo)
        } catch (e: Exception) {
            null
        }

        val parts = mutableListOf<ImapSessionManager.PartMetadata>()
        try {
            // extractParts fills parts in place; after a logged failure, the message keeps
            // whatever parts were added before the error.
            ImapSessionManager.extractParts(msg, "", parts)
        } catch (e: Exception) {
            // A closed folder or expunged message aborts the fetch; other part errors are only logged.
            if (e is jakarta.mail.FolderClosedException || e is jakarta.mail.MessageRemovedException) throw e
            android.util.Log.e("ImapSessionManager", "Failed to extract parts for msg $uid", e)
        }

        // Building the record can still reach the server, so a message expunged since the fetch is
        // skipped instead of failing the list; headers are always empty here.
        try {
            result.add(
                ImapSessionManager.FetchedMessage(
                    uid = uid,
                    flags = MailFlag.fromJakartaFlags(msg.flags),
                    internalDate = msg.receivedDate ?: msg.sentDate,
                    size = msg.size,
                    headers = emptyMap(),
                    from = from,
                    to = to,
                    cc = cc,
                    bcc = bcc,
                    replyTo = replyTo,
                    subject = msg.subject,
                    parts = parts,
                ),
            )
        } catch (_: MessageRemovedException) {
            android.util.Log.d("ImapSessionManager", "[${manager.instanceId}] fetchMessagesByUID: skipping expunged msg uid=$uid")
        }
    }
    return result
}
