/*
 * Runs one async status fetch per placeholder in the receiver scope and suspends until all finish;
 * the children share one result list, progress counter and semaphore, so the semaphore, not the
 * batch size, bounds how many fetches run at once.
 */
package com.belrivik.myearthlink.presentation.mail.core

import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager.FolderInfo
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * Fetch status for a batch of placeholders concurrently and wait for completion.
 */
internal suspend fun CoroutineScope.fetchFolderStatuses(
    placeholderResults: List<FolderInfo>,
    allResults: MutableList<FolderInfo>,
    processed: AtomicInteger,
    totalFolders: Int,
    manager: ImapSessionManager,
    statusLimiter: Semaphore,
    resultConsumer: (List<FolderInfo>) -> Unit
) {
    // An empty placeholder list starts no children, so awaitAll returns at once.
    placeholderResults.map { placeholder ->
        async {
            manager.fetchFolderStatus(
                placeholder = placeholder,
                allResults = allResults,
                processed = processed,
                totalFolders = totalFolders,
                statusLimiter = statusLimiter,
                resultConsumer = resultConsumer
            )
        }
    }.awaitAll()
}
