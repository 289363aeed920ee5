package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Pair

/**
 * Replaces the known server UID list and syncs the folder against it.
 */
suspend fun MessageManager.syncFolderWithServerPairs(folder: String, uids: List<Pair<Long, Int>>) {
    // Clear and refill under mLock so no reader sees a half-replaced UID list.
    synchronized(mLock) {
        mServerUIDs.clear()
        mServerUIDs.addAll(uids)
    }
    syncWithServerList(folder)
}
