/*
 * Sends a flag change for the given UIDs to the IMAP server and waits for the result. Only after
 * the server confirms does it apply the same change to the cache and the in-memory UID list, and
 * then it reports success on the main thread. Any exception skips the local updates and is
 * reported through the callback as a failure with code -1.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Pair
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.models.MessageModels
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Body of [MessageManager.updateFlagData]. */
internal suspend fun MessageManager.updateFlagData(
    updated: List<Pair<Long, Int>>,
    folder: FolderManager.FolderRecord,
    uids: LongArray,
    flag: Int,
    storeKind: Int,
    callback: OperationCallback?,
) {
    try {
        // The storeFlags callback is bridged into a suspend call: success resumes with Unit and
        // failure throws the exception here.
        suspendCancellableCoroutine<Unit> { cont ->
            imapSession().storeFlags(
                FolderManager.singleton().getRealFolderPath(folder.mFolderName),
                uids,
                flag,
                storeKind,
                object : OperationCallback {
                    override fun succeeded() {
                        cont.resume(Unit)
                    }
                    override fun failed(e: ELMailException) {
                        cont.resumeWithException(e)
                    }
                },
            )
        }
        // Local state changes only after the server accepts the change, so a failed store leaves
        // the cache and memory untouched.
        CacheManager.singleton().messageUpdateFlags(updated, folder)
        updateInMemoryUids(updated)
        withContext(Dispatchers.Main) {
            callback?.succeeded()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            // When the exception carries no message, a fixed text is used in its place.
            callback?.failed(MessageModels.MailException(e.message ?: "Flag update failed", -1))
        }
    }
}
