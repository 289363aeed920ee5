/*
 * Builds the column values for one msg_text row from a text part. It copies the part's metadata,
 * stores the raw bytes under bodyData and adds a derived plainText column. It touches no database
 * or shared state, so it can run in parallel off the main thread.
 */
package com.belrivik.myearthlink.managers

import android.content.ContentValues
import com.belrivik.myearthlink.presentation.mail.models.Message
import java.nio.charset.StandardCharsets
import org.jsoup.Jsoup

/** Pure off-thread helper: build ContentValues for one text part (includes plainText). */
internal fun buildTextPartValues(part: Message.ELMailPartInfo): ContentValues {
    val cv = ContentValues()
    cv.put("uid", part.mUid)
    cv.put("folderId", part.mFolderId)
    cv.put("partId", part.mPartId)
    cv.put("dateMillis", part.mDateMillis)
    cv.put("size", part.mSize)
    cv.put("partEncoding", part.mEncoding)
    cv.put("type", part.mType)
    cv.put("filename", part.mFilename)
    cv.put("mimeType", part.mMimeType)
    cv.put("charset", part.mCharset)
    cv.put("uniqueId", part.mUniqueId)
    cv.put("contentId", part.mContentId)
    cv.put("contentLocation", part.mContentLocation)
    cv.put("contentDescription", part.mContentDescription)
    // The boolean is stored as the integer 1 or 0.
    cv.put("inline", if (part.mInline) 1 else 0)
    cv.put("flags", part.mFlags)
    cv.put("parentMimeType", part.mParentMimeType)
    cv.put("bodyData", part.mData)
    // When mData is null, no plainText column is put at all, not even an empty one.
    part.mData?.let { data ->
        when {
            "text/html".equals(part.mMimeType, true) -> {
                try {
                    // The bytes are decoded as UTF-8 whatever mCharset says.
                    val html = String(data, StandardCharsets.UTF_8)
                    val doc = Jsoup.parse(html)
                    // Jsoup's text() drops the tags and joins the text with collapsed whitespace,
                    // so "<p>Hi</p><p>there</p>" becomes "Hi there".
                    cv.put("plainText", doc.body()?.text() ?: "")
                } catch (e: Exception) {
                    // A parse failure gives an empty plainText instead of throwing out of the
                    // builder.
                    cv.put("plainText", "")
                }
            }
            "text/plain".equals(part.mMimeType, true) ->
                cv.put("plainText", String(data, StandardCharsets.UTF_8))
            else -> cv.put("plainText", "")
        }
    }
    return cv
}
