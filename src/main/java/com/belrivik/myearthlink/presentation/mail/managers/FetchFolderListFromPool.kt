/*
 * Builds the account's folder list by listing every personal and shared IMAP namespace, and falls
 * back to a full listing of the default folder when namespaces are unavailable. The results go
 * into one list, which is deduplicated by full name and mapped to FolderInfo records. Counts in
 * those records are -1 and UID fields are 0. The hierarchy separator is read from the server once
 * and kept on the pool for later calls and for folders that report none.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import com.belrivik.myearthlink.presentation.mail.core.ImapConnectionPool
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import jakarta.mail.Folder
import jakarta.mail.Store

internal suspend fun MailBackgroundSyncManager.fetchFolderListFromPool(store: Store, pool: ImapConnectionPool): List<ImapSessionManager.FolderInfo> {
        val defaultFolder = store.getDefaultFolder()

        // Separator cache
        val separator = pool.cachedSeparator ?: run {
            // This query runs only while the pool has no cached separator. Storing the value lets
            // later calls skip the round trip.
            val s = defaultFolder.getSeparator()
            pool.setCachedSeparator(s)
            s
        }

        // Namespace-first folder discovery
        val allFolders = mutableListOf<Folder>()
        try {
            val personalNamespaces = store.personalNamespaces
            if (personalNamespaces != null && personalNamespaces.isNotEmpty()) {
                for (ns in personalNamespaces) {
                    try {
                        // A namespace with a null or empty name is the root, so the default folder
                        // is listed instead of looked up by name.
                        val nsFolder = if (!ns.name.isNullOrEmpty()) store.getFolder(ns.name) else store.defaultFolder
                        allFolders.addAll(nsFolder.list("*"))
                    } catch (e: Exception) {
                        // A failure in one namespace is logged, and the remaining namespaces are
                        // still listed.
                        Log.w("MailBackgroundSync", "fetchFolderList: Failed to list personal namespace ${ns.name}")
                    }
                }
            } else {
                // No namespaces: list everything under the default folder
                allFolders.addAll(store.defaultFolder.list("*"))
            }
        } catch (e: Exception) {
            Log.w("MailBackgroundSync", "fetchFolderList: Failed to get personal namespaces", e)
            // If reading the namespaces fails, the whole default folder is listed instead. A
            // second failure is ignored, so the result can be empty.
            try { allFolders.addAll(store.defaultFolder.list("*")) } catch (_: Exception) {}
        }

        try {
            // Shared namespaces are optional. Any failure here leaves the personal results
            // untouched.
            val sharedNamespaces = store.sharedNamespaces
            if (sharedNamespaces != null && sharedNamespaces.isNotEmpty()) {
                for (ns in sharedNamespaces) {
                    try {
                        val nsFolder = store.getFolder(ns.name)
                        allFolders.addAll(nsFolder.list("*"))
                    } catch (e: Exception) {
                        Log.w("MailBackgroundSync", "fetchFolderList: Failed to list shared namespace ${ns.name}")
                    }
                }
            }
        } catch (e: Exception) { Log.d("MailBackgroundSync", "fetchFolderList: No shared namespaces found") }

        // If EarthLink Services wasn't found under any namespace, explicitly probe it.
        val hasEarthLinkServices = allFolders.any { it.fullName.contains("EarthLink Services", ignoreCase = true) }
        // The match is a case-insensitive substring test on full names, so this probe runs only
        // when no discovered folder contains that text. Probe errors are ignored.
        if (!hasEarthLinkServices) {
            try {
                val elsFolder = store.getFolder("EarthLink Services")
                if (elsFolder.exists()) {
                    allFolders.addAll(elsFolder.list("*"))
                    Log.i("MailBackgroundSync", "Discovery: Found 'EarthLink Services' via explicit probe (Background Sync).")
                }
            } catch (e: Exception) { }
        }

        return allFolders.distinctBy { it.fullName }.map { folder ->
            ImapSessionManager.FolderInfo(
                folder.fullName,
                (if (folder.separator != '\u0000') folder.separator else separator).let { if (it == '\u0000') '.' else it },
                -1,
                -1,
                0,
                0L,
                0L,
                0
            )
        }
    }
