/*
 * Deals UID batches round-robin to parallel coroutine workers, so each collects its own UIDs and
 * streams them through fetchUidRangeStreaming on the given manager, which passes fetched messages
 * on to onBatch. The call suspends until all workers complete or one fails.
 */
package com.belrivik.myearthlink.presentation.mail.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.streamMessagesByUidInParallel(
    parallelism: Int,
    perBatch: Int,
    uidBatchSize: Int,
    uids: LongArray,
    folder: ImapSessionManager,
    folderName: String,
    onBatch: suspend (List<com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager.FetchedMessage>) -> Unit
) {
    val deferred = ArrayList<Deferred<Unit>>(parallelism)
    for (p in 0 until parallelism) {
        // Worker p takes every parallelism-th batch, starting at batch p.
        val slice = ArrayList<Long>()
        var
                b = p
        while (b < perBatch) {
            val s = b * uidBatchSize
            // The last batch can be short: 10 UIDs at batch size 4 make batch 2 cover only indices
            // 8 and 9.
            val e = minOf(s + uidBatchSize, uids.size)
            for (i in s until e) slice.add(uids[i])
            b += parallelism
        }
        deferred.add(async {
            folder.fetchUidRangeStreaming(
                folderName,
                slice.toLongArray(),
                uidBatchSize,
                onBatch,
            )
        })
    }
    deferred.awaitAll()
}
