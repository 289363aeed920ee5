/*
 * Passes a column-type text search to CacheManager, whose callback receives the results.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log

import com.belrivik.myearthlink.managers.CacheManager

internal fun MessageManager.searchMessagesImpl(
    columnType: Int,
    searchText: String,
    callback: CacheManager.SearchCallback
) {
    // Exceptions are only logged here, not reported to the callback.
    try {
        CacheManager.singleton().messageSearchForMessages(null, columnType, searchText, callback)
    } catch (e: Exception) {
        Log.e("MessageManager", "Search failed", e)
    }
}
