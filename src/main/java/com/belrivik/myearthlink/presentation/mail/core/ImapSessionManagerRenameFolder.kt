/*
 * Renames a folder within the store, and does nothing when the old folder does not exist.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Store

internal fun renameFolderInStore(store: Store, oldName: String, newName: String) {
    val oldFolder = store.getFolder(oldName)
    val newFolder = store.getFolder(newName)
    if (oldFolder.exists()) oldFolder.renameTo(newFolder)
}
