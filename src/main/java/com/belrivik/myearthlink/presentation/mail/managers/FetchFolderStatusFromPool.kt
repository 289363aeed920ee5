/*
 * Produces a FolderInfo with message counts and UID values for one folder path. It first reads
 * each attribute from the unopened folder. If skipStatus is set or any read fails, it hands the
 * folder to fallbackWithOpen instead.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import jakarta.mail.Store
import jakarta.mail.UIDFolder
import java.util.concurrent.CancellationException

internal suspend fun MailBackgroundSyncManager.fetchFolderStatusFromPool(
        store: Store,
        folderPath: String,
        skipStatus: Boolean,
        pool: ImapConnectionPool
    ): ImapSessionManager.FolderInfo? {
        val folder = store.getFolder(folderPath)
        if (skipStatus) return MailBackgroundSyncManager.fallbackWithOpen(pool, folder)
        // Try lightweight STATUS first (no folder lock, no SELECT)
        try {
            val name = folder.fullName
            // When the folder reports no separator, the pool's cached separator is used, then '.'.
            val sep = if (folder.separator != '\u0000') folder.separator
                       else pool.cachedSeparator ?: '.'
            val total = folder.messageCount
            val unread = folder.unreadMessageCount
            val newMsg = folder.newMessageCount
            // Folders without UID support report 0 for both UID values.
            val uidValidity = if (folder is UIDFolder) folder.uidValidity else 0L
            val uidNext = if (folder is UIDFolder) folder.uidNext else 0L

            return ImapSessionManager.FolderInfo(
                name, sep, total, unread, newMsg, uidValidity, uidNext, 0
            )
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // STATUS not supported or failed - fall back to OPEN
            Log.d("MailBackgroundSync", "Lightweight STATUS failed for $folderPath, falling back to OPEN: ${e.message}")
            // The fallback reuses the same Folder object that failed the lightweight reads.
            return MailBackgroundSyncManager.fallbackWithOpen(pool, folder)
        }
    }
