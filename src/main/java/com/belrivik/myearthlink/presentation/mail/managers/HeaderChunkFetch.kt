package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import jakarta.mail.Folder
import jakarta.mail.UIDFolder

/**
 * Fetches the headers of [uids] on a pooled connection in batches of 50,
 * handing each batch to [MailBackgroundSyncManager.fetchAndStoreHeaderBatch].
 * Yields cooperatively to user mail actions: if user work is active on the
 * pool, it stops here and leaves the rest unfetched.
 */
internal class HeaderChunkFetch(
    private val uids: LongArray,
    private val pool: ImapConnectionPool,
    private val folderName: String
) {
    suspend operator fun invoke(folder: Folder) {
        val uidFolder = folder as UIDFolder
        // getMessagesByUID leaves null for UIDs no longer in the folder; dropping them means
        // chunks count only existing messages.
        val messages = uidFolder.getMessagesByUID(uids).filterNotNull()
        var chunkStart = 0
        while (chunkStart < messages.size && AILoginManager.isLoggedIn() && folder.isOpen) {
            // Checked once per chunk, so a batch that has started always finishes before the fetch
            // yields.
            if (pool.hasActiveUserWork()) {
                Log.d("MailBackgroundSync", "Step B: yielding $folderName header fetch to user action")
                return
            }
            // Example: 120 messages give chunks 0..50, 50..100 and 100..120.
            val end = minOf(chunkStart + 50, messages.size)
            MailBackgroundSyncManager.fetchAndStoreHeaderBatch(
                folder,
                uidFolder,
                messages.subList(chunkStart, end).toTypedArray(),
                folderName
            )
            chunkStart = end
        }
    }
}
