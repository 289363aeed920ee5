/*
 * Gathers folders from personal namespaces, shared namespaces and an explicit probe, then returns
 * one FolderInfo per distinct full name, with -1 total and unread counts and zero elsewhere. Each
 * listing step catches and logs its own errors, so the result holds whatever succeeded, possibly
 * nothing. The separator is shared with other calls through the connection pool's cache.
 */
package com.belrivik.myearthlink.presentation.mail.core

/**
 * Fetch folder list without calling status() on each folder.
 * Used during initial connect to quickly populate the folder tree.
 * Status (message counts, UIDNEXT) is fetched on-demand per folder.
 */
internal fun ImapSessionManager.fetchFolderListOnlyResult(store: jakarta.mail.Store): List<ImapSessionManager.FolderInfo> {
    val defaultFolder = store.defaultFolder
    // The separator is read from the default folder only when the pool has no cached value, then
    // stored there for later calls.
    val delimiter = connectionPool.cachedSeparator ?: run {
        val sep = defaultFolder.separator
        connectionPool.setCachedSeparator(sep)
        sep
    }
    val rawFolders = mutableListOf<jakarta.mail.Folder>()

    try {
        val personalNamespaces = store.personalNamespaces
        if (personalNamespaces != null && personalNamespaces.isNotEmpty()) {
            for (ns in personalNamespaces) {
                try {
                    // A namespace with a null or empty name is listed through the default folder.
                    val nsFolder = if (ns.name != null && ns.name.isNotEmpty()) {
                        store.getFolder(ns.name)
                    } else store.defaultFolder
                    rawFolders.addAll(nsFolder.list("*"))
                } catch (e: Exception) {
                    android.util.Log.w("ImapSessionManager", "Failed to list folders in personal namespace ${ns.name}")
                }
            }
        } else {
            rawFolders.addAll(store.defaultFolder.list("*"))
        }
    } catch (e: Exception) {
        android.util.Log.w("ImapSessionManager", "Failed to get personal namespaces, using default folder list", e)
        // If the namespace query itself fails, a plain default-folder listing is tried; a second
        // failure is logged and leaves the list as is.
        try { rawFolders.addAll(store.defaultFolder.list("*")) } catch (ex: Exception) {
            android.util.Log.e("ImapSessionManager", "Critical failure listing default folder", ex)
        }
    }

    try {
        val otherNamespaces = store.sharedNamespaces
        if (otherNamespaces != null && otherNamespaces.isNotEmpty()) {
            for (ns in otherNamespaces) {
                try {
                    val nsFolder = store.getFolder(ns.name)
                    rawFolders.addAll(nsFolder.list("*"))
                } catch (e: Exception) {
                    android.util.Log.w("ImapSessionManager", "Failed to list folders in shared namespace ${ns.name}")
                }
            }
        }
    } catch (e: Exception) {
        android.util.Log.d("ImapSessionManager", "No shared/other namespaces found or accessible")
    }

    val hasEarthLinkServices = rawFolders.any { it.fullName.contains("EarthLink Services", ignoreCase = true) }
    if (!hasEarthLinkServices) {
        // The probe adds only the probed folder's descendants, and any error is ignored.
        try {
            val probe = store.getFolder("EarthLink Services")
            if (probe.exists()) {
                rawFolders.addAll(probe.list("*"))
                android.util.Log.i("ImapSessionManager", "Discovery: Found 'EarthLink Services' via explicit probe.")
            }
        } catch (e: Exception) { }
    }

    val seen = mutableSetOf<String>()
    // Set.add returns false for a name already seen, so only the first occurrence is kept.
    val uniqueFolders = rawFolders.filter { seen.add(it.fullName) }

    // No per-folder status() calls — just names and delimiters
    return uniqueFolders.map { folder ->
        var del = if (folder.separator != '\u0000') folder.separator else delimiter
        // NUL means no separator was reported; for example, a folder reporting NUL with a cached
        // NUL separator gets '.'.
        if (del == '\u0000') del = '.'

        // Counts are not fetched here
        ImapSessionManager.FolderInfo(folder.fullName, del, -1, -1, 0, 0L, 0L, 0)
    }
}
