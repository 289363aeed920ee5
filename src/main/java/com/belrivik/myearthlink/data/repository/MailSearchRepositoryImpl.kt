/*
 * Runs a message search through the cache manager on the IO dispatcher and returns the search's
 * Boolean result, turning any thrown Exception into false.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.managers.CacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MailSearchRepositoryImpl(
    private val cacheManager: CacheManager
) : MailSearchRepository {

    /**
     * The callback is handed to the search call unchanged; switching to Dispatchers.IO lets
     * callers invoke this from the main thread.
     */
    override suspend fun searchMessages(
        folderId: String,
        searchColumn: Int,
        textToSearch: String,
        callback: CacheManager.SearchCallback
    ): Boolean = withContext(Dispatchers.IO) {
        try {
            CacheManager.singleton().messageSearchForMessages(null, searchColumn, textToSearch, callback)
        } catch (e: Exception) {
           false
        }
    }
}
