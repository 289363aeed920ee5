package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.UIDFolder

/**
 * Fetch status info for a single folder.
 * Tries the lightweight status counts first and falls back to opening the folder read-only.
 */
internal fun ImapSessionManager.fetchFolderStatusInfo(store: jakarta.mail.Store, folderName: String): ImapSessionManager.FolderInfo {
    val folder = store.getFolder(folderName)

    // This reads counts without opening the folder, so it can be reused after the fallback open. A
    // folder that is not a UIDFolder reports 0 for UIDVALIDITY and UIDNEXT.
    fun buildFolderInfo(folder: jakarta.mail.Folder, manager: ImapSessionManager): ImapSessionManager.FolderInfo {
        val fullName = folder.fullName
        val separatorValue = if (folder.separator != '\u0000') folder.separator
            else manager.connectionPool.cachedSeparator ?: '.'
        val total = folder.messageCount
        val unread = folder.unreadMessageCount
        val newMsgs = folder.newMessageCount
        val validity = (folder as? UIDFolder)?.uidValidity ?: 0L
        val uid = (folder as? UIDFolder)?.uidNext ?: 0L

        return ImapSessionManager.FolderInfo(fullName, separatorValue, total, unread, newMsgs, validity, uid, 0)
    }

    if (connectionPool.cachedSeparator == null && folder.separator != '\u0000') {
        connectionPool.setCachedSeparator(folder.separator)
    }

    // Try lightweight status() first
    try {
        return buildFolderInfo(folder, this)
    } catch (e: Exception) {
        android.util.Log.d("ImapSessionManager", "[$instanceId] fetchFolderStatus: STATUS failed for $folderName, falling back to OPEN: ${e.message}")
    }

    // Fallback: open read-only
    folder.open(jakarta.mail.Folder.READ_ONLY)
    // If the open fails, the exception reaches the caller.
    val info = try {
        buildFolderInfo(folder, this)
    } finally {
        // close(false) does not expunge. A close error is ignored so it does not replace the read
        // result or its error.
        try { folder.close(false) } catch (_: Exception) {}
    }
    return info
}
