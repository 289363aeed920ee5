package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import jakarta.mail.Folder
import jakarta.mail.UIDFolder
import java.util.concurrent.atomic.AtomicInteger

/**
 * Pages one msn range [start]..[end] on a folder opened by the pool and
 * adds the number of fetched messages to the shared count.
 */
internal class ProgressiveFolderPage(
    private val fetched: AtomicInteger,
    private val pool: ImapConnectionPool,
    private val folderName: String,
    private val cachedUids: Set<Long>,
    private val start: Int,
    private val end: Int,
    private val skipUidPrefetch: Boolean
) {
    suspend operator fun invoke(folder: Folder): Int {
        // Throws ClassCastException if the pool's folder is not a UIDFolder.
        val uidFolder = folder as UIDFolder
        // Returns the shared running total across all workers, not this page's own count.
        return fetched.addAndGet(
            MailBackgroundSyncManager.pageFolderRange(pool, folder, uidFolder, folderName, cachedUids, start, end, skipUidPrefetch)
        )
    }
}
