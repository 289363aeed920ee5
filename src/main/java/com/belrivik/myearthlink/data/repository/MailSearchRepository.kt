/*
 * Declares a suspending search for text in one column of a folder's messages, which reports
 * through a CacheManager callback and returns a Boolean.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.managers.CacheManager

interface MailSearchRepository {
    suspend fun searchMessages(folderId: String, searchColumn: Int, textToSearch: String, callback: CacheManager.SearchCallback): Boolean
}
