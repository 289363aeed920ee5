package com.belrivik.myearthlink.presentation.mail.core

import android.util.Log
import jakarta.mail.FetchProfile
import jakarta.mail.Folder
import jakarta.mail.UIDFolder
import org.eclipse.angus.mail.imap.IMAPFolder

/**
 * Scans UIDs, flags, sizes and internal dates of the newest [maxToScan] messages
 * in the folder (all messages when [maxToScan] is not positive).
 */
internal suspend fun scanMessageUIDs(
    folder: Folder,
    manager: ImapSessionManager,
    maxToScan: Int,
    folderId: String,
    tEntry: Long
): ImapSessionManager.FolderSyncResult {

    // NOOP refresh so the folder state reflects server-side changes.
    // Failure is logged and the scan continues with the cached state.
    try {
        if (folder is IMAPFolder) {
            // NOOP lets the server report expunges and new arrivals, so the count and UIDNEXT read
            // below are current.
            folder.doCommand { p ->
                p.noop()
                null
            }
        }
    } catch (e: Exception) {
        Log.d("ImapSessionManager", "[${manager.instanceId}] NOOP refresh before UID scan failed (continuing): ${e.message}")
    }

    // UIDVALIDITY and UIDNEXT are returned even when the folder is empty
    val uidValidity = (folder as UIDFolder).uidValidity
    val uidNext = folder.uidNext
    val messageCount = folder.messageCount
    // An empty folder still returns UIDVALIDITY and UIDNEXT so the caller can record them.
    if (messageCount == 0) return ImapSessionManager.FolderSyncResult(emptyList(), uidValidity, uidNext)

    // Time from tEntry to here covers opening the folder; the fetch is timed separately.
    val tOpenDone = System.currentTimeMillis()
    // Selects the newest messages by sequence number, e.g. 500 messages with limit 100 gives
    // 401..500; maxOf clamps 50 messages with limit 100 to 1..50.
    val allMessages = folder.getMessages(
        if (maxToScan > 0) maxOf(1, messageCount - maxToScan + 1) else 1,
        messageCount
    )
    val fp = FetchProfile()
    fp.add(UIDFolder.FetchProfileItem.UID)
    fp.add(FetchProfile.Item.FLAGS)
    fp.add(FetchProfile.Item.SIZE)   // Fetch RFC822.SIZE in the same round trip as UIDs+flags
    fp.add(IMAPFolder.FetchProfileItem.INTERNALDATE) // Fetch INTERNALDATE
    folder.fetch(allMessages, fp)
    Log.i("ImapSessionManager", "[${manager.instanceId}] UID scan $folderId: open(SELECT)=${tOpenDone - tEntry}ms, fetch ${allMessages.size}/$messageCount msgs=${System.currentTimeMillis() - tOpenDone}ms (limit=$maxToScan)")

    // UIDs are read from the values cached by the fetch above. Messages that another session
    // expunged stay in the open folder's list, marked expunged, until it is closed; reading them
    // throws, so they are skipped.
    val uidFlagList = allMessages.filterNot { it.isExpunged }.map { msg ->
        ImapSessionManager.UidFlagInfo(
            uid = folder.getUID(msg),
            flags = MailFlag.fromJakartaFlags(msg.flags),
            internalDate = msg.receivedDate ?: msg.sentDate,
            size = msg.size
        )
    }
    return ImapSessionManager.FolderSyncResult(uidFlagList, uidValidity, uidNext)
}
