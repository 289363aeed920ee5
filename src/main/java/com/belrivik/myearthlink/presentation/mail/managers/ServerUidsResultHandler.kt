/*
 * Bridges a callback-style folder sync into a suspending call by resuming the waiting coroutine
 * with the sync result's uid list.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/** Used in suspendCancellableCoroutine to resume with uids on success. */
internal class ServerUidsResultHandler(
    private val continuation: CancellableContinuation<List<ImapSessionManager.UidFlagInfo>>
) : (ImapSessionManager.FolderSyncResult) -> Unit {
    /**
     * A continuation resumed twice throws IllegalStateException, so this must fire at most once;
     * the rest of the result is dropped.
     */
    override fun invoke(result: ImapSessionManager.FolderSyncResult) {
        continuation.resume(result.uids)
    }
}
