package com.belrivik.myearthlink.presentation.mail.core

import android.util.Log
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager.FolderInfo
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Semaphore

/**
 * Fetch detailed status for a single folder placeholder.
 *
 * Placeholders whose real folder path differs from their name are added unchanged. Otherwise the
 * status is queried on a [connectionPool] connection at BACKGROUND priority, limited by [statusLimiter];
 * on failure the placeholder itself is kept.
 */
internal suspend fun ImapSessionManager.fetchFolderStatus(
    placeholder: FolderInfo,
    allResults: MutableList<FolderInfo>,
    processed: AtomicInteger,
    totalFolders: Int,
    statusLimiter: Semaphore,
    resultConsumer: (List<FolderInfo>) -> Unit
) {
    // A cancelled coroutine neither adds nor counts, so the final post at totalFolders may not
    // happen.
    if (!coroutineContext.isActive) {
        return
    }

    if (FolderManager.singleton().getRealFolderPath(placeholder.name) != placeholder.name) {
        allResults.add(placeholder)
        val count = processed.incrementAndGet()
        // Posts every 8th folder and once at the last. With 20 folders, posts happen at counts 8,
        // 16 and 20.
        val shouldPost = count % 8 == 0 || count == totalFolders
        if (shouldPost) {
            postToMain {
                resultConsumer(ArrayList(allResults))
            }
        }
        return
    }

    val info = try {
        statusLimiter.acquire()
        try {
            connectionPool.withConnection(priority = ImapConnectionPool.Priority.BACKGROUND) {
                fetchFolderInfo(it, placeholder)
            }
        } finally {
            statusLimiter.release()
        }
    } catch (c: CancellationException) {
        throw c
    } catch (e: Exception) {
        Log.v("ImapSessionManager", "[$instanceId] Status failed for ${placeholder.name}: ${e.message}")
        placeholder
    }

    allResults.add(info)
    val count = processed.incrementAndGet()
    val shouldPost = count % 8 == 0 || count == totalFolders
    if (shouldPost) {
        // Copy taken here so the posted list holds exactly the results present at this count,
        // whatever other coroutines add later.
        val snapshot = ArrayList(allResults)
        postToMain {
            resultConsumer(snapshot)
        }
    }
}
