/*
 * Handles the result of deleting one folder on the server as one step of a tree deletion: success
 * moves on to the remaining paths, and failure ends the chain at this path.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

class DeleteFolderTreeCallback( // OperationCallback
    private val path: String,
    private val manager: FolderManager,
    private val pathList: MutableList<String>,
    private val callback: OperationCallback?
) : OperationCallback {
    override fun succeeded() {
        Log.i("FolderManager", "IMAP Delete: Successfully deleted '$path' on server.")

        // Continue with the remaining folders
        manager.deleteFolderTree(pathList, callback)
    }

    override fun failed(e: ELMailException) {
        Log.e("FolderManager", "IMAP Delete: Failed to delete '$path' on server: $e")

        // Start cleanup
        manager.mPendingDeletions.remove(path.lowercase())

        // Propagate error
        val exception = e
        val errorCode = exception.errorCode()
        // An error code of 5 shows the auth error dialog, and the caller's callback is not told of
        // the failure.
        if (errorCode == 5) {
            Log.d("TAG_LOGIN_ERROR", "Huh? Should never get here:- $e")
            MessageManager.singleton().showAuthErrorDialog()
        } else if (callback != null) {
            callback.failed(e)
        }
    }
}
