package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import jakarta.mail.Folder
import jakarta.mail.UIDFolder
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async

/**
 * Pages a folder with up to [workers] parallel workers, each taking a window
 * of [per] messages counted down from [count]: worker 0 takes the newest
 * window on the already open [folder], the others take successively older
 * windows on their own connections at [priority]. Empty windows are skipped,
 * and all workers are awaited in order.
 */
internal class ProgressiveLoad(
    private val workers: Int,
    private val count: Int,
    private val per: Int,
    private val fetched: AtomicInteger,
    private val pool: ImapConnectionPool,
    private val folder: Folder,
    private val uidFolder: UIDFolder,
    private val folderName: String,
    private val cachedUids: Set<Long>,
    private val skipUidPrefetch: Boolean,
    private val realPath: String,
    private val priority: ImapConnectionPool.Priority
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val jobs = ArrayList<Deferred<Int>>()
        for (w in 0 until workers) {
            // Windows run newest first, counting down from msn count. Example: count 250, per 100
            // gives w0 151..250, w1 51..150, w2 1..50, and w3 is skipped.
            val wEnd = count - w * per
            // Clamped to 1, so the oldest window may be shorter than per.
            val wStart = maxOf(1, wEnd - per + 1)
            // True only when wEnd is below 1, that is, when count is at most w * per.
            if (wEnd < wStart) continue
            jobs.add(
                if (w == 0) {
                    scope.async {
                        ProgressiveFirstPage(
                            fetched, pool, folder, uidFolder, folderName,
                            cachedUids, wStart, wEnd, skipUidPrefetch
                        ).invoke()
                    }
                } else {
                    scope.async {
                        ProgressiveWorker(
                            pool, realPath, priority, w, folderName, fetched,
                            cachedUids, wStart, wEnd, skipUidPrefetch
                        ).invoke()
                    }
                }
            )
        }
        // Awaited in order. Worker 0 has no catch, so its exception is rethrown here.
        jobs.forEach { it.await() }
    }
}
