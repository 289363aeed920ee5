/*
 * Streams message summaries for a list of UIDs in slices of batchSize. The UIDs are resolved to
 * messages once. For each slice, headers and flags are prefetched and FetchedMessage records are
 * built, with no part list but with an attachment hint. Each non-empty slice goes to the
 * suspending onBatch before the next is fetched. A folder closed between slices ends the stream
 * quietly, while a closure inside a slice throws.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.FetchProfile
import jakarta.mail.Folder
import jakarta.mail.Message
import jakarta.mail.MessageRemovedException
import jakarta.mail.UIDFolder
import org.eclipse.angus.mail.imap.IMAPFolder

internal suspend fun fetchUidRangeStreaming(
    manager: ImapSessionManager,
    uids: LongArray,
    batchSize: Int,
    onBatch: suspend (List<ImapSessionManager.FetchedMessage>) -> Unit,
    folder: Folder,
) {
    val uidFolder = folder as UIDFolder
    val messages: Array<Message?> = uidFolder.getMessagesByUID(uids)
    // Null entries for UIDs with no message are dropped, so batching counts only existing
    // messages.
    val realMessages = messages.filterNotNull()

    var offset = 0
    // batchSize must be at least 1, since offset only advances to end. With 250 messages and
    // batchSize 100, the slices are 0..100, 100..200 and 200..250.
    while (offset < realMessages.size && folder.isOpen) {
        val end = minOf(offset + batchSize, realMessages.size)
        val batch = realMessages.subList(offset, end).toTypedArray()

        val fp = FetchProfile().apply {
            add(FetchProfile.Item.ENVELOPE)
            add(FetchProfile.Item.FLAGS)
            add(FetchProfile.Item.CONTENT_INFO)
            add(FetchProfile.Item.SIZE)
            add(UIDFolder.FetchProfileItem.UID)
            add(IMAPFolder.FetchProfileItem.INTERNALDATE)
        }
        // One prefetch per slice keeps each round trip bounded to batchSize messages.
        folder.fetch(batch, fp)

        val batchResults = mutableListOf<ImapSessionManager.FetchedMessage>()
        for (msg in batch) {
            if (!folder.isOpen) {
                throw jakarta.mail.FolderClosedException(folder, "Folder closed")
            }
            // -1 marks a UID that could not be read.
            val uid = try { uidFolder.getUID(msg) } catch (e: Exception) { -1L }

            val from = try { MailAddress.fromInternetAddresses(msg.from) } catch (_: Exception) { null }
            val to = try { MailAddress.fromInternetAddresses(msg.getRecipients(Message.RecipientType.TO)) } catch (_: Exception) { null }
            val cc = try { MailAddress.fromInternetAddresses(msg.getRecipients(Message.RecipientType.CC)) } catch (_: Exception) { null }
            val bcc = try { MailAddress.fromInternetAddresses(msg.getRecipients(Message.RecipientType.BCC)) } catch (_: Exception) { null }
            val replyTo = try { MailAddress.fromInternetAddresses(msg.replyTo) } catch (_: Exception) { null }

            // Parts are not fetched here; the hint stands in for attachment detection.
            val cheapHint = ImapSessionManager.cheapAttachmentHint(msg)

            // A message expunged after the prefetch is logged and left out of its slice.
            try {
                batchResults.add(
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
                        parts = emptyList(),
                        attachmentCount = cheapHint,
                    ),
                )
            } catch (_: MessageRemovedException) {
                android.util.Log.d(
                    "ImapSessionManager",
                    "[${manager.instanceId}] streamMessagesByUID: skipping expunged msg uid=$uid",
                )
            }
        }

        // A slice whose messages were all expunged is not delivered, and the next slice is fetched
        // only after onBatch returns.
        if (batchResults.isNotEmpty()) onBatch(batchResults)
        offset = end
    }
}
