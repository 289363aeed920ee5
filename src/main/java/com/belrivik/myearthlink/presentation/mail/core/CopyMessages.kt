/*
 * Copies the messages with the given UIDs into a named folder of the same store, creating that
 * folder first when it is missing.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Folder
import jakarta.mail.UIDFolder

suspend fun copyMessagesOnServer(folder: Folder, toFolderName: String, uids: LongArray) {
    val destinationFolder = folder.store.getFolder(toFolderName)
    // UIDs that match no message are dropped rather than passed on as nulls.
    val messages = (folder as UIDFolder).getMessagesByUID(uids).filterNotNull().toTypedArray()
    if (!destinationFolder.exists()) {
        destinationFolder.create(Folder.HOLDS_MESSAGES)
    }
    folder.copyMessages(messages, destinationFolder)
}
