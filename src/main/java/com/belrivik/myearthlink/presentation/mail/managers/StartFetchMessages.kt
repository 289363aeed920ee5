/*
 * Fetches a folder's UID list from the IMAP server, sorts it by the user's mail sort preference,
 * stores UID/flag pairs in the manager's shared server list under mLock, and then reconciles with
 * syncWithServerList. The callback-based UID fetch is bridged into a suspend call, so a server
 * failure surfaces as a thrown exception. Cleanup and failure reporting run only while the passed
 * job reference still equals mServerFetchJob, so a fetch that has been replaced leaves the newer
 * fetch's state alone.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import android.util.Pair
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/** Body of [MessageManager.startFetchMessages]. */
internal suspend fun MessageManager.startFetchMessages(
    folderName: String,
    force: Boolean,
    tSwitchStart: Long,
    job: Ref.ObjectRef<Job>,
) {
    try {
        Log.i("MessageManager", "[FS-TIMING] folder-switch load START $folderName")
        // The result lambda resumes the continuation with the UID list, and failed resumes it with
        // the exception; succeeded resumes nothing.
        val serverPairs = suspendCancellableCoroutine<List<ImapSessionManager.UidFlagInfo>> { continuation ->
            val imap = imapSession()
            val realName = FolderManager.singleton().getRealFolderPath(folderName)
            imap.fetchMessageUIDs(
                realName,
                object : OperationCallback {
                    // The UID list itself arrives through the result callback below
                    override fun succeeded() {
                    }

                    override fun failed(e: ELMailException) {
                        continuation.resumeWithException(e)
                    }
                },
                { result -> continuation.resume(result.uids) },
                force,
            )
        }
        // Order follows the user's selected mail sort mode
        val sorted = when (PrefsManager.getCurrentSelectedSortMail()) {
            // Mode 0 sorts by ascending UID, 2 by ascending size and 3 by descending size; every
            // other value sorts by descending UID.
            0 -> serverPairs.sortedBy { it.uid }
            // For example, sizes 300, 100 and 200 come out as 100, 200, 300 in mode 2 and as 300,
            // 200, 100 in mode 3.
            2 -> serverPairs.sortedBy { it.size }
            3 -> serverPairs.sortedByDescending { it.size }
            else -> serverPairs.sortedByDescending { it.uid }
        }
        val pairs = sorted.map {
            Pair.create(it.uid, it.flags)
        }
        // Clearing and refilling inside one lock means code that also locks mLock never sees a
        // half-filled list.
        synchronized(mLock) {
            mServerUIDs.clear()
            mServerUIDs.addAll(pairs)
        }
        // Reconciliation runs only after mServerUIDs holds the newly sorted pairs.
        syncWithServerList(folderName)
        Log.i("MessageManager", "[FS-TIMING] folder-switch load DONE $folderName = ${System.currentTimeMillis() - tSwitchStart}ms (uids=${serverPairs.size})")
    } catch (e: CancellationException) {
        // Cancellation is rethrown so the coroutine stays cancelled, and the fetching flag is
        // reset only if this job is still the current fetch.
        if (mServerFetchJob == job.element) {
            mIsFetchingMessages = false
        }
        throw e
    } catch (e: Exception) {
        Log.e("MessageManager", "Failed to fetch UIDs from server", e)
        if (mServerFetchJob == job.element) {
            mIsFetchingMessages = false
            withContext(Dispatchers.Main) {
                RefreshFailedTask(this@startFetchMessages, e).run()
            }
        }
    } finally {
        // NonCancellable lets the skeleton-off task still reach the main thread after this
        // coroutine has been cancelled.
        if (mServerFetchJob == job.element) {
            isLoadingFirstPage = false
            withContext(NonCancellable + Dispatchers.Main) { LoadingSkeletonOffTask(this@startFetchMessages).run() }
        }
    }
}
