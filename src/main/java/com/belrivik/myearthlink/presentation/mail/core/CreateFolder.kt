/*
 * Creates the named folder so it can hold both subfolders and messages; an existing folder is left
 * untouched.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Folder
import jakarta.mail.Store

suspend fun createFolderOnServer(store: Store, folderName: String) {
    val folder = store.getFolder(folderName)
    if (!folder.exists()) {
        folder.create(Folder.HOLDS_FOLDERS or Folder.HOLDS_MESSAGES)
    }
}
