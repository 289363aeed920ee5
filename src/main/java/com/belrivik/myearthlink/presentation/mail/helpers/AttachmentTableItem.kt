/*
 * Builds the small icon shown for one mail attachment. When the MIME type is a supported image and
 * data is present, the icon is decoded from the attachment's own bytes. Otherwise it uses a
 * MIME-type icon or the generic attachment drawable. The result is shrunk once, at construction,
 * to a 24×24 thumbnail.
 */
package com.belrivik.myearthlink.presentation.mail.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.models.Message.ELMailPartInfo
import com.belrivik.myearthlink.util.FileUtils
import com.belrivik.myearthlink.util.StringUtil
import java.util.Locale

/**
 * Generates thumbnails if possible for attachments or assigns a general icon according to mime type if a specific thumbnail is unavailable
 */
class AttachmentTableItem(attachment: ELMailPartInfo) {
    private val mAttachmentInfo: ELMailPartInfo = attachment
    private val mThumbnail: Bitmap?

    init {
        // Lowercased with Locale.ROOT so the supported-type lookup does not depend on the device
        // locale.
        val mimeType = StringUtil.stringOrEmptyString(attachment.mMimeType).lowercase(Locale.ROOT)
        val imageData = attachment.mData

        // decodeByteArray returns null for bytes it can't decode, which leaves the thumbnail null
        // rather than falling back to an icon.
        val mimetypeImage: Bitmap? = if (Message.sSupportedImageMimeTypes.contains(mimeType) && imageData != null) {
            BitmapFactory.decodeByteArray(imageData, 0, imageData.size)
        } else {
            FileUtils.getIconForMimeType(mimeType)
                ?: BitmapFactory.decodeResource(
                    MyEarthLink.appContext.resources,
                    R.drawable.emailattachmenticon
                )
        }

        // extractThumbnail scales and center-crops to 24×24 pixels; a null source gives a null
        // thumbnail.
        mThumbnail = mimetypeImage?.let {
            ThumbnailUtils.extractThumbnail(
                mimetypeImage,
                24,
                24
            )
        }
    }

    val thumbnail: Bitmap?
        get() = mThumbnail

    val name: String
        get() {
            return StringUtil.stringOrEmptyString(mAttachmentInfo.mFilename)
        }


    val attachment: ELMailPartInfo
        get() = mAttachmentInfo

}
