/*
 * Builds a sync snapshot of a folder's newest messages: its UID validity and next UID, plus the
 * UID, flags, date and size of up to limit messages at the end. An empty folder returns an empty
 * list that still carries both UID values.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.FetchProfile
import jakarta.mail.Folder
import jakarta.mail.UIDFolder

internal fun fetchRecentMessageUidsResult(
    limit: Int,
    manager: ImapSessionManager,
    folderName: String,
    folder: Folder,
): ImapSessionManager.FolderSyncResult {
    val uidFolder = folder as UIDFolder
    val uidValidity = uidFolder.uidValidity
    val uidNext = uidFolder.uidNext

    val totalCount = folder.messageCount
    if (totalCount == 0) {
        return ImapSessionManager.FolderSyncResult(emptyList(), uidValidity, uidNext)
    }

    // Fetch the last 'limit' messages by sequence number (1-based, newest last)
    val startSeq = maxOf(1, totalCount - limit + 1)
    val messages = folder.getMessages(startSeq, totalCount)

    val fp = FetchProfile().apply {
        add(UIDFolder.FetchProfileItem.UID)
        add(FetchProfile.Item.FLAGS)
        add(FetchProfile.Item.ENVELOPE)
        add(FetchProfile.Item.SIZE)
    }
    android.util.Log.d("ImapSessionManager", "[${manager.instanceId}] Fetching recent ${messages.size} UIDs in $folderName")
    folder.fetch(messages, fp)

    val result =
        messages.map { msg ->
            val uid = uidFolder.getUID(msg)
            ImapSessionManager.UidFlagInfo(
                uid = uid,
                flags = MailFlag.fromJakartaFlags(msg.flags),
                internalDate = msg.receivedDate ?: msg.sentDate,
                size = msg.size,
            )
        }
    return ImapSessionManager.FolderSyncResult(result, uidValidity, uidNext)
}
