package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import jakarta.mail.Folder
import jakarta.mail.UIDFolder
import java.util.concurrent.atomic.AtomicInteger

/**
 * Worker 0 — pages the newest range on the already open [folder] and adds
 * the number of fetched messages to the shared count.
 */
internal class ProgressiveFirstPage(
    private val fetched: AtomicInteger,
    private val pool: ImapConnectionPool,
    private val folder: Folder,
    private val uidFolder: UIDFolder,
    private val folderName: String,
    private val cachedUids: Set<Long>,
    private val start: Int,
    private val end: Int,
    private val skipUidPrefetch: Boolean
) {
    /**
     * Runs on the caller's open folder rather than checking one out through withFolder.
     */
    suspend operator fun invoke(): Int {
        val added = MailBackgroundSyncManager.pageFolderRange(
            pool, folder, uidFolder, folderName, cachedUids,
            start, end, skipUidPrefetch
        )
        // The result is the shared total so far across workers, not just this range's count.
        return fetched.addAndGet(added)
    }
}
