/*
 * Deletes the named folder together with its subfolders; a folder that does not exist is skipped.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Store

suspend fun deleteFolderOnServer(store: Store, folderName: String) {
    val folder = store.getFolder(folderName)
    if (folder.exists()) {
        // Closed without expunging first, since Jakarta Mail refuses to delete an open folder.
        if (folder.isOpen) {
            folder.close(false)
        }
        folder.delete(true)
    }
}
