/*
 * Forwards one chunk's header fetch to MailBackgroundSyncManager.fetchHeaderChunk with every
 * argument unchanged, and returns Unit for the async batch jobs.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool

internal suspend fun MailBackgroundSyncManager.fetchHeaderChunkBlock(
        pool: ImapConnectionPool,
        folderName: String,
        realPath: String,
        chunk: LongArray,
        priority: ImapConnectionPool.Priority
    ) { MailBackgroundSyncManager.fetchHeaderChunk(pool, folderName, realPath, chunk, priority) }
