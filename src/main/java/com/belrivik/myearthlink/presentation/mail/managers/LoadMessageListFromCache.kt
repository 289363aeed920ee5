/*
 * Loads one folder's cached messages into the list adapter and records their (uid, flags) pairs
 * under mLock. A folder id of -1 is first looked up by name. Rows then come in pages, and on the
 * main thread the adapter gets the whole list so far after the first page and after the last.
 * Returns false if the folder or its id is missing.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import android.util.Pair

import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager.MessageListItemData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageManager.loadMessageListFromCache(folderName: String): Boolean {
    val t0 = System.currentTimeMillis()
    Log.i("MessageManager", "[FS-TIMING] cache-load START $folderName")
    val messageList = ArrayList<MessageListItemData>()
    val folderData = FolderManager.singleton().getFolderData(folderName) ?: return false
    if (folderData.mId == -1L) {
        val db = CacheManager.singleton().getDatabase()
        if (db != null) {
            val folderId = CacheManager.singleton().folderGetIdByName(folderData.mFolderName, db)
            if (folderId != -1L) folderData.mId = folderId
        }
    }
    if (folderData.mId == -1L) return false
    var offset = 0L
    var limit: Long
    while (true) {
        limit = if (offset > 0) 500L else 25L
        val loaded: Long = CacheManager.singleton().messageLoadListDataFromDB(messageList, folderData, offset, limit).toLong()
        // Example: pages of 25, 500, then 120 rows set the adapter twice, with 25 rows and then
        // 645.
        if (offset == 0L || loaded < limit) {
            val currentBatch = messageList.toList().filterIsInstance<MessageListItemData>()
            withContext(Dispatchers.Main) { setCachedMessageBatch(currentBatch) }
            if (offset == 0L) Log.i("MessageManager", "[FS-TIMING] cache-load FIRST-PAINT $folderName = ${System.currentTimeMillis() - t0}ms (${currentBatch.size} rows)")
        }
        offset += loaded
        // A short or empty page ends the loop, while a full page means more rows may remain.
        if (loaded != limit) break
    }
    val uids = messageList.mapNotNull { item ->
        item.message?.let { Pair.create(it.uid, it.flags) }
    }
    synchronized(mLock) {
        mCachedUids.clear(); mCachedUids.addAll(uids)
        mUidList = ArrayList(uids)
    }
    return true
}
