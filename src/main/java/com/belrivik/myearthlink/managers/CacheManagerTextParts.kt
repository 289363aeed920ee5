package com.belrivik.myearthlink.managers

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.belrivik.myearthlink.presentation.mail.models.Message
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Batch-inserts text parts. plainText HTML parsing and ContentValues building run in
 * parallel on Dispatchers.Default. All ContentValues are built before the transaction opens.
 */
internal suspend fun CacheManager.messageAddOrUpdateTextParts(partInfos: List<Message.ELMailPartInfo>?) {
    if (partInfos.isNullOrEmpty()) return
    try {
        val db = getDatabase() ?: return
        // Build ContentValues in parallel on the Default thread pool; HTML parsing (Jsoup) is the CPU work.
        val cvList = coroutineScope {
            partInfos.map { part ->
                async(Dispatchers.Default) { buildTextPartValues(part) }
            }.awaitAll()
        }
        // Single transaction for all inserts
        db.beginTransactionNonExclusive()
        try {
            for (cv in cvList) {
                // A conflicting row with the same unique key is replaced rather than failing the
                // insert.
                db.insert("msg_text", SQLiteDatabase.CONFLICT_REPLACE, cv)
            }
            db.setTransactionSuccessful()
        } finally {
            // Without setTransactionSuccessful, every insert in this batch rolls back.
            db.endTransaction()
        }
    } catch (e: Exception) {
        Log.e("CacheManager", "Batch text parts insert failed", e)
    }
}
