/*
 * Syncs each named folder in order, one at a time, then fetches message bodies for caching.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.content.Context
import android.util.Log

/**
 * Background sync of multiple folders sequentially, then refreshes cached bodies.
 */
suspend fun MessageManager.backgroundOpRefreshFoldersSequentially(folders: Array<String>, context: Context) {
    // An exception from one folder is logged and skipped, so later folders still sync and body
    // fetching still runs.
    folders.forEach { folder ->
        try {
            backgroundOpRefreshMessagesInFolder(context, folder)
        } catch (e: Exception) {
            Log.e("MessageManager", "Sequential background sync failed for $folder", e)
        }
    }
    Log.d("MessageManager", "Sequential sync complete. Refreshing bodies.")
    fetchBodiesForCaching()
}
