/*
 * Applies a successful folder creation locally by adding the new path to the manager's folder
 * list, the list adapter and the cache, then refreshing and notifying the caller; failures are
 * forwarded unchanged.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log

import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

class CreateNewFolderCallback( // OperationCallback
    private val newPath: String,
    private val manager: FolderManager,
    private val callback: OperationCallback?
) : OperationCallback {
    override fun succeeded() {
        val record = FolderManager.FolderRecord(newPath)

        // The lock on dbFolders keeps the check and the add together, so two of these callbacks
        // for one path cannot both insert it.
        synchronized(manager.dbFolders) {
            if (!manager.dbFolders.contains(record)) {
                manager.dbFolders.add(record)

                // Update UI immediately
                manager.mFolderListAdapter?.items?.add(FolderManager.FolderListItem(record))

                // Add to cache
                CacheManager.singleton().folderCreateNewRecord(record)

                Log.i("FolderManager", "Optimistic Update: Created folder '" + newPath + "' locally.")
            }
        }

        // Runs even when the folder was already present, so a duplicate path still reports
        // success.
        manager.notifyDataChanges()

        if (callback != null) {
            callback.succeeded()
        }
    }

    override fun failed(e: ELMailException) {
        if (callback != null) {
            callback.failed(e)
        }
    }
}
