/*
 * Stores a message's attachment parts in the cache database's attachments table, one row per part,
 * all inside a single transaction. Each part's fields are copied into a ContentValues keyed by
 * column name, with the raw bytes under binaryData. Any exception is logged and swallowed, so the
 * caller gets no signal that the insert failed.
 */
package com.belrivik.myearthlink.managers

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.belrivik.myearthlink.presentation.mail.models.Message

/**
 * Inserts all attachment parts in one transaction.
 */
internal suspend fun CacheManager.messageAddOrUpdateAttachments(partInfos: List<Message.ELMailPartInfo>?) {
    // A null or empty list returns before the database is opened.
    if (partInfos.isNullOrEmpty()) return
    try {
        val db = getDatabase() ?: return
        // All inserts in the loop are committed together or not at all.
        db.beginTransactionNonExclusive()
        try {
            for (part in partInfos) {
                val cv = ContentValues().apply {
                    put("uid", part.mUid)
                    put("folderId", part.mFolderId)
                    put("partId", part.mPartId)
                    put("dateMillis", part.mDateMillis)
                    put("size", part.mSize)
                    put("partEncoding", part.mEncoding)
                    put("type", part.mType)
                    put("filename", part.mFilename)
                    put("mimeType", part.mMimeType)
                    put("charset", part.mCharset)
                    put("uniqueId", part.mUniqueId)
                    put("contentId", part.mContentId)
                    put("contentLocation", part.mContentLocation)
                    put("contentDescription", part.mContentDescription)
                    // The boolean is stored as the integer 1 or 0.
                    put("inline", if (part.mInline) 1 else 0)
                    put("flags", part.mFlags)
                    put("parentMimeType", part.mParentMimeType)
                    put("binaryData", part.mData)
                }
                // With CONFLICT_REPLACE, a row that clashes with an existing row on a unique
                // constraint replaces it, so adding the same part again overwrites the old row.
                db.insert("attachments", SQLiteDatabase.CONFLICT_REPLACE, cv)
            }
            // If the loop throws, this line is skipped, endTransaction rolls the transaction back,
            // and none of the parts in this batch are kept.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    } catch (e: Exception) {
        Log.e("CacheManager", "Batch attachment insert failed", e)
    }
}
