/*
 * Refreshes a listed folder's FolderInfo with live total, unread and new counts, keeping its name
 * and delimiter.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.UIDFolder

/**
 * Fetch full info (status counts) for a single folder.
 */
internal fun ImapSessionManager.fetchFolderInfo(store: jakarta.mail.Store, folder: ImapSessionManager.FolderInfo): ImapSessionManager.FolderInfo {
    val f = store.getFolder(folder.name)
    return ImapSessionManager.FolderInfo(
        folder.name,
        folder.delimiter,
        f.messageCount,
        f.unreadMessageCount,
        f.newMessageCount,
        (f as? UIDFolder)?.uidValidity ?: 0L,
        (f as? UIDFolder)?.uidNext ?: 0L,
        0
    )
}
