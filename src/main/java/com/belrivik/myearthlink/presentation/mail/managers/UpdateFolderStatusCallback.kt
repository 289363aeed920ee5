/*
 * Decides what happens when fetching a folder's status fails; a successful fetch does nothing
 * here.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log

import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback

class UpdateFolderStatusCallback( // OperationCallback
    private val retryCount: Int,
    private val folder: FolderManager.FolderRecord,
    private val manager: FolderManager,
    private val callback: OperationCallback?
) : OperationCallback {
    override fun succeeded() {
    }

    override fun failed(e: ELMailException) {
        if (e.errorCode() == ELMailException.ERROR_AUTH) {
            Log.d("TAG_LOGIN_ERROR", "Huh? Should never get here:- $e")
            MessageManager.singleton().showAuthErrorDialog()
        } else if (e.errorCode() == ELMailException.ERROR_CONNECTION && retryCount < 1) {
            Log.d("FolderManager", "Connection error for " + folder.mFolderName + ", retrying...")
            manager.updateFolderStatus(folder, callback, retryCount + 1)
        } else if (e.errorCode() == ELMailException.ERROR_CANCELLED) {
            callback?.failed(e)
        } else {
            Log.d("FolderManager", "Fetch folder info failed for ${folder.mFolderName}", e)
            callback?.failed(e)
        }
    }
}
