package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import jakarta.mail.Folder
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger

/**
 * Worker `w ≥ 1` — pages an older window on its own pooled connection,
 * opening the folder read-only at the shared [priority].
 *
 * A failing worker is logged and skipped, not fatal; cancellation is
 * passed on.
 */
internal class ProgressiveWorker(
    private val pool: ImapConnectionPool,
    private val realPath: String,
    private val priority: ImapConnectionPool.Priority,
    private val w: Int,
    private val folderName: String,
    private val fetched: AtomicInteger,
    private val cachedUids: Set<Long>,
    private val start: Int,
    private val end: Int,
    private val skipUidPrefetch: Boolean
) {
    suspend operator fun invoke(): Int = try {
        // Read-only is enough because this window is only paged; the timeout is 15 minutes.
        pool.withFolder(
            realPath, Folder.READ_ONLY,
            priority = priority,
            opTimeoutMs = ImapConnectionPool.BULK_OP_TIMEOUT_MS
        ) { folder ->
            ProgressiveFolderPage(
                fetched, pool, folderName, cachedUids, start, end, skipUidPrefetch
            )(folder)
        }
    } catch (e: CancellationException) {
        // Cancellation is an Exception too, so without this rethrow the catch below would log it
        // as a failure and swallow it.
        throw e
    } catch (e: Exception) {
        // Other workers keep running.
        Log.e("MailBackgroundSync", "Progressive worker $w failed for $folderName: ${e.message}")
    }
}
