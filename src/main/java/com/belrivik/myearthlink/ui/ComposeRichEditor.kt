/*
 * Extends the RichEditor compose view so that images referenced by cid: URLs in the HTML are
 * served from the current message's attachments. For each request, the installed web client looks
 * first in the cached attachments and then in the message's own attachment list. Data already in
 * memory is returned directly. Otherwise a download is started and a piped stream is handed back
 * to the WebView, which reads from it as the bytes arrive.
 */
package com.belrivik.myearthlink.ui

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.util.AndroidUtils
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.util.ArrayList
import java.util.Collections
import jp.wasabeef.richeditor.RichEditor

class ComposeRichEditor : RichEditor {
    protected inner class ComposeEditorWebViewClient : EditorWebViewClient() {
        /**
         * Both overloads are kept: the WebResourceRequest form is used by newer WebView versions
         * and the String form by older ones, and each routes to the same handler.
         */
        override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
            val uri = request.url
            return handleIntercept(uri)
        }

        override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
            val uri = Uri.parse(url)
            return handleIntercept(uri)
        }

        private fun handleIntercept(uri: Uri): WebResourceResponse? {
            // Returning null leaves the request to the WebView's normal loading, so only cid: URLs
            // are ever intercepted.
            val scheme = uri.scheme

            //no scheme?
            return if (TextUtils.isEmpty(scheme)) null else if (scheme.equals("cid", ignoreCase = true)) {
                val currentMessage = MessageManager.singleton().currentMessage
                // For cid:logo@x the scheme-specific part is logo@x, which is compared exactly
                // against each attachment's mContentId.
                val contentID = uri.schemeSpecificPart
                if (!TextUtils.isEmpty(contentID) && currentMessage != null) {
                    val attachments: MutableList<Message.ELMailPartInfo> = ArrayList()
                    // Fills the local list with cached attachments for this message's uid and
                    // folder. A match here is served as is, without the inline marking done in the
                    // second pass.
                    CacheManager.singleton().messageGetAttachmentsForUid(currentMessage.uid,
                            FolderManager.singleton().getFolderData(currentMessage.folderId), attachments, true, true)
                    for (info in attachments) {
                        if (!TextUtils.isEmpty(info.mContentId)) {
                            if (contentID == info.mContentId) {
                                if (info.mData != null) {
                                    // MIME type and encoding are left null, so the WebView gets
                                    // only the raw bytes.
                                    return WebResourceResponse(null, null, ByteArrayInputStream(info.mData))
                                }
                            }
                        }
                    }

                    //2nd..check our inline attachments
                    for (info in currentMessage.attachmentInfos) {
                        if (!TextUtils.isEmpty(info.mContentId)) {
                            if (contentID == info.mContentId) {
                                // Marks the part as inline before serving it, so it is stored with
                                // that flag in the cache below.
                                info.mInline = true

                                // if the data is available return it, else download it
                                if (info.mData != null) {
                                    CacheManager.singleton().messageAddOrUpdateAttachmentsSync(Collections.singletonList(info)) //make sure to mark inline
                                    return WebResourceResponse(null, null, ByteArrayInputStream(info.mData))
                                } else {
                                    try {

                                        //write buffer from our piped output stream to our piped input streamback to the webview
                                        val pos = PipedOutputStream()
                                        // Connecting the input end to the output here means the
                                        // WebView can start reading immediately and blocks until
                                        // bytes are written or the output is closed.
                                        val pis = PipedInputStream(pos)
                                        // The download is started through
                                        // AndroidUtils.runOnUIThread, while this interceptor
                                        // returns the pipe straight away.
                                        AndroidUtils.runOnUIThread(Runnable {
                                            MessageManager.singleton().downloadAttachment(info, object : OperationCallback {
                                                override fun succeeded() {
                                                    // Writing happens on a fresh thread because a piped
                                                    // write can block once the pipe's buffer fills.
                                                    // Writing on the reader's thread, or inside the
                                                    // callback, could then stall.
                                                    Thread(Runnable {
                                                        try {
                                                            // Writes whatever info.mData holds when success is
                                                            // reported; closing afterwards gives the reader
                                                            // end-of-stream.
                                                            pos.write(info.mData)
                                                            pos.flush()
                                                            pos.close()
                                                        } catch (e: IOException) {
                                                        }
                                                    }).start()
                                                }

                                                override fun failed(exception: ELMailException) {
                                                    Thread(Runnable {
                                                        try {
                                                            // On failure the output is only closed, so the
                                                            // WebView sees an empty body instead of waiting
                                                            // forever.
                                                            pos.close()
                                                        } catch (e: IOException) {
                                                        }
                                                    }).start()
                                                }
                                            })
                                        })
                                        // Streams the pending download into the WebView. If
                                        // setting up the pipe throws, the exception is swallowed
                                        // and the search continues with the next attachment.
                                        return WebResourceResponse(null, null, pis)
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                    }

                    //no matching attachment, let the request fall through
                }
                // Reached when the content id is empty, there is no current message, or no
                // attachment matched, so the WebView loads the URL itself.
                null
            } else null
        }
    }

    constructor(context: Context?) : super(context) {}
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * Supplies the intercepting client in place of the base EditorWebViewClient that RichEditor
     * would otherwise use.
     */
    override fun createWebviewClient(): EditorWebViewClient {
        return ComposeEditorWebViewClient()
    }
}
