/*
 * Splits new UIDs into consecutive chunks and fetches each chunk's headers concurrently in the
 * given scope, then waits for all of them.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun MailBackgroundSyncManager.fetchAndStoreNewHeaderBatches(
        scope: CoroutineScope, parallelism: Int, chunkSize: Int,
        newUids: LongArray, pool: ImapConnectionPool, folderName: String, realPath: String,
        priority: ImapConnectionPool.Priority
    ): List<Unit> {
        val jobs = ArrayList<Deferred<Unit>>()
        // Chunk i covers [i*chunkSize, i*chunkSize+chunkSize), clamped to the array end. For
        // example, 10 UIDs, chunkSize 4 and parallelism 3 give [0,4), [4,8) and [8,10).
        for (i in 0 until parallelism) {
            val start = i * chunkSize
            // A start at or past the end is skipped, so no empty batch is launched. For example,
            // with parallelism 4 and 10 UIDs, i=3 starts at 12.
            if (start >= newUids.size) continue
            val batch = newUids.copyOfRange(start, minOf(start + chunkSize, newUids.size))
            jobs.add(scope.async { fetchHeaderChunkBlock(pool, folderName, realPath, batch, priority) })
        }
        // awaitAll throws as soon as any chunk fails. Otherwise it returns one Unit per launched
        // chunk.
        return jobs.awaitAll()
    }
