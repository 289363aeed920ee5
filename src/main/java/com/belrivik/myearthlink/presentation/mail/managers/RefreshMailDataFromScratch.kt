/*
 * Gets the FolderManager singleton and iterates its dbFolders list.
 */
package com.belrivik.myearthlink.presentation.mail.managers

internal fun MessageManager.refreshMailDataFromScratchImpl() {
    val folderManager = FolderManager.singleton()
    for (folder in folderManager.dbFolders) {
    }
}
