/*
 * Collects every folder in an IMAP store from the personal namespaces, or the default folder as a
 * fallback, plus each shared namespace, then dedupes, ranks and maps them to placeholder
 * FolderInfo entries. A failing namespace is logged and skipped, so a partial list comes back
 * rather than an error.
 */
package com.belrivik.myearthlink.presentation.mail.core

import android.util.Log
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager.FolderInfo
import jakarta.mail.Folder
import jakarta.mail.Store

/**
 * Lists folders from a [Store] across all known namespaces, deduplicates by full name, and applies
 * the standard folder ordering (inbox, drafts, sent, trash, spam, custom) before returning placeholder
 * [FolderInfo] entries.
 */
internal suspend fun ImapSessionManager.listStoreFolders(store: Store): List<FolderInfo> {
    val defaultFolder = store.defaultFolder
    // The default folder's separator is read and stored only when none is cached, so later
    // listings skip that lookup.
    val separator: Char = connectionPool.cachedSeparator ?: defaultFolder.separator.also {
        connectionPool.setCachedSeparator(it)
    }

    val allFolders = mutableListOf<Folder>()

    // Personal namespaces (primary user folders)
    try {
        val namespaces = store.personalNamespaces
        if (namespaces != null && namespaces.isNotEmpty()) {
            for (ns in namespaces) {
                try {
                    // A namespace with a null or empty name is rooted at the default folder;
                    // list("*") returns all descendants, not just direct children.
                    val root = if (ns.name?.isNotEmpty() == true) store.getFolder(ns.name) else store.defaultFolder
                    allFolders += root.list("*")
                } catch (e: Exception) {
                    Log.w("ImapSessionManager", "fetchFolders: Failed to list personal namespace ${ns.name}")
                }
            }
        } else {
            allFolders += store.defaultFolder.list("*")
        }
    } catch (e: Exception) {
        Log.w("ImapSessionManager", "fetchFolders: Failed to list personal namespaces, falling back", e)
        try {
            allFolders += store.defaultFolder.list("*")
        } catch (e2: Exception) {
            Log.e("ImapSessionManager", "fetchFolders: Critical failure listing default folder", e2)
        }
    }

    // Shared / other namespaces
    try {
        val sharedNamespaces = store.sharedNamespaces
        if (sharedNamespaces != null && sharedNamespaces.isNotEmpty()) {
            for (ns in sharedNamespaces) {
                try {
                    allFolders += store.getFolder(ns.name).list("*")
                } catch (e: Exception) {
                    Log.w("ImapSessionManager", "fetchFolders: Failed to list shared namespace ${ns.name}")
                }
            }
        }
    } catch (e: Exception) {
        Log.d("ImapSessionManager", "fetchFolders: No shared/other namespaces found")
    }

    // Deduplicate by full name
    val seen = mutableSetOf<String>()
    val uniqueFolders = mutableListOf<Folder>()
    for (folder in allFolders) {
        // Set.add returns false for a name already seen, so the first occurrence is kept and
        // personal namespaces win over shared ones.
        if (seen.add(folder.fullName)) {
            uniqueFolders += folder
        }
    }

    // Priority ordering: inbox, drafts, sent, trash, spam, custom
    val sortedFolders = uniqueFolders.sortedBy { f ->
        val n = f.fullName.lowercase()
        // The checks run in order, so a name like "sent/trash" ranks as sent (2); sortedBy is
        // stable, so folders with equal rank keep their listing order.
        when {
            n == "inbox" -> 0
            n.contains("drafts") -> 1
            n.contains("sent") -> 2
            n.contains("trash") -> 3
            n.contains("spam") || n.contains("junk") || n.contains("suspect") -> 4
            else -> 5
        }
    }

    return sortedFolders.map { f ->
        val fullName = f.fullName
        // A folder reporting the NUL char has no separator of its own, so the store-wide one is
        // used, and '.' is the last resort.
        val sep = if (f.separator != '\u0000') f.separator else separator
        val safeSeparator = if (sep != '\u0000') sep else '.'
        FolderInfo(fullName, safeSeparator, -1, -1, 0, 0L, 0L, 0)
    }
}
