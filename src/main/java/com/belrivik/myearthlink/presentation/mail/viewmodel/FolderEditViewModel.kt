package com.belrivik.myearthlink.presentation.mail.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ViewModel
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Runs folder create, rename and delete through FolderManager and reports each outcome as one
 * Result; only success triggers a folder list refresh.
 */
class FolderEditViewModel(
    private val folderManager: FolderManager
) : ViewModel() {

    // Flow to show a loading indicator
    private val _isProcessing = MutableStateFlow(false)
    val isProcessing: StateFlow<Boolean> = _isProcessing

    // Flow to communicate the result (success or failure) to the UI
    private val _operationResult = MutableSharedFlow<Result<Unit>>(extraBufferCapacity = 1)
    /**
     * One extra buffer slot lets tryEmit from callbacks succeed while a collector is busy; with no
     * replay, results emitted while nothing collects are lost.
     */
    val operationResult: SharedFlow<Result<Unit>> = _operationResult

    /**
     * Creates a new folder.
     * @param path The full path for the new folder.
     */
    fun createFolder(path: String) {
        // Every callback clears this before emitting, so the UI sees loading end no later than the
        // result arrives.
        _isProcessing.value = true
        folderManager.createNewFolder(path, object : OperationCallback {
            override fun succeeded() {
                _isProcessing.value = false
                _operationResult.tryEmit(Result.success(Unit))
                // Refresh the main folder list to show the new folder
                folderManager.startFolderFetch(null, true, null, null, true)
            }

            override fun failed(e: ELMailException) {
                _isProcessing.value = false
                _operationResult.tryEmit(Result.failure(e))
            }
        })
    }

    /**
     * Renames an existing folder.
     * @param oldPath The current full path of the folder.
     * @param newPath The new full path for the folder.
     */
    fun renameFolder(oldPath: String, newPath: String) {
        _isProcessing.value = true
        folderManager.renameFolder(oldPath, newPath, object : OperationCallback {
            override fun succeeded() {
                _isProcessing.value = false
                _operationResult.tryEmit(Result.success(Unit))
                folderManager.startFolderFetch(null, true, null, null, true)
            }

            override fun failed(e: ELMailException) {
                _isProcessing.value = false
                _operationResult.tryEmit(Result.failure(e))
            }
        })
    }

    /**
     * Deletes a folder.
     * @param path The full path of the folder to delete.
     */
    fun deleteFolder(path: String) {
        _isProcessing.value = true
        folderManager.deleteFolder(path, object : OperationCallback {
            override fun succeeded() {
                _isProcessing.value = false
                _operationResult.tryEmit(Result.success(Unit))
                // Refresh the folder list on the main thread.
                Handler(Looper.getMainLooper()).post {
                    folderManager.startFolderFetch(null, true, null, null, true)
                }
            }

            // A failure leaves the folder list as it was; no refresh is started.
            override fun failed(e: ELMailException) {
                _isProcessing.value = false
                _operationResult.tryEmit(Result.failure(e))
            }
        })
    }

}
