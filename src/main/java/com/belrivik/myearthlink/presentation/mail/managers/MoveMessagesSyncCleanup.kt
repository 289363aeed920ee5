/*
 * Waits for the source resync job, then removes the moved UIDs from that folder's set in finally,
 * even if the wait is cancelled. It drops the emptied set and notifies listeners; a null job
 * clears at once.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager.FolderRecord
import kotlinx.coroutines.Job

internal suspend fun MessageManager.clearMoveProtection(sourceSyncJob: Job?, uids: LongArray, fromFolder: FolderRecord) {
    try {
        sourceSyncJob?.join()
    } finally {
        synchronized(mLock) {
            val key = fromFolder.mFolderName.lowercase()
            mMovingUids[key]?.removeAll(uids.toSet())
            if (mMovingUids[key]?.isEmpty() == true) {
                mMovingUids.remove(key)
            }
        }
        Log.d("MessageManager", "Move protection cleared for ${uids.size} messages in ${fromFolder.mFolderName}")
        FolderManager.singleton().notifyDataChanges()
    }
}
