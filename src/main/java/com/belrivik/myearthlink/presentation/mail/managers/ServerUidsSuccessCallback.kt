/*
 * Resumes a suspended server UID fetch with only the uid list taken from a FolderSyncResult.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Success callback for fetchServerUids operations.
 */
internal class ServerUidsSuccessCallback(private val continuation: CancellableContinuation<List<ImapSessionManager.UidFlagInfo>>) : Function1<ImapSessionManager.FolderSyncResult, Unit> {
    override fun invoke(result: ImapSessionManager.FolderSyncResult) {
        // Other fields of the result are dropped, and errors reach the same kind of continuation
        // through a separate OperationCallback.
        continuation.resume(result.uids)
    }
}
