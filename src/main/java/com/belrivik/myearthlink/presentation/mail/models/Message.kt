/*
 * Represents one mail message for display, storage and sending: header strings, uid, folder id,
 * flags, size and timestamp, plus three lists of ELMailPartInfo for body text, inline parts and
 * attachments. A message is either built from an IMAP fetch result, whose part metadata
 * categorizeParts sorts into the three lists, or composed through the setters. fetchMessageHtml
 * loads missing part bytes from CacheManager or the IMAP session on background threads.
 * buildMessageHtml then decodes every body part, filters it through a Jsoup safelist and embeds
 * images as data URIs into one HTML document. A complete render is kept in mRenderedHtml and in a
 * shared LruCache keyed by folder id and uid, while getRFC822Data turns the cached parts back into
 * MIME bytes through MailMessageBuilder.
 */
package com.belrivik.myearthlink.presentation.mail.models

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.util.LruCache
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ELOperationCallback
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.MailAddress
import com.belrivik.myearthlink.presentation.mail.core.MailMessageBuilder
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.helpers.MailUtilities
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.HTMLUtils
import com.belrivik.myearthlink.util.ListUtils
import com.belrivik.myearthlink.util.SortedInsertUniqueArrayList
import jakarta.mail.Address
import jakarta.mail.Multipart
import jakarta.mail.Session
import jakarta.mail.internet.MimeMessage
import jakarta.mail.internet.MimeUtility
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.Serializable
import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.jsoup.Jsoup
import org.jsoup.safety.Safelist

class Message : Serializable {

    /**
     * Preview text, null until loadPlainTextFirstLine runs. After that it holds at most 100
     * characters of body text, with newlines and runs of whitespace collapsed to single spaces.
     */
    @JvmField
    var mPlainTextFirstLine: String? = null

    /**
     * Parts classed as attachments by categorizeParts, or set through setAttachmentInfos and
     * addPart. Its size becomes mAttachCount, and deleteFileReferences deletes the mFile of each
     * entry. Of these parts, fetchMessageHtml fetches only images without a Content-ID.
     */
    @JvmField
    var mAttachmentInfos = SortedInsertUniqueArrayList<ELMailPartInfo>(
        ELMailPartInfoComparator(false)
    )

    /**
     * Inline parts, mostly images and parts with a Content-ID. buildMessageHtml matches their
     * Content-ID or Content-Location against cid: image sources and appends leftover images at the
     * end. An rfc822 part found in this list makes fetchMessageHtml discard all three lists and
     * read the structure from the server again.
     */
    @JvmField
    var mInlineAttachmentInfos = SortedInsertUniqueArrayList<ELMailPartInfo>(
        ELMailPartInfoComparator(false)
    )

    /**
     * Text parts that make up the displayed body, plus message/rfc822 parts and delivery or
     * disposition report parts. When this list is empty, buildMessageHtml shows the not-yet-loaded
     * placeholder and the result stays out of both caches.
     */
    @JvmField
    var mBodyTextInfos = SortedInsertUniqueArrayList<ELMailPartInfo>(
        ELMailPartInfoComparator(false)
    )

    /**
     * Message uid, used as the cache key and for every IMAP part fetch. The no-argument
     * constructor seeds it from System.currentTimeMillis(), and updateUid changes it together with
     * the uid of every part.
     */
    @JvmField
    var mUid = 0L
    /**
     * Null until a folder is known. getFolderId and the part setters fall back to -1 when it is
     * null, and categorizeParts only updates the cache record when it is above 0.
     */
    @JvmField
    var mFolderId: Long? = null
    @JvmField
    var mSize = 0L
    @JvmField
    var mFlags = 0
    /**
     * Epoch milliseconds: the server internal date, else the parsed Date header, else 0.
     * categorizeParts copies it into each part's mDateMillis.
     */
    @JvmField
    var mTimestamp = 0L

    /**
     * Empty rather than null for fetched messages that have no subject. getRFC822Data only sets a
     * subject when this is non-empty.
     */
    @JvmField
    var mSubject: String? = null
    /**
     * A single RFC 822 address string for the first From address only, or the literal
     * "<unspecified>" when there is none. getDisplayFrom parses it back with MailAddress.parse.
     */
    @JvmField
    var mFrom: String? = null
    /**
     * Recipient lists are stored as single strings made by
     * MailUtilities.nonEncodedRFC822StringForAddresses. getRFC822Data splits them back into lists
     * with MailAddress.addressesWithRFC822String.
     */
    @JvmField
    var mTo: String? = null
    @JvmField
    var mCC: String? = null
    @JvmField
    var mBCC: String? = null
    @JvmField
    var mReplyTo: String? = null
    /**
     * Attachment count reported by the server for messages whose parts are unknown.
     * categorizeParts overwrites it with the size of mAttachmentInfos, and the attachCount getter
     * returns it only while all three part lists are empty.
     */
    @JvmField
    var mAttachCount = 0

    /**
     * Last fully loaded render. fetchMessageHtml returns it without any I/O when a callback is
     * given; dispose and deserialization leave it null.
     */
    @Transient
    private var mRenderedHtml: String? = null

    /**
     * Creates a new outgoing message. The uid comes from the clock and the folder is the outbox
     * record's id; all part lists stay empty until setters or setHtmlBody fill them.
     */
    constructor() {
        mUid = System.currentTimeMillis()
        mFolderId = FolderManager.FolderRecord.sOutbox.mId
    }

    /**
     * Builds a message from an IMAP fetch result. Header fields are copied first, then the folder
     * path is resolved, and part metadata is categorized only when FolderManager knows the folder.
     * The order matters because categorizeParts reads mUid, mFolderId and mTimestamp when it
     * stamps each part.
     */
    constructor(message: ImapSessionManager.FetchedMessage, folderPath: String) {
        mUid = message.uid
        mSize = message.size.toLong()
        mFlags = message.flags

        // Try to get the internal date
        mTimestamp = message.internalDate?.time ?: 0L

        // If the internal date is missing, fall back to the Date header
        if (mTimestamp == 0L && message.headers != null) {
            // Only the first Date header value is parsed. SimpleDateFormat.parse(String) stops
            // once the pattern has matched, so trailing text such as a zone comment in parentheses
            // does not cause a failure. Locale.US keeps English day and month names parsable
            // whatever the device locale.
            val dateHeader = message.headers["Date"]
            if (dateHeader?.isNotEmpty() == true) {
                try {
                    // Try standard RFC 2822 format first
                    // Example: "Mon, 4 Nov 2024 10:30:00 +0000"
                    val format = java.text.SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", java.util.Locale.US)
                    mTimestamp = format.parse(dateHeader[0])?.time ?: 0L
                } catch (e: Exception) {
                    // Try format without day name
                    // Example: "4 Nov 2024 10:30:00 +0000"
                    try {
                        // Reached only when the first pattern throws. A header that fits neither
                        // pattern leaves mTimestamp at 0.
                        val simpleFormat = java.text.SimpleDateFormat("d MMM yyyy HH:mm:ss Z", java.util.Locale.US)
                        mTimestamp = simpleFormat.parse(dateHeader[0])?.time ?: 0L
                    } catch (e2: Exception) {
                        // Date parsing failed, leave as 0
                    }
                }
            }
        }

        mSubject = message.subject ?: ""

        // Only the first From address is kept. With no sender at all, the field becomes
        // "<unspecified>".
        mFrom = message.from?.firstOrNull()?.let {
            MailUtilities.nonEncodedRFC822StringForAddress(it, false)
        } ?: "<unspecified>"
        // Catches a sender that formats to an empty string, so mFrom is never empty after this
        // constructor.
        if (TextUtils.isEmpty(mFrom)) {
            mFrom = "<unspecified>"
        }

        mTo = MailUtilities.nonEncodedRFC822StringForAddresses(message.to, true)
        mCC = MailUtilities.nonEncodedRFC822StringForAddresses(message.cc, true)
        mBCC = MailUtilities.nonEncodedRFC822StringForAddresses(message.bcc, true)
        mReplyTo = MailUtilities.nonEncodedRFC822StringForAddresses(message.replyTo, true)

        // The folder is looked up by its path. When the path is unknown, no folder id is stored
        // and no parts are categorized, so every part list stays empty.
        val folderManager = FolderManager.singleton()
        val folderData = folderManager.getFolderData(folderPath)
        if (folderData != null) {
            mFolderId = folderData.mId
            // An empty part list still reaches categorizeParts, which then clears the lists and
            // sets mAttachCount to 0.
            message.parts?.let {
                categorizeParts(it)
            }
        }

        // Sync attachment count from server if no parts found
        if (message.parts.isNullOrEmpty() && message.attachmentCount > 0) {
            // Applied after categorizeParts, and only when the fetch carried no part metadata, so
            // a known part structure always decides the count. Example: no parts and
            // attachmentCount 2 give mAttachCount 2, and attachCount reports 2.
            mAttachCount = message.attachmentCount
        }
    }

    /**
     * Rebuilds all three part lists from fetched metadata in the order given, then syncs the
     * attachment count. Container parts (message/rfc822 and the two report types) always go to the
     * body list. Other parts become attachments when the disposition says attachment, or when they
     * have a filename and are not true inline parts. Non-text parts, and text parts that are
     * inline candidates with a Content-ID, go to the inline list, and remaining non-text parts are
     * logged and dropped. Remaining text parts join the body unless their parent is
     * message/rfc822, in which case they are dropped without a log.
     */
    private fun categorizeParts(parts: List<ImapSessionManager.PartMetadata>?) {
        // A null list leaves the existing lists and count untouched. An empty list, by contrast,
        // clears them.
        if (parts == null) return

        mAttachmentInfos.clear()
        mInlineAttachmentInfos.clear()
        mBodyTextInfos.clear()

        Log.d(TAG, "categorizeParts: Start for UID $mUid")

        for (part in parts) {
            // The PartMetadata constructor copies only part fields. The owning message's uid,
            // folder id (-1 when unknown) and timestamp are therefore stamped here before the part
            // is stored.
            val info = ELMailPartInfo(part)
            info.mUid = mUid
            info.mFolderId = mFolderId ?: -1L
            info.mDateMillis = mTimestamp // Set the timestamp from the message

            val mimeType = part.mimeType
            val disposition = part.disposition
            // Comparing from the literal side keeps a null disposition false instead of throwing.
            val isAttachmentDisp = "attachment".equals(disposition, ignoreCase = true)
            val isInlineDisp = "inline".equals(disposition, ignoreCase = true)

            val hasContentId = !part.contentId.isNullOrEmpty()
            val hasFilename = !part.filename.isNullOrEmpty()
            val isImage = mimeType?.startsWith("image/", ignoreCase = true) == true
            val isRFC822 = "message/rfc822".equals(mimeType, ignoreCase = true)
            val isStatusReport = "message/delivery-status".equals(mimeType, ignoreCase = true) ||
                                 "message/disposition-notification".equals(mimeType, ignoreCase = true)
            val isText = mimeType?.lowercase()?.startsWith("text/") == true
            val isContainer = isRFC822 || isStatusReport

            // Determine primary category intent
            val isInlineCandidate = (isImage || hasContentId || (isInlineDisp && !isText)) && !isContainer
            // Worked cases: image/png with a Content-ID and no disposition is an inline candidate
            // and true inline, so it lands in the inline list with mInline true. image/jpeg with a
            // filename but no Content-ID is a candidate but not true inline, so its filename makes
            // it an attachment. text/html with a Content-ID and inline disposition is also true
            // inline and goes to the inline list.
            val isTrueInline = (isInlineDisp || (hasContentId && isImage && !isAttachmentDisp)) && !isContainer
            // Every category flag is forced false for container parts. A forwarded message with a
            // filename therefore still goes to the body list, never to attachments.
            val isAttachment = (isAttachmentDisp || (hasFilename && !isTrueInline)) && !isContainer

            // Attachment is tested first, so a part with attachment disposition is never inline
            // even if it has a Content-ID, and mInline is reset to false on it.
            if (isAttachment) {
                // Attachment: NOT inline
                mAttachmentInfos.add(info)
                info.mInline = false
            } else if (!isContainer && (!isText || (isInlineCandidate && hasContentId))) {
                // Reached by non-text parts and by text parts that are inline candidates with a
                // Content-ID. Example: application/octet-stream with no filename, disposition or
                // Content-ID is not a candidate, so it is only logged and appears in none of the
                // lists.
                if (isInlineCandidate || isInlineDisp) {
                    // An inline disposition, or an image with a Content-ID, sets mInline. An image
                    // without a Content-ID or disposition still joins the inline list but keeps
                    // mInline false; buildMessageHtml reads that flag only for parts that have a
                    // Content-ID.
                    if (isTrueInline) {
                        info.mInline = true
                    }
                    mInlineAttachmentInfos.add(info)
                } else {
                    // Skip unknown parts - they can be fetched when needed
                    Log.w(TAG, "categorizeParts: Ignoring unknown part type: ${part.partId} (${part.mimeType})")
                }
            } else if (isContainer || !"message/rfc822".equals(part.parentMimeType, ignoreCase = true)) {
                // RFC 822 (Forwarded) and Status Reports stay in the Body, as do text parts outside a forwarded message
                mBodyTextInfos.add(info)
            }
        }

        // Example: a newly constructed message starts at 0. With two attachment parts the count
        // becomes 2, which differs from 0, so the cached record is updated when the uid and folder
        // id are both positive. A message without a resolved folder id (-1) never triggers the
        // update.
        val oldCount = mAttachCount
        mAttachCount = mAttachmentInfos.size

        // Update the cached record's attachment count when it changed
        if (oldCount != mAttachCount && mUid > 0 && (mFolderId ?: -1L) > 0) {
            com.belrivik.myearthlink.managers.CacheManager.singleton().messageUpdateAttachCount(
                mUid, mFolderId ?: -1L, mAttachCount
            )
        }

        Log.d(TAG, "categorizeParts: Summary - Body: ${mBodyTextInfos.size}, Inline: ${mInlineAttachmentInfos.size}, Attachments: ${mAttachmentInfos.size}")
    }

    /**
     * Runs dispose when the object is garbage collected, so files referenced by attachment parts
     * are deleted at that point as well.
     */
    @Throws(Throwable::class)
    protected fun finalize() {
        dispose()
    }

    /**
     * Frees memory held by the message: the rendered HTML and every part's bytes are dropped and
     * attachment files are deleted, while part metadata stays. Afterwards needsData() is true for
     * each part. A later fetchMessageHtml therefore fetches the bytes again, unless the shared
     * sHtmlCache still holds a render for this folder and uid.
     */
    fun dispose() {
        mRenderedHtml = null
        deleteFileReferences()
        for (info in mBodyTextInfos) info.mData = null
        for (info in mInlineAttachmentInfos) info.mData = null
        for (info in mAttachmentInfos) info.mData = null
    }

    /**
     * Only the attachment list is scanned; inline and body parts keep their mFile. Each reference
     * is cleared even when its file did not exist.
     */
    fun deleteFileReferences() {
        for (attachmentInfo in mAttachmentInfos) {
            attachmentInfo.mFile?.let {
                if (it.exists()) it.delete()
            }
            attachmentInfo.mFile = null
        }
    }

    /**
     * Prefers the categorized list once any part list has entries, even if that gives 0
     * attachments; the stored count is used only while all lists are empty. Example: a header-only
     * fetch with attachmentCount 3 reports 3. After the structure is categorized into one body
     * part and no attachments, it reports 0.
     */
    val attachCount: Int
        get() {
            return if (mAttachmentInfos.isNotEmpty() ||
                mInlineAttachmentInfos.isNotEmpty() ||
                mBodyTextInfos.isNotEmpty()) {
                mAttachmentInfos.size
            } else {
                mAttachCount
            }
        }

    /**
     * Has no effect on attachCount while any part list is non-empty.
     */
    fun setAttachCount(count: Int) {
        this.mAttachCount = count
    }

    fun getBCC(): String? {
        return mBCC
    }

    fun setBCC(bcc: String?) {
        mBCC = bcc
    }

    /**
     * Overload that formats a MailAddress list into the stored string. setCC and setTo follow the
     * same pattern.
     */
    fun setBCC(bccs: List<MailAddress>) {
        mBCC = MailUtilities.nonEncodedRFC822StringForAddresses(bccs, true)
    }

    fun getCC(): String? {
        return mCC
    }

    fun setCC(cc: String?) {
        mCC = cc
    }

    fun setCC(ccs: List<MailAddress>) {
        mCC = MailUtilities.nonEncodedRFC822StringForAddresses(ccs, true)
    }

    fun getFlags(): Int {
        return mFlags
    }

    fun setFlags(flags: Int) {
        mFlags = flags
    }

    val flags: Int
        @JvmName("flagsValue") get() = getFlags()

    fun getFrom(): String? {
        return mFrom
    }

    fun setFrom(from: String?) {
        mFrom = from
    }

    /**
     * This passes true to the formatter, unlike the fetch constructor, which passes false for the
     * first sender.
     */
    fun setFrom(fromAddress: MailAddress) {
        mFrom = MailUtilities.nonEncodedRFC822StringForAddress(fromAddress, true)
    }

    /**
     * Derives the sender label by parsing mFrom: the display name if present, else the mailbox,
     * else "<unspecified>". The literal "<unspecified>" stored by the fetch constructor goes
     * through MailAddress.parse like any other value.
     */
    fun getDisplayFrom(): String {
        var displayFrom: String? = null
        val addressFrom: MailAddress?

        if (!mFrom.isNullOrEmpty()) {
            addressFrom = MailAddress.parse(mFrom!!)

            addressFrom?.let {
                displayFrom = it.displayName()
                if (displayFrom.isNullOrEmpty()) {
                    displayFrom = it.mailbox()
                }
            }
        }

        if (displayFrom.isNullOrEmpty()) {
            displayFrom = "<unspecified>"
        }
        // The not-null assertion holds because the empty case was replaced just above.
        return displayFrom!!
    }

    fun getReplyTo(): String? {
        return mReplyTo
    }

    fun setReplyTo(replyTo: String?) {
        mReplyTo = replyTo
    }

    fun getSize(): Long {
        return mSize
    }

    fun setSize(size: Long) {
        mSize = size
    }

    /**
     * Returns -1 when no folder id is set, the same value that the part setters and cache lookups
     * use.
     */
    fun getFolderId(): Long {
        return mFolderId ?: -1L
    }

    fun setFolderId(folderId: Long) {
        mFolderId = folderId
    }

    val folderId: Long
        @JvmName("folderIdValue") get() = getFolderId()

    fun getSubject(): String? {
        return mSubject
    }

    fun setSubject(subject: String?) {
        mSubject = subject
    }

    fun getTimestamp(): Long {
        return mTimestamp
    }

    fun setTimestamp(timestamp: Long) {
        mTimestamp = timestamp
    }

    fun getTo(): String? {
        return mTo
    }

    fun setTo(to: String?) {
        mTo = to
    }

    fun setTo(tos: List<MailAddress>) {
        mTo = MailUtilities.nonEncodedRFC822StringForAddresses(tos, true)
    }

    fun getUid(): Long {
        return mUid
    }

    fun setUid(uid: Long) {
        mUid = uid
    }

    val uid: Long
        @JvmName("uidValue") get() = getUid()

    fun getPlainTextFirstLine(): String? {
        return mPlainTextFirstLine
    }

    /**
     * Builds the preview from text parts read synchronously through
     * CacheManager.messageGetTextPartsForUid into a fresh list. HTML parts contribute their Jsoup
     * body text, plain parts contribute their raw text, and all other types are ignored. Bytes are
     * decoded with the platform default charset, which is UTF-8 on Android, without looking at
     * mCharset or the transfer encoding.
     */
    fun loadPlainTextFirstLine() {
        val parts = ArrayList<ELMailPartInfo>()
        val folderManager = FolderManager.singleton()
        // An unknown folder leaves the list empty, so the preview becomes an empty string.
        val folderData = folderManager.getFolderData(mFolderId ?: -1L)

        if (folderData != null) {
            com.belrivik.myearthlink.managers.CacheManager.singleton().messageGetTextPartsForUid(mUid, folderData, parts, true)
        }

        val rawContent = StringBuilder()
        for (part in parts) {
            val data = part.mData ?: continue
            if ("text/html".equals(part.mMimeType, ignoreCase = true)) {
                try {
                    // A Jsoup parse failure skips that part instead of aborting the preview.
                    val doc = Jsoup.parse(String(data))
                    doc.body()?.let {
                        rawContent.append(it.text()).append(" ")
                    }
                } catch (e: Exception) {}
            } else if ("text/plain".equals(part.mMimeType, ignoreCase = true)) {
                rawContent.append(String(data)).append(" ")
            }
        }

        val fullText = rawContent.toString().trim()
        // Example: 250 characters of text are cut to the first 100 before whitespace is collapsed,
        // so the stored preview can end up shorter than 100 characters. Text of 40 characters is
        // kept whole.
        val previewLength = if (fullText.length <= 100) fullText.length else 100

        // Clean newlines and redundant spaces
        mPlainTextFirstLine = fullText.substring(0, previewLength)
            .replace('\n', ' ')
            .replace("\\s+".toRegex(), " ")
    }

    /**
     * Replaces every body part with a single text/html part holding the UTF-8 bytes. An empty
     * string leaves mData null, so needsData() stays true for that part. The part id comes from
     * the clock, not from a message structure.
     */
    fun setHtmlBody(htmlBody: String) {
        val attachmentInfo = ELMailPartInfo().apply {
            if (htmlBody.isNotEmpty()) {
                mData = htmlBody.toByteArray(Charsets.UTF_8)
            }
            mMimeType = "text/html"
            mUid = this@Message.mUid
            mFolderId = this@Message.mFolderId ?: -1L
            mDateMillis = System.currentTimeMillis()
            mPartId = System.currentTimeMillis().toString()
        }
        mBodyTextInfos.clear()
        mBodyTextInfos.add(attachmentInfo)
    }

    fun fetchMessageHtml(callback: ELOperationCallback?) {
        fetchMessageHtml(false, callback)
    }

    /**
     * Delivers the body HTML through callback.userData and succeeded(), or reports failed() with
     * an ELMailException. Lookup order: the in-memory render, then sHtmlCache unless force is set,
     * then a background thread. That thread loads the part structure from the cache or the server,
     * then runs fetchAndLoad, which fetches missing bytes before buildMessageHtml renders. The two
     * memory hits answer synchronously on the calling thread; results from the background paths
     * are posted to the UI thread.
     */
    fun fetchMessageHtml(force: Boolean = false, callback: ELOperationCallback?) {
        // Without a callback, the in-memory hit is not taken and the method carries on to the
        // cache and the background work.
        mRenderedHtml?.let {
            if (callback != null) {
                callback.userData = it
                callback.succeeded()
                return
            }
        }

        // Fetches data for every part that needs it, then renders once. It runs on whichever
        // thread calls it: the background thread below or an IMAP callback.
        val fetchAndLoad = Runnable {
            // A copy, so later changes to mBodyTextInfos do not affect this emptiness check.
            val partsToFetch = ArrayList(mBodyTextInfos)
            if (partsToFetch.isEmpty()) {
                // If there are no parts to fetch, just build the HTML with what we have.
                buildMessageHtml(callback)
                return@Runnable
            }

            // PRE-FETCH: Identify all parts that may need data BEFORE starting any async IO.
            // This prevents the counter from hitting zero prematurely if cache is synchronous.
            val allParts = ArrayList<ELMailPartInfo>()
            // All parts are gathered before any fetch starts, so the counter already has its final
            // value before any completion can decrement it.
            allParts.addAll(partsToFetch)
            allParts.addAll(mInlineAttachmentInfos)

            // Add non-inline image attachments that have no Content-ID
            for (att in mAttachmentInfos) {
                // Attachment images without a Content-ID are fetched too, so their bytes are
                // cached along with the body.
                if (att.mMimeType?.startsWith("image/") == true && att.mContentId.isNullOrEmpty()) {
                    allParts.add(att)
                }
            }

            // One count per part, and each path through the loop below calls tryComplete for its
            // part. Example: two body parts and one inline image start the counter at 3, and the
            // third completion triggers the render.
            val integer = AtomicInteger(allParts.size)

            if (integer.get() == 0) {
                buildMessageHtml(callback)
                return@Runnable
            }

            // Safety Timeout: Don't make the user wait more than 30 seconds for an attachment.
            // If it fails, we build the HTML with whatever text we have so the user is not "hung".
            val timeoutFired = AtomicBoolean(false)
            // The handler posts to the main looper, so the timeout runs on the UI thread.
            // buildMessageHtml starts its own thread either way.
            val handler = Handler(Looper.getMainLooper())
            // When the 30 seconds pass first, the render uses whatever parts already have data.
            // Missing parts produce no output, and that result is not cached.
            val timeoutRunnable = Runnable {
                Log.w(TAG, "fetchMessageHtml timed out for uid $mUid, building with available parts")
                // Only one of this timeout and the last completion wins compareAndSet, so
                // buildMessageHtml runs once per fetchAndLoad call. A completion that arrives
                // after the timeout does nothing.
                if (timeoutFired.compareAndSet(false, true)) {
                    buildMessageHtml(callback)
                }
            }
            handler.postDelayed(timeoutRunnable, 30000)

            fun tryComplete() {
                // The decrement that reaches 0 removes the pending timeout before rendering.
                if (integer.decrementAndGet() == 0) {
                    handler.removeCallbacks(timeoutRunnable)
                    if (timeoutFired.compareAndSet(false, true)) {
                        buildMessageHtml(callback)
                    }
                }
            }

            // Now process all pre-identified parts.
            for (part in allParts) {
                try {
                    // Parts that already hold non-empty bytes count as done without any fetch.
                    if (part.needsData() == false) {
                        Log.d(TAG, "Part ${part.mPartId} already has data")
                        tryComplete()
                        continue
                    }

                    // Resolve folder name for IMAP fetch using FolderData's mFolderName
                    val folderManager = FolderManager.singleton()
                    // The folder is resolved from the part's own folder id, which is -1 for parts
                    // created without one. The stored folder name is then mapped to the server
                    // path before fetching.
                    val folderData = folderManager.getFolderData(part.mFolderId)
                    // The server path, e.g. "INBOX.Sent" for "Sent".
                    val folderName = folderData?.mFolderName?.let { folderManager.getRealFolderPath(it) }

                    if (folderName == null) {
                        Log.w(TAG, "No folder data for part folderId=${part.mFolderId}, skipping fetch")
                        tryComplete()
                        continue
                    }

                    // Success is signalled by the trailing data lambda, which stores and caches
                    // the bytes, so succeeded() does nothing here. Failure and cancel only count
                    // the part as done.
                    com.belrivik.myearthlink.presentation.mail.managers.MessageManager.singleton().imapSession().fetchMessagePartByUID(
                        folderName,
                        part.mUid,
                        part.mPartId,
                        object : OperationCallback {
                            fun progress(caller: Any?, current: Long, maximum: Long) {}
                            override fun succeeded() {}
                            override fun failed(error: com.belrivik.myearthlink.presentation.mail.core.ELMailException) {
                                tryComplete()
                            }
                            fun canceled(caller: Any?) {
                                tryComplete()
                            }
                        }
                    ) { data ->
                        part.mData = data
                        // Persist body parts to their correct storage (Text vs Attachment)
                        if (mBodyTextInfos.contains(part)) {
                            // Body parts and other parts are written through different
                            // CacheManager calls, chosen by whether the part is in mBodyTextInfos
                            // when its bytes arrive.
                            com.belrivik.myearthlink.managers.CacheManager.singleton().messageAddOrUpdateTextPartsSync(listOf(part))
                        } else {
                            com.belrivik.myearthlink.managers.CacheManager.singleton().messageAddOrUpdateAttachmentsSync(listOf(part))
                        }
                        Log.d(TAG, "Cached part ${part.mPartId} for uid ${part.mUid}")
                        tryComplete()
                    }
                } catch (e: Exception) {
                    // An exception thrown before the fetch is issued still counts the part as
                    // done, so the counter can still reach 0.
                    Log.e(TAG, "Error processing part ${part.mPartId}", e)
                    tryComplete()
                }
            }
        }

        // If not forced and we have a LruCache hit, use it
        if (!force) {
            // The shared cache is checked only after the fetchAndLoad closure is defined and
            // before any thread starts. Setting force skips it, so the render is rebuilt from the
            // parts.
            getCachedRenderedHtml(mFolderId ?: -1L, mUid)?.let {
                mRenderedHtml = it
                callback?.userData = it
                callback?.succeeded()
                return
            }
        }

        // All structure work runs on a new thread, because the CacheManager reads below are called
        // directly from it.
        Thread {
            try {
                // Only an empty body list is filled from the database here. With force set, the
                // cached structure is bypassed and the server path below is taken.
                if (mBodyTextInfos.isEmpty() && !force) {
                    // Try DB first
                    val folderManager = FolderManager.singleton()
                    val folderData = folderManager.getFolderData(mFolderId ?: -1L)
                    if (folderData != null) {
                        com.belrivik.myearthlink.managers.CacheManager.singleton().messageGetTextPartsForUid(mUid, folderData, mBodyTextInfos, true)
                    }
                }

                // A forwarded message stored as an inline rfc822 part is re-categorized from the server
                for (att in mInlineAttachmentInfos) {
                    // Example: when a forwarded message's rfc822 part sits in the inline list, all
                    // three lists are emptied. The body check below then fails, so the structure
                    // is fetched and categorized again, which places the rfc822 part in the body
                    // list.
                    if ("message/rfc822".equals(att.mMimeType, ignoreCase = true)) {
                        Log.d(TAG, "Forcing re-categorization for forwarded email structure fix")
                        mBodyTextInfos.clear()
                        mInlineAttachmentInfos.clear()
                        mAttachmentInfos.clear()
                        break
                    }
                }

                // If we found body parts, we assume structure is intact and just need to fetch DATA
                // So we skip the full fetchMessageForDisplay
                if (mBodyTextInfos.isNotEmpty() && !force) {
                    // 1. Load non-body attachments (metadata only, data fetched on demand)
                    val folderManager = FolderManager.singleton()
                    // With a cached body, inline and attachment metadata are reloaded from the
                    // cache. The fourth argument is true for the inline list and false for the
                    // attachment list.
                    val folderData = folderManager.getFolderData(mFolderId ?: -1L)
                    if (folderData != null) {
                        // Refresh inline info list
                        mInlineAttachmentInfos.clear()
                        com.belrivik.myearthlink.managers.CacheManager.singleton().messageGetAttachmentsForUid(mUid, folderData, mInlineAttachmentInfos, true, true)
                        mAttachmentInfos.clear()
                        com.belrivik.myearthlink.managers.CacheManager.singleton().messageGetAttachmentsForUid(mUid, folderData, mAttachmentInfos, false, true)
                    }

                    // 2. Trigger the part fetching
                    fetchAndLoad.run()
                } else {
                    // Fallback: Fetch tree structure if body not found (e.g. first time open or cache miss)
                    val folderManager = FolderManager.singleton()
                    val folderData = folderManager.getFolderData(mFolderId ?: -1L)
                    val folderName = folderData?.mFolderName?.let { folderManager.getRealFolderPath(it) }
                    // Without a resolvable folder, fetchAndLoad still runs, so the caller receives
                    // a render of whatever parts are present, or the placeholder when there are
                    // none.
                    if (folderName == null) {
                        Log.e(TAG, "Folder not found for ID $mFolderId")
                        fetchAndLoad.run()
                        return@Thread
                    }
                    // The data lambda receives the parsed message and a map from part id to bytes.
                    // Categorizing that message replaces all three lists before fetchAndLoad runs.
                    com.belrivik.myearthlink.presentation.mail.managers.MessageManager.singleton().imapSession().fetchMessageForDisplay(folderName, mUid, object : OperationCallback {
                        fun progress(caller: Any?, current: Long, maximum: Long) {}
                        override fun succeeded() {}
                        // Both branches end in fetchAndLoad; the recovered-parts check only
                        // changes the log. A cached body found here is rendered after its data is
                        // fetched part by part.
                        override fun failed(error: com.belrivik.myearthlink.presentation.mail.core.ELMailException) {
                            Log.w(TAG, "fetchMessageForDisplay failed, attempting manual cache recovery for UID $mUid")

                            // Try to populate from cache one last time
                            val folderManager = FolderManager.singleton()
                            val folderData = folderManager.getFolderData(mFolderId ?: -1L)
                            if (folderData != null) {
                                com.belrivik.myearthlink.managers.CacheManager.singleton().messageGetTextPartsForUid(mUid, folderData, mBodyTextInfos, true)

                                if (mBodyTextInfos.isNotEmpty()) {
                                    Log.d(TAG, "Recovered ${mBodyTextInfos.size} parts from cache after failure!")
                                    fetchAndLoad.run()
                                    return
                                }
                            }

                            // Render whatever is available
                            fetchAndLoad.run()
                        }
                        // Cancel also leads to a render, so the callback is answered even when the
                        // server fetch stops early.
                        fun canceled(caller: Any?) {
                            // Even if canceled, try to render what we have
                            fetchAndLoad.run()
                        }
                    }) { message, dataMap ->
                        if (message != null && message.parts.isNotEmpty()) {
                            // Categorizing again replaces all three lists and may push a new
                            // attachment count to the cache record.
                            categorizeParts(message.parts)

                            // Bytes that came with the structure fill parts that still need data,
                            // so fetchAndLoad treats those parts as done without a second fetch.
                            if (dataMap.isNotEmpty()) {
                                 for (p in mBodyTextInfos) dataMap[p.mPartId]?.let { if (p.needsData()) p.mData = it }
                                 for (p in mInlineAttachmentInfos) dataMap[p.mPartId]?.let { if (p.needsData()) p.mData = it }
                                 for (p in mAttachmentInfos) dataMap[p.mPartId]?.let { if (p.needsData()) p.mData = it }
                            }

                            // Persist the categorized parts synchronously
                            com.belrivik.myearthlink.managers.CacheManager.singleton().messageAddOrUpdateTextPartsSync(mBodyTextInfos)
                            // All three lists are persisted before fetchAndLoad runs, so a later
                            // open finds the body in the database and skips this server path.
                            com.belrivik.myearthlink.managers.CacheManager.singleton().messageAddOrUpdateAttachmentsSync(mInlineAttachmentInfos)
                            com.belrivik.myearthlink.managers.CacheManager.singleton().messageAddOrUpdateAttachmentsSync(mAttachmentInfos)
                        } else {
                            // The synthetic part is declared text/html, so buildMessageHtml treats
                            // whatever bytes arrive for it as HTML and filters them through the
                            // safelist.
                            Log.w(TAG, "No parts found for message $mUid. Attempting blind fetch of part 1.")
                            // If IMAP returned no structure, add a synthetic "1" part
                            // so fetchAndLoad has something to fetch.
                            addSyntheticPart("1", "text/html")
                        }

                        fetchAndLoad.run()
                    }
                }
            } catch (e: Exception) {
                // Only exceptions thrown on this thread arrive here. They are reported to the
                // callback as a failure with code -1 on the UI thread.
                Log.e(TAG, "Error in fetchAndLoad for UID $mUid", e)
                callback?.let {
                    com.belrivik.myearthlink.util.AndroidUtils.runOnUIThread {
                        it.failed(ELMailException("Failed to load message: " + e.message, -1))
                    }
                }
            }
        }.start()
    }

    /**
     * Adds a synthetic body part when the server returned no message structure.
     */
    internal fun addSyntheticPart(partId: String, mimeType: String) {
        // The synthetic part carries the message's uid, folder id and timestamp, so fetchAndLoad
        // can fetch it by uid and part id. Its charset of UTF-8 is what buildMessageHtml uses to
        // decode it.
        val info = ELMailPartInfo().apply {
            mUid = this@Message.mUid
            mFolderId = this@Message.mFolderId ?: -1L
            mDateMillis = this@Message.mTimestamp
            mPartId = partId
            mMimeType = mimeType
            mCharset = "UTF-8"
        }
        mBodyTextInfos.add(info)
    }

    /**
     * Heuristic check to determine if data is likely binary (e.g. image) or text.
     * Checks for common file signatures and control characters.
     */
    private fun isBinary(data: ByteArray): Boolean {
        // Empty data counts as text, so an empty part goes on to text decoding and renders
        // nothing.
        if (data.isEmpty()) return false

        // 1. Check for common Magic Numbers in Hex

        // JPEG: FF D8 FF
        if (data.size >= 3 && 
            (data[0].toInt() and 0xFF) == 0xFF && 
            (data[1].toInt() and 0xFF) == 0xD8 && 
            (data[2].toInt() and 0xFF) == 0xFF) return true
            
        // PNG: 89 50 4E 47
        if (data.size >= 4 && 
            (data[0].toInt() and 0xFF) == 0x89 && 
            (data[1].toInt() and 0xFF) == 0x50 && 
            (data[2].toInt() and 0xFF) == 0x4E && 
            (data[3].toInt() and 0xFF) == 0x47) return true
            
        // GIF: 47 49 46 38
        if (data.size >= 4 && 
            (data[0].toInt() and 0xFF) == 0x47 && 
            (data[1].toInt() and 0xFF) == 0x49 && 
            (data[2].toInt() and 0xFF) == 0x46 && 
            (data[3].toInt() and 0xFF) == 0x38) return true
            
        // PDF: 25 50 44 46
        if (data.size >= 4 && 
            (data[0].toInt() and 0xFF) == 0x25 && 
            (data[1].toInt() and 0xFF) == 0x50 && 
            (data[2].toInt() and 0xFF) == 0x44 && 
            (data[3].toInt() and 0xFF) == 0x46) return true

        // Zip/Office: 50 4B 03 04
        if (data.size >= 4 && 
            (data[0].toInt() and 0xFF) == 0x50 && 
            (data[1].toInt() and 0xFF) == 0x4B && 
            (data[2].toInt() and 0xFF) == 0x03 && 
            (data[3].toInt() and 0xFF) == 0x04) return true

        // 2. Heuristic for general binary content (High density of control chars)
        val sampleSize = minOf(data.size, 512)
        var controlCharCount = 0

        // Only the first 512 bytes are inspected. Bytes 0 to 31 count except tab, LF and CR, and
        // so does 127; bytes of 128 and above never count, so UTF-8 text in any script stays text.
        // Example: a 512-byte sample needs 154 counted bytes to exceed 30 percent (153.6), and a
        // 100-byte sample needs 31.
        for (i in 0 until sampleSize) {
            val b = data[i].toInt() and 0xFF

            // Count non-printable control characters except the standard text controls
            // Tab (9), LF (10), CR (13); nulls are counted separately below
            if (b < 32 && b != 9 && b != 10 && b != 13 && b != 0) {
                controlCharCount++
            }
            
            // Count nulls
            if (b == 0) {
                controlCharCount++ 
            }

            // Check for DEL (127)
            if (b == 127) controlCharCount++
        }

        // If more than 30% of the inspected bytes are control characters, it's likely binary
        return controlCharCount > (sampleSize * 0.3)
    }

    /**
     * Renders the body on a new thread and delivers it to the callback on the UI thread. Body
     * parts with data are transfer-decoded, charset-decoded, filtered through the safelist and
     * joined in part-id order. Remaining inline images are appended, and then cid: image sources
     * are replaced by data URIs. The result goes into mRenderedHtml and sHtmlCache only when there
     * is a body and no body or inline part still needs data.
     */
    private fun buildMessageHtml(callback: ELOperationCallback?) {
        Thread {
            try {
                val htmlBuilder = StringBuilder()
                
                // 1. Start HTML Document with CSS
                htmlBuilder.append("<!DOCTYPE html>\n")
                    .append("<html>\n")
                    .append("<head>\n")
                    .append("    <meta name=\"viewport\" content=\"width=device-width\">\n")
                    .append("    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n")
                    .append("    <style>\n")
                    .append("        body { font-family: Helvetica, Arial, sans-serif; font-size: 14px; margin: 12px; padding: 0; word-wrap: break-word; line-height: 1.4; }\n")
                    .append("        img { max-width: 100%; height: auto; }\n")
                    .append("        blockquote { border-left: 2px solid #ccc; margin-left: 0; padding-left: 10px; color: #555; }\n")
                    .append("        pre { white-space: pre-wrap; word-wrap: break-word; }\n")
                    .append("    </style>\n")
                    .append("</head>\n")
                    .append("<body>\n")

                // 2. Add header padding
                htmlBuilder.append("<div style=\"padding-bottom: 20px;\"></div>")
                htmlBuilder.append("<div>")

                // An empty body list yields the placeholder page, which is never cached because
                // the caching check requires body parts.
                if (mBodyTextInfos.isEmpty()) {
                    // Show friendly placeholder instead of raw technical text
                    htmlBuilder.append("<div style=\"text-align:center; padding: 40px 20px; color: #888;\">")
                    htmlBuilder.append("<p style=\"font-size: 16px;\">Message content not yet loaded.</p>")
                    htmlBuilder.append("<p style=\"font-size: 13px;\">Pull down to refresh and load the message.</p>")
                    htmlBuilder.append("</div>")
                } else {
                    // Track which part IDs we actually use in the HTML body to avoid duplicating them in attachments.
                    val usedInHtmlIds = hashSetOf<String>()
                    val usedInHtmlCids = hashSetOf<String>()

                    // GROUPING & DE-DUPLICATION & PRIORITIZATION
                    val mainParts = ArrayList<ELMailPartInfo>()
                    // Parts whose parent is multipart/alternative are grouped by their part id
                    // with the last segment removed. Example: 1.1 text/plain and 1.2 text/html
                    // both fall under key 1, while a part id without a dot, such as 1, uses the
                    // key root.
                    val alternatives = HashMap<String, ArrayList<ELMailPartInfo>>() // key: parentId

                    for (part in mBodyTextInfos) {
                        if ("multipart/alternative".equals(part.mParentMimeType, true)) {
                            // Strip suffix to find parent (e.g. "1.1" -> "1")
                            var parentId = "root"
                            val lastDot = part.mPartId.lastIndexOf('.')
                            // lastDot > 0 means that an id starting with a dot also falls under
                            // root.
                            if (lastDot > 0) parentId = part.mPartId.substring(0, lastDot)

                            if (!alternatives.containsKey(parentId)) alternatives[parentId] = ArrayList()
                            alternatives[parentId]?.add(part)
                        } else {
                            mainParts.add(part)
                        }
                    }

                    // Also render inline images that are not linked via CID
                    for (img in mInlineAttachmentInfos) {
                        // Inline images without a Content-ID are rendered among the body parts in
                        // part-id order rather than appended at the end. The append loop skips
                        // them once their part id is recorded as used.
                        if (img.mContentId.isNullOrEmpty() && img.mMimeType?.startsWith("image/") == true) {
                            mainParts.add(img)
                        }
                    }

                    // Select best from alternatives (Priority: HTML > Plain)
                    for (group in alternatives.values) {
                        // The first part is kept unless a later one is text/html, so the last HTML
                        // part in a group wins. Example: [1.1 plain, 1.2 html] picks 1.2, while a
                        // group holding only plain parts keeps its first part.
                        var bestPart: ELMailPartInfo? = null
                        for (part in group) {
                            if (bestPart == null) {
                                bestPart = part
                            } else {
                                // Prefer HTML over Plain
                                if ("text/html".equals(part.mMimeType, true)) {
                                    bestPart = part
                                }
                            }
                        }
                        if (bestPart != null) mainParts.add(bestPart)
                    }

                    // Sort by PartId to maintain document structure order (e.g. 1, 1.1, 2)
                    mainParts.sortWith(Comparator { a, b -> comparePartIds(a.mPartId, b.mPartId) })

                    // Parts are processed in comparePartIds order, so 1.2 renders before 1.10 and
                    // 2 after both. A part without bytes is skipped and produces no output.
                    for (part in mainParts) {
                        var content = ""
                        val data = part.mData ?: continue

                        // Skip processing if the data is clearly binary (e.g. JPEG, PNG headers)
                        // This prevents "binary data" from being dumped into the text body.
                        if (isBinary(data)) {
                            // The MIME type is read only after the bytes look binary. A non-image
                            // binary part, such as a PDF, is left out of the body entirely.
                            val mimeType = part.mMimeType
                            val isImage = mimeType?.startsWith("image/") == true

                            if (isImage) {
                                // Inject the image directly as a data URI
                                val encoded = Base64.encodeToString(data, Base64.NO_WRAP)
                                // The MIME type is HTML-escaped inside the attribute, and NO_WRAP
                                // keeps the base64 on one line so the data URI stays intact.
                                htmlBuilder.append("<br/><img src=\"data:${TextUtils.htmlEncode(mimeType ?: "")};base64,$encoded\" style=\"max-width:100%;\"/><br/>")
                                usedInHtmlIds.add(part.mPartId)
                            } else {
                                Log.d(TAG, "Skipping non-image binary part in body display: ${part.mPartId}")
                            }
                            continue
                        }

                        // SMART CHECK: Only try to wrap with RFC 822 headers if we suspect it's a raw dump
                        // Most "parts" are already just content.

                        // Peek at the first few bytes (safely)
                        val previewLength = 500
                        // At most 500 bytes are decoded for these checks. A multi-byte character
                        // cut at the end affects only this preview, not the content.
                        val previewBytes = data.copyOfRange(0, minOf(previewLength, data.size))
                        val previewString = String(previewBytes, Charsets.UTF_8)

                        // 1. Headers check (Lookup safely)
                        val hasContentType = previewString.contains("Content-Type:")
                        val hasBoundary = previewString.contains("boundary=")
                        val startsWithMarker = previewString.trim().startsWith("--") || previewString.contains("\n--")

                        // needsReWrap sends a part through MIME parsing. Example: a plain-text
                        // part with a line starting with "--", such as a signature separator,
                        // within its first 500 bytes also takes that path. hasBoundary does not
                        // trigger it; it only decides below whether a synthetic header is added.
                        val needsReWrap = hasContentType || startsWithMarker

                        if (!needsReWrap) {
                            // Assume it's already a valid clean part.
                            // Prioritize Declared Encoding over Guessing!

                            var rawBytes = data

                            // Transfer decoding happens before charset decoding, because
                            // quoted-printable and base64 operate on bytes.
                            try {
                                // 1. First, safely decode binary encodings (Base64) into raw bytes
                                var encoding = part.mEncodingString

                                // Auto-Detect QP if missing but content looks like it
                                if (encoding.isNullOrEmpty() || "7bit".equals(encoding, true) || "8bit".equals(encoding, true) || "binary".equals(encoding, true)) {
                                     // Look at first 2000 bytes for QP sequences
                                     val sample = String(data, 0, Math.min(2000, data.size), Charsets.UTF_8)
                                     // Quoted-printable is assumed when the declared encoding is
                                     // empty, 7bit, 8bit or binary and the first 2000 bytes hold
                                     // an encoded CRLF, as in the pass below.
                                     if (sample.contains("=0D=0A")) {
                                         // Example: a part declared 7bit whose first 2000 bytes
                                         // contain =0D=0A is decoded as quoted-printable. A part
                                         // declared base64 is never checked this way.
                                         encoding = "quoted-printable"
                                     }
                                }

                                // If we can't handle the encoding, we pass the raw bytes to String Parsing

                                if (!encoding.isNullOrEmpty()) {
                                    // Any other declared encoding, including unknown ones, leaves
                                    // the bytes unchanged.
                                    val eLower = encoding.lowercase()
                                    if (eLower == "quoted-printable") {
                                        try {
                                            val decodedStream = MimeUtility.decode(ByteArrayInputStream(data), "quoted-printable")
                                            val out = ByteArrayOutputStream()
                                            val buffer = ByteArray(1024)
                                            var len: Int
                                            while (decodedStream.read(buffer).also { len = it } != -1) {
                                                out.write(buffer, 0, len)
                                            }
                                            // A decode error leaves rawBytes as the original data,
                                            // so the charset step still runs on the undecoded
                                            // bytes.
                                            rawBytes = out.toByteArray()
                                        } catch (e: Exception) { /* ignore */ }
                                    } else if (eLower == "base64") {
                                        try {
                                            // The MIME decoder ignores line breaks and other
                                            // characters outside the base64 alphabet, so wrapped
                                            // base64 bodies decode as one block.
                                            rawBytes = java.util.Base64.getMimeDecoder().decode(data)
                                        } catch (e: Exception) { /* ignore */ }
                                    }
                                    // 7bit/8bit/binary are pass-through
                                }

                                // 2. NOW decode bytes to String using mCharset
                                val charset = part.mCharset ?: "UTF-8"
                                // An unknown or unsupported charset name throws here. The code
                                // then falls back to decoding the original, undecoded data with
                                // the default charset.
                                content = String(rawBytes, java.nio.charset.Charset.forName(charset))
                            } catch (e: Exception) {
                                // Fallback to basic string read if decode fails
                                content = String(data)
                            }
                        } else {
                            // It looks LIKE a raw dump (Headers present OR Boundary Marker at start).
                            // We MUST re-wrap to parse it.
                            // If explicit headers missing but starts with '--...', prepend a dummy envelope.

                            try {
                                val inputStream: InputStream

                                // A synthetic header is added only when the part starts like a
                                // multipart body but carries no boundary parameter of its own.
                                if (startsWithMarker && !hasBoundary) {
                                    // A boundary line usually starts with -- (e.g., ------=_NextPart...)
                                    // We will construct a temporary Content-Type header around it.

                                    val scanner = java.util.Scanner(ByteArrayInputStream(data))
                                    // The Scanner reads the first line with the platform default
                                    // charset, and only that line is used.
                                    val firstLine = if (scanner.hasNextLine()) scanner.nextLine() else ""
                                    scanner.close()
                                    val trimmedLine = firstLine.trim()

                                    // Example: a first line of --XYZ yields the header
                                    // Content-Type: multipart/mixed; boundary="XYZ" followed by a
                                    // blank line, which is placed before the unchanged bytes.
                                    if (trimmedLine.startsWith("--") && trimmedLine.length > 2) {
                                        // It's a boundary! Wrap it.
                                        // Synthetic Header: Content-Type: multipart/mixed; boundary="------=_NextPart..."
                                        val dummyHeaders = "Content-Type: multipart/mixed; boundary=\"${trimmedLine.substring(2)}\"\r\n\r\n"
                                        val out = ByteArrayOutputStream()
                                        out.write(dummyHeaders.toByteArray(Charset.forName("UTF-8")))
                                        out.write(data)
                                        inputStream = ByteArrayInputStream(out.toByteArray())
                                    } else {
                                         // Standard check failed -> Fallback to raw
                                         inputStream = ByteArrayInputStream(data)
                                    }
                                } else {
                                    // Headers exist (standard MIME part or forwarded message)
                                    inputStream = ByteArrayInputStream(data)
                                }

                                // Session.getDefaultInstance returns the process-wide default
                                // session; here it serves only to parse the stream.
                                val emptyProps = java.util.Properties()
                                val session = Session.getDefaultInstance(emptyProps, null)
                                // MimeMessage reads the headers from the stream, and getContent
                                // then decodes the body according to its Content-Type and transfer
                                // encoding.
                                val mimeMessage = MimeMessage(session, inputStream)

                                val mimeContent = mimeMessage.content
                                // A nested message is rendered as a forwarded block. Any other
                                // content type, such as a stream, counts as empty and falls
                                // through to the manual fallback.
                                content = when (mimeContent) {
                                    is String -> mimeContent
                                    is Multipart -> getTextFromMultipart(mimeContent)
                                    is jakarta.mail.Message -> renderMessageBody(mimeContent)
                                    else -> ""
                                }

                                if (content.isEmpty()) {
                                    // Throwing sends empty results to the same manual fallback as
                                    // parse errors.
                                    throw Exception("Parsed content empty")
                                }

                            } catch (e: Exception) {
                                // 3. ROBUST FALLBACK: Manual MIME Parsing
                                // The standard library failed, so we manually strip headers.
                                Log.w(TAG, "Standard MIME parsing failed, using robust fallback: ${e.message}")

                                try {
                                    // The fallback works on text: it finds the first text/html or
                                    // text/plain Content-Type header, takes the body after the
                                    // next blank line, and stops at the next line that looks like
                                    // a boundary. Example: "--b\r\nContent-Type:
                                    // text/plain\r\n\r\nHi\r\n--b--" yields "Hi".
                                    val fullRaw = String(data, Charset.forName("UTF-8"))
                                    // Regex for content-type start (ignoring case)
                                    // Content-Type: text/html
                                    // Content-Type: text/plain
                                    val ctPattern = java.util.regex.Pattern.compile("Content-Type: text/html|Content-Type: text/plain", java.util.regex.Pattern.CASE_INSENSITIVE)
                                    val ctMatcher = ctPattern.matcher(fullRaw)

                                    if (ctMatcher.find()) {
                                        val ctStart = ctMatcher.start()

                                        // Find end of headers
                                        val bodyStartMatcher = java.util.regex.Pattern.compile("(\r\n\r\n|\n\n)").matcher(fullRaw)

                                        var bodyStart = -1
                                        // The blank-line search starts at the Content-Type match,
                                        // so blank lines earlier in the data are skipped. If there
                                        // is none after the match, content stays empty and the
                                        // part renders nothing.
                                        if (bodyStartMatcher.find(ctStart)) {
                                            bodyStart = bodyStartMatcher.end()
                                        }

                                        if (bodyStart != -1) {
                                            // Find next boundary or end of string
                                            // Matches lines starting with -- (standard RFC 2046)
                                            val nextBoundaryMatcher = java.util.regex.Pattern.compile("(\r\n|\n)--[a-zA-Z0-9'\\+=\\?_\\(\\)/,-]{1,70}").matcher(fullRaw)
                                            var bodyEnd = fullRaw.length
                                            // Without a later boundary line, the body runs to the
                                            // end of the data.
                                            if (nextBoundaryMatcher.find(bodyStart)) {
                                                bodyEnd = nextBoundaryMatcher.start()
                                            }

                                            if (bodyEnd > bodyStart) {
                                                content = fullRaw.substring(bodyStart, bodyEnd)

                                                // Decode if the part headers declare quoted-printable
                                                if (fullRaw.substring(ctStart, bodyStart).lowercase().contains("quoted-printable")) {
                                                    // Only the header block between the matched
                                                    // Content-Type and the body is checked for
                                                    // quoted-printable. The decoded result is read back
                                                    // as UTF-8.
                                                    try {
                                                        val charset = Charset.forName("UTF-8")
                                                        val decodedStream = MimeUtility.decode(ByteArrayInputStream(content.toByteArray(charset)), "quoted-printable")
                                                        val out = ByteArrayOutputStream()
                                                        val buffer = ByteArray(1024)
                                                        var len: Int
                                                        while (decodedStream.read(buffer).also { len = it } != -1) {
                                                            out.write(buffer, 0, len)
                                                        }
                                                        content = out.toString("UTF-8")
                                                    } catch (qe: Exception) {
                                                        // Try basic Regex decode if MimeUtility fails
                                                        content = content.replace(Regex("=\r?\n"), "").replace("=3D","=").replace("=3d", "=")
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (fe: Exception) {
                                    // If the fallback itself throws, the raw bytes are shown as
                                    // text decoded with the default charset.
                                    Log.e(TAG, "Robust fallback failed for part ${part.mPartId}", fe)
                                    content = String(data) // Final fallback
                                }
                            }
                        }

                        // 4. GLOBAL QP DECODE
                        // Some parts seem to retain =0D=0A despite declarations.
                        // We forcefully strip valid QP control sequences if they are present.
                        if (content.contains("=0D=0A")) {
                             // 1. Convert CRLF first
                             content = content.replace("=0D=0A", "\r\n")

                             // 2. Handle Soft Line Breaks (equal followed immediately by CRLF)
                             // Regex: = followed by optional \r, followed by \n
                             content = content.replace(Regex("=\r?\n"), "")

                             // 3. Handle Escaped Equals
                             content = content.replace("=3D", "=")
                             // This pass runs on every part, HTML included, whenever =0D=0A
                             // appears. Soft breaks are removed before =3D is decoded, so
                             // "=3D\n" ends as a literal "=" and a newline instead of being
                             // dropped.
                             content = content.replace("=3d", "=")

                             // 4. Handle escaped spaces (=20)
                             content = content.replace("=20", " ")
                        }

                        // Heuristic: Determine if we should treat it as HTML or Plain Text
                        val tempContent = content.trim()
                        // A part counts as HTML when its type is text/html or its text contains
                        // any of the listed markers. Plain text that mentions "<div", for example,
                        // is treated as HTML and is not escaped.
                        val isHtml = tempContent.lowercase().let { 
                            it.contains("<html") || it.contains("<body") || it.contains("<div") || it.contains("<style") || 
                            it.contains("body{") || it.contains("body {") || it.contains("box-sizing:") ||
                            "text/html".equals(part.mMimeType, ignoreCase = true)
                        }

                        // If content is plain text, linkify and escape newlines
                        content = if (!isHtml) {
                            // Plain text is HTML-escaped before newlines become <br/>, so the
                            // inserted tags are the only markup. The result then goes through
                            // HTMLUtils.linkify.
                            HTMLUtils.linkify(android.text.TextUtils.htmlEncode(tempContent).replace("\n", "<br/>"))
                        } else {
                            HTMLUtils.linkify(tempContent)
                        }

                        // Strip the surrounding document and keep only the body content
                        try {
                            if (!content.isNullOrEmpty()) {
                                val lower = content.lowercase()
                                // Only a full document is unwrapped. Jsoup places head content,
                                // including any style blocks there, outside the body, so that
                                // content is dropped, while fragments pass through unchanged.
                                if (lower.contains("<html") || lower.contains("<body")) {
                                    // Use Jsoup to extract body content to remove Header/Footer garbage
                                    val doc = org.jsoup.Jsoup.parse(content)
                                    val body = doc.body()
                                    content = body.html().trim()
                                }
                            }
                        } catch (e: Exception) {
                            // Fallback: Use original content if Jsoup fails
                            Log.w(TAG, "Failed to extract body content for part ${part.mPartId}", e)
                        }

                        // Restrict the message markup to formatting elements and attributes
                        if (isHtml && !content.isNullOrEmpty()) {
                            // Safelist filtering runs only for HTML, because plain text was
                            // escaped above. The safelist keeps cid: and data: image sources,
                            // which the CID replacement after the loop relies on.
                            content = Jsoup.clean(content, messageBodySafelist())
                        }

                        // CLEANING STEP: Reduce multiple consecutive <br> or whitespaces
                        // This collapses large gaps (3 or more breaks) to 2.
                        if (!content.isNullOrEmpty() && content.length < 500000) {
                             // Runs of three or more <br> tags become two when only whitespace,
                             // non-breaking spaces or &nbsp; lie between them. Example: "<br><br>
                             // <br/>" becomes "<br/><br/>". Content of 500000 characters or more
                             // skips this regex.
                             content = content.replace(Regex("(?i)(?:<br\\s*/?>(?:[\\s\\u00A0]|&nbsp;)*){3,}"), "<br/><br/>")
                        }

                        // FINAL FILTER: Check for placeholders or if the resulting text is essentially empty (just whitespace/br)
                        if (content?.isBlank() == true) {
                            // content is empty or only whitespace
                        } else {
                            // Example: a part whose text is "Photo<br/>" reduces to "Photo" and is
                            // suppressed. Suppressed parts add nothing to either of the used sets.
                            val contentToTest = content?.replace(Regex("(?i)<br/?>"), "")?.trim() ?: ""
                            val placeholders = arrayOf("Photo", "Hmm", "Image", "Video", "Audio", "Attachment", "Inline", "Movie")
                            var isPlaceholder = false
                            for (p in placeholders) {
                                if (contentToTest.equals(p, ignoreCase = true)) {
                                    isPlaceholder = true
                                    break
                                }
                            }

                            // Hide if it's a filename of a part we use
                            if (!isPlaceholder && contentToTest.length < 100) {
                                // Text under 100 characters that equals an attachment filename is
                                // hidden, e.g. a body of just "report.pdf" when a part has that
                                // filename. Equality ignores case.
                                val allParts = ArrayList<ELMailPartInfo>().apply {
                                    // Only inline and attachment filenames are compared; body part
                                    // filenames are not.
                                    addAll(mInlineAttachmentInfos)
                                    addAll(mAttachmentInfos)
                                }
                                for (p in allParts) {
                                    val filename = p.mFilename
                                    if (!filename.isNullOrEmpty() && contentToTest.equals(filename, ignoreCase = true)) {
                                        isPlaceholder = true
                                        break
                                    }
                                }
                            }

                            if (!isPlaceholder) {
                                // Track context for attachment deduplication
                                val cidPattern = java.util.regex.Pattern.compile("cid:([^\"' ]+)", java.util.regex.Pattern.CASE_INSENSITIVE)
                                // Each cid: reference is recorded without its prefix, up to the
                                // next quote, apostrophe or space. Example: src="cid:logo@x"
                                // records logo@x, which later stops the append loop from adding
                                // that image a second time.
                                val matcher = cidPattern.matcher(content!!)
                                while (matcher.find()) {
                                    usedInHtmlCids.add(matcher.group(1)!!)
                                }

                                htmlBuilder.append(content!!)
                                htmlBuilder.append("<br/>")
                                // The part id is marked as used only when its content was
                                // appended.
                                usedInHtmlIds.add(part.mPartId)
                            } else {
                                // Log debug if we suppressed a placeholder
                                Log.d(TAG, "Suppressed phantom placeholder text: \"$contentToTest\" (Part ${part.mPartId})")
                            }
                        }
                    }

                    // Append inline images that the body did not already show or reference
                    for (inlinePart in mInlineAttachmentInfos) {
                        // Appends inline images that still have bytes and were not shown above. A
                        // part with a Content-ID is appended only when mInline is true and no cid:
                        // reference or Content-Location in the body names it; angle brackets are
                        // removed from the stored Content-ID before comparing. Parts without a
                        // Content-ID are appended unless their part id was already used.
                        if (inlinePart.mMimeType?.startsWith("image/") != true) continue
                        val inlineData = inlinePart.mData ?: continue
                        if (usedInHtmlIds.contains(inlinePart.mPartId)) continue
                        // Example: an inline image with Content-ID <a@b> and mInline false is
                        // never appended here. It can appear only through a cid:a@b reference in
                        // the body.
                        if (!inlinePart.mInline && !inlinePart.mContentId.isNullOrEmpty()) continue
                        val inlineCid = inlinePart.mContentId?.removePrefix("<")?.removeSuffix(">")
                        if (inlineCid != null && usedInHtmlCids.contains(inlineCid)) continue
                        val location = inlinePart.mContentLocation
                        if (location != null && usedInHtmlCids.contains(location)) continue
                        val encoded = Base64.encodeToString(inlineData, Base64.NO_WRAP)
                        htmlBuilder.append("<br/><div align=\"center\"><img src=\"data:${TextUtils.htmlEncode(inlinePart.mMimeType ?: "")};base64,$encoded\" style=\"max-width:100%;\"/></div><br/>")
                        usedInHtmlIds.add(inlinePart.mPartId)
                    }
                }

                // 3. Close HTML Document
                htmlBuilder.append("</div>")
                    .append("</body></html>")

                // --- POST-PROCESSING: CID REPLACEMENT ---
                val doc = Jsoup.parse(htmlBuilder.toString())
                // The whole page is parsed again so that every img whose src starts with cid: can
                // be rewritten, including ones inside forwarded or multipart content.
                val images = doc.select("img[src^=cid:]")

                for (img in images) {
                    val src = img.attr("src")
                    // Example: cid:<a@b> becomes a@b once the prefix and brackets are removed, and
                    // cid:a@b is already in that form.
                    val cid = src.substring(4) // Remove "cid:" prefix

                    // Strip angle brackets if present (some servers include them, some don't)
                    var cleanCid = if (cid.startsWith("<") && cid.endsWith(">")) {
                        cid.substring(1, cid.length - 1)
                    } else {
                        cid
                    }

                    var found = false
                    // The first inline part whose cleaned Content-ID or Content-Location equals
                    // the reference ends the search. If that part has no bytes, the tag is removed
                    // even when a later part would match.
                    for (inlinePart in mInlineAttachmentInfos) {
                        // Normalize inline part CID
                        val partCid = inlinePart.mContentId
                        val cleanPartCid = if (partCid != null && partCid.startsWith("<") && partCid.endsWith(">")) {
                            partCid.substring(1, partCid.length - 1)
                        } else {
                            partCid
                        }

                        // Match cleaned CIDs OR Location
                        if (cleanCid == cleanPartCid || cleanCid == inlinePart.mContentLocation) {
                            val data = inlinePart.mData
                            if (data != null) {
                                val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
                                // Use the part's MIME type, otherwise assume image/jpeg
                                val mime = inlinePart.mMimeType ?: "image/jpeg"
                                val dataUri = "data:$mime;base64,$base64"
                                img.attr("src", dataUri)
                                found = true
                            }
                            break
                        }
                    }

                    if (!found) {
                        // If image is not found, remove the broken 'cid' link to avoid "broken image" icon.
                        Log.d(TAG, "Inline image data not found or null for cid: $cleanCid. Removing broken img tag.")
                        // Only the inline list is searched, so a cid: reference to an attachment
                        // part is removed as well.
                        img.remove()
                    }
                }

                // Get the modified HTML string
                val finalHtml = doc.html()
                // Renders made after a timeout or with failed fetches still reach the callback but
                // are not cached, so the next call fetches and renders again.
                if (!mBodyTextInfos.isEmpty() && mBodyTextInfos.none { it.needsData() } && mInlineAttachmentInfos.none { it.needsData() }) {
                    mRenderedHtml = finalHtml
                    sHtmlCache.put("${mFolderId}_${mUid}", finalHtml)
                }

                // 4. Return result
                if (callback != null) {
                    // userData is set on the worker thread, and succeeded() is posted to the UI
                    // thread.
                    callback.userData = finalHtml
                    AndroidUtils.runOnUIThread {
                        callback.succeeded()
                    }
                }
            } catch (e: Exception) {
                if (callback != null) {
                    AndroidUtils.runOnUIThread {
                        // Any exception during rendering becomes a failure with code -1, and
                        // nothing is cached.
                        callback.failed(ELMailException(e.message, -1))
                    }
                }
            }
        }.start()
    }

    /**
     * Starts from Jsoup's relaxed list and adds presentational tags, including style. It also
     * allows common layout attributes on every element, plus font and table attributes. Image
     * sources may also use the cid and data protocols, so inline references survive until the CID
     * replacement step and embedded images are kept.
     */
    private fun messageBodySafelist(): Safelist {
        return Safelist.relaxed()
            .addTags("font", "center", "hr", "style", "s", "del", "ins", "big")
            .addAttributes(":all", "style", "class", "align", "valign", "bgcolor", "width", "height", "dir")
            .addAttributes("font", "color", "face", "size")
            .addAttributes("table", "border", "cellpadding", "cellspacing")
            .addProtocols("img", "src", "cid", "data")
    }

    /**
     * Recursively extracts text from a Multipart, handling multipart/alternative effectively.
     */
    private fun getTextFromMultipart(mp: Multipart): String {
        // Under multipart/alternative, the first HTML part, or the first non-empty nested
        // multipart or message, is returned at once, and plain text is kept only if nothing came
        // before it. Under other multipart types, every recognized part is appended in order.
        // Example: alternative [plain, html] returns only the HTML, while mixed [plain, image]
        // returns escaped text followed by an embedded image.
        val result = StringBuilder()
        val contentType = mp.contentType?.lowercase() ?: ""
        val isAlternative = contentType.contains("alternative")
        
        for (i in 0 until mp.count) {
            val bp = mp.getBodyPart(i)
            val content = bp.content
            
            if (bp.isMimeType("text/html")) {
                // A text part whose content is not a String throws a ClassCastException here,
                // which the caller's catch handles.
                val html = content as String
                if (isAlternative) return html // Best possible: Final HTML for Alternative
                result.append(html)
            } else if (bp.isMimeType("text/plain")) {
                val plain = content as String
                if (isAlternative) {
                    if (result.isEmpty()) {
                        result.append(android.text.TextUtils.htmlEncode(plain).replace("\n", "<br/>"))
                    }
                } else {
                    result.append(android.text.TextUtils.htmlEncode(plain).replace("\n", "<br/>"))
                }
            } else if (content is Multipart) {
                val nested = getTextFromMultipart(content)
                if (nested.isNotEmpty()) {
                    if (isAlternative) return nested
                    result.append(nested)
                }
            } else if (content is jakarta.mail.Message) {
                val nested = renderMessageBody(content)
                if (nested.isNotEmpty()) {
                    if (isAlternative) return nested
                    result.append(nested)
                }
            } else if (!isAlternative && bp.isMimeType("image/*")) {
                // Images are inlined only outside multipart/alternative
                try {
                    val data = bp.inputStream.readBytes()
                    val base64 = Base64.encodeToString(data, Base64.NO_WRAP)
                    // The MIME type is the Content-Type up to the first semicolon, so parameters
                    // such as name are dropped.
                    val mime = bp.contentType.split(";")[0]
                    result.append("<br/><img src=\"data:$mime;base64,$base64\" style=\"max-width:100%;\"/><br/>")
                } catch (e: Exception) {
                    Log.w(TAG, "Error rendering sequential image in multipart", e)
                }
            }
        }
        return result.toString()
    }

    /**
     * Recursively renders a nested Message/RFC822 part into a styled header block.
     */
    private fun renderMessageBody(msg: jakarta.mail.Message): String {
        // Builds a bordered block that starts with a forwarded-message line and whichever of the
        // From, Sent, To and Subject headers are present, followed by the body. The Sent date is
        // formatted in the device's default time zone with US English month names.
        val htmlBuilder = StringBuilder()
        htmlBuilder.append("<div style=\"margin: 15px 0; padding-left: 12px; border-left: 2px solid #0000FF; color: #000; font-family: sans-serif; font-size: 14px;\">")
        htmlBuilder.append("-----Forwarded Message-----<br/>")
        
        try {
            // Each header is read in its own try, so one malformed header leaves the others in
            // place. Header values are HTML-escaped, as is a plain-text nested body; other
            // nested bodies are appended as returned.
            val from = try { msg.from } catch (e: Exception) { null }
            if (from != null) {
                htmlBuilder.append("From: ").append(TextUtils.htmlEncode(formatAddresses(from))).append("<br/>")
            }
            val sent = try { msg.sentDate } catch (e: Exception) { null }
            if (sent != null) {
                val sdf = SimpleDateFormat("MMMM d, yyyy h:mm a", Locale.US)
                htmlBuilder.append("Sent: ").append(sdf.format(sent)).append("<br/>")
            }
            val to = try { msg.getRecipients(jakarta.mail.Message.RecipientType.TO) } catch (e: Exception) { null }
            if (to?.isNotEmpty() == true) {
                htmlBuilder.append("To: ").append(TextUtils.htmlEncode(formatAddresses(to))).append("<br/>")
            }
            val subject = try { msg.subject } catch (e: Exception) { null }
            if (!subject.isNullOrEmpty()) {
                htmlBuilder.append("Subject: ").append(TextUtils.htmlEncode(subject)).append("<br/>")
            }
            htmlBuilder.append("<br/>")
        } catch (e: Exception) {
            Log.w(TAG, "General header extraction error", e)
        }

        try {
            // A nested message body is rendered recursively, so a chain of forwards nests one
            // block inside another. A content error shows an inline error note instead of failing
            // the whole render.
            val mime = msg.content
            when (mime) {
                is String -> htmlBuilder.append(if (msg.isMimeType("text/plain")) TextUtils.htmlEncode(mime).replace("\n", "<br/>") else mime)
                is Multipart -> htmlBuilder.append(getTextFromMultipart(mime))
                is jakarta.mail.Message -> htmlBuilder.append(renderMessageBody(mime))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to extract content from nested message", e)
            htmlBuilder.append("<div style=\"color: #ef4444; font-style: italic; margin-top: 10px;\">")
            htmlBuilder.append("[Error extracting message content: ${e.message}]")
            htmlBuilder.append("</div>")
        }

        htmlBuilder.append("</div>")
        return htmlBuilder.toString()
    }

    private fun formatAddresses(addresses: Array<Address>?): String {
        // Each address is decoded from RFC 2047 encoded words. An address that fails to decode is
        // shown as its raw string.
        if (addresses.isNullOrEmpty()) return ""
        return addresses.joinToString(", ") { 
            try { MimeUtility.decodeText(it.toString()) } catch (e: Exception) { it.toString() }
        }
    }

    /**
     * Exposed through ListUtils.listOrEmptyList rather than as the mutable field.
     */
    val bodyTextInfos: List<ELMailPartInfo>
        get() = ListUtils.listOrEmptyList(mBodyTextInfos)

    val inlineAttachmentInfos: List<ELMailPartInfo>
        get() = ListUtils.listOrEmptyList(mInlineAttachmentInfos)

    fun getAttachmentInfos(): List<ELMailPartInfo> {
        return ListUtils.listOrEmptyList(mAttachmentInfos)
    }

    val attachmentInfos: List<ELMailPartInfo>
        @JvmName("attachmentInfosValue") get() = getAttachmentInfos()

    /**
     * Replaces the attachment list and rewrites every part's uid, folder id, date and part id,
     * discarding any part id already set. Example: if the clock reads 5000 for the whole loop,
     * three parts get the ids 5000-1, 5000-2 and 5000-3. The counter keeps ids distinct even when
     * the clock does not move.
     */
    fun setAttachmentInfos(attachmentInfos: List<ELMailPartInfo>?) {
        mAttachmentInfos.clear()
        if (!ListUtils.isEmpty(attachmentInfos)) {
            var index = 0
            for (a in attachmentInfos!!) {
                a.mUid = mUid
                a.mFolderId = mFolderId ?: -1L
                a.mDateMillis = System.currentTimeMillis()
                a.mPartId = System.currentTimeMillis().toString() + "-" + (++index)
            }

            mAttachmentInfos.addAll(attachmentInfos)
        }
    }

    /**
     * Works like setAttachmentInfos, but marks every part inline and keeps part ids that are
     * non-empty, replacing only empty ones. Parts from the no-argument ELMailPartInfo constructor
     * already have a nanoTime id.
     */
    fun setInlineAttachmentInfos(attachmentInfos: List<ELMailPartInfo>?) {
        mInlineAttachmentInfos.clear()
        if (!ListUtils.isEmpty(attachmentInfos)) {
            var index = 0
            for (attachment in attachmentInfos!!) {
                attachment.mUid = mUid
                attachment.mFolderId = mFolderId ?: -1L
                attachment.mDateMillis = System.currentTimeMillis()
                attachment.mInline = true

                if (attachment.mPartId.isEmpty()) {
                    attachment.mPartId = System.currentTimeMillis().toString() + "-" + (++index)
                }
            }

            mInlineAttachmentInfos.addAll(attachmentInfos)
        }
    }

    /**
     * Builds the MIME bytes synchronously on the calling thread. Each needed list is cleared and
     * reloaded from CacheManager when it is empty or any of its parts lacks bytes; attachments and
     * inline parts are loaded only when includeAttachments is true. Any Throwable during the
     * build, including a not-null assertion failure on a sender that does not parse, makes the
     * method return null.
     */
    fun getRFC822Data(includeAttachments: Boolean): ByteArray? {
        // Ensure parts are loaded
        if (mBodyTextInfos.isEmpty() || mBodyTextInfos.any { it.mData == null }) {
            mBodyTextInfos.clear()
            val folderManager = FolderManager.singleton()
            val folderData = folderManager.getFolderData(mFolderId ?: -1L)
            if (folderData != null) {
                com.belrivik.myearthlink.managers.CacheManager.singleton().messageGetTextPartsForUid(mUid, folderData, mBodyTextInfos, true)
            }
        }

        // Load inline parts if we are doing a full wrap AND they aren't loaded
        if (includeAttachments && (mInlineAttachmentInfos.isEmpty() || mInlineAttachmentInfos.any { it.mData == null })) {
            mInlineAttachmentInfos.clear()
            val folderManager = FolderManager.singleton()
            val folderData = folderManager.getFolderData(mFolderId ?: -1L)
            if (folderData != null) {
                com.belrivik.myearthlink.managers.CacheManager.singleton().messageGetAttachmentsForUid(mUid, folderData, mInlineAttachmentInfos, true, true)
            }
        }

        // Load attachments if we are doing a full wrap AND they aren't loaded
        if (includeAttachments && (mAttachmentInfos.isEmpty() || mAttachmentInfos.any { it.mData == null })) {
            mAttachmentInfos.clear()
            val folderManager = FolderManager.singleton()
            val folderData = folderManager.getFolderData(mFolderId ?: -1L)
            if (folderData != null) {
                com.belrivik.myearthlink.managers.CacheManager.singleton().messageGetAttachmentsForUid(mUid, folderData, mAttachmentInfos, false, true)
            }
        }

        return try {
            val messageBuilder = MailMessageBuilder()
            mFrom?.let {
                if (!TextUtils.isEmpty(it)) {
                    val fromList = MailAddress.parse(it)
                    messageBuilder.setFrom(fromList!!)
                }
            }
            mTo?.let {
                if (!TextUtils.isEmpty(it)) {
                    val toList = MailAddress.addressesWithRFC822String(it)
                    if (!ListUtils.isEmpty(toList)) {
                        messageBuilder.setTo(toList!!)
                    }
                }
            }
            mCC?.let {
                if (!TextUtils.isEmpty(it)) {
                    val ccList = MailAddress.addressesWithRFC822String(it)
                    if (!ListUtils.isEmpty(ccList)) {
                        messageBuilder.setCc(ccList!!)
                    }
                }
            }
            mBCC?.let {
                if (!TextUtils.isEmpty(it)) {
                    val bccList = MailAddress.addressesWithRFC822String(it)
                    if (!ListUtils.isEmpty(bccList)) {
                        messageBuilder.setBcc(bccList!!)
                    }
                }
            }
            mSubject?.let {
                if (!TextUtils.isEmpty(it)) {
                    messageBuilder.setSubject(it)
                }
            }

            // Only parts with bytes and a non-empty filename are added, and a missing MIME type
            // becomes application/octet-stream.
            if (includeAttachments) {
                if (mAttachmentInfos.isNotEmpty()) {
                    val attachments = ArrayList<MailMessageBuilder.Attachment>()
                    for (info in mAttachmentInfos) {
                        info.mData?.let {
                            info.mFilename?.let { filename ->
                                if (!filename.isEmpty()) {
                                    attachments.add(
                                        MailMessageBuilder.Attachment(
                                            filename,
                                            it,
                                            info.mMimeType ?: "application/octet-stream"
                                        )
                                    )
                                }
                            }
                        }
                    }
                    messageBuilder.addAttachments(attachments)
                }

                if (mInlineAttachmentInfos.isNotEmpty()) {
                    val inlineAttachments = ArrayList<MailMessageBuilder.Attachment>()
                    for (info in mInlineAttachmentInfos) {
                        info.mData?.let {
                            info.mFilename?.let { filename ->
                                if (!filename.isEmpty()) {
                                    // Ensure MIME type is not empty before creating attachment
                                    val mimeType = info.mMimeType ?: "application/octet-stream"

                                    val attachment = MailMessageBuilder.Attachment(
                                        filename,
                                        it,
                                        mimeType
                                    )
                                    // The Content-ID is passed on as stored, with any angle
                                    // brackets.
                                    attachment.contentId = info.mContentId
                                    inlineAttachments.add(attachment)
                                }
                            }
                        }
                    }
                    messageBuilder.addInlineAttachments(inlineAttachments)
                }
            }

            // Handle body parts
            if (mBodyTextInfos.isNotEmpty()) {
                // Each text/html or text/plain part with bytes is passed to the builder; other
                // types and parts without a MIME type are skipped. The bytes are decoded with the
                // default charset, and no transfer decoding is applied.
                for (part in mBodyTextInfos) {
                    val data = part.mData ?: continue
                    val mimeType = part.mMimeType ?: continue

                    if ("text/html".equals(mimeType, ignoreCase = true)) {
                        // Use setHtmlBody to properly set the HTML body
                        messageBuilder.setHtmlBody(String(data))
                    } else if ("text/plain".equals(mimeType, ignoreCase = true)) {
                        // Set the plain text body
                        messageBuilder.setTextBody(String(data))
                    }
                }
            }
            messageBuilder.build()
        } catch (e: Throwable) {
            // Catch everything, including out-of-memory errors
            Log.e(TAG, "getRFC822Data failed (message too large to build in memory?): ${e.message}", e)
            null
        }
    }

    /**
     * Builds the raw message without attachments on a new thread and posts the result to the UI
     * thread. On success the bytes go into userData; the callback gets ERROR_INTERNAL when the
     * build gives null or no bytes, and code -100 when an OutOfMemoryError escapes.
     */
    fun fetchRawMessage(callback: ELOperationCallback?) {
        Thread {
            try {
                val rfc822Data = getRFC822Data(false)
                if (rfc822Data == null || rfc822Data.isEmpty()) {
                    com.belrivik.myearthlink.util.AndroidUtils.runOnUIThread {
                        callback?.failed(ELMailException("Unable to load message", ELMailException.ERROR_INTERNAL))
                    }
                    return@Thread
                }
                com.belrivik.myearthlink.util.AndroidUtils.runOnUIThread {
                    callback?.let {
                        it.userData = rfc822Data
                        it.succeeded()
                    }
                }
            } catch (e: OutOfMemoryError) {
                com.belrivik.myearthlink.util.AndroidUtils.runOnUIThread {
                    callback?.failed(ELMailException("Out of memory", -100))
                }
            }
        }.start()
    }

    /**
     * Keeps every part's uid equal to the message uid, which the cache keys and the IMAP part
     * fetches use.
     */
    fun updateUid(uid: Long) {
        mUid = uid
        for (info in mBodyTextInfos) info.mUid = uid
        for (info in mAttachmentInfos) info.mUid = uid
        for (info in mInlineAttachmentInfos) info.mUid = uid
    }

    /**
     * Routes the part by mInline only. Body parts cannot be added this way, and the part's uid and
     * folder id are left as they are.
     */
    fun addPart(part: Message.ELMailPartInfo) {
        if (part.mInline) {
            mInlineAttachmentInfos.add(part)
        } else {
            mAttachmentInfos.add(part)
        }
    }

    /**
     * Metadata and bytes for one MIME part. buildMessageHtml applies mEncodingString and mCharset
     * to mData, while getRFC822Data and loadPlainTextFirstLine decode mData directly as text.
     */
    class ELMailPartInfo : Serializable {
        @JvmField
        var mFlags = 0
        @JvmField
        var mType = 0
        @JvmField
        var mEncoding = 0
        @JvmField
        var mSize = 0L
        @JvmField
        var mUid = 0L
        /**
         * An IMAP section id such as 1.2 for fetched parts. Parts made with the no-argument
         * constructor start with a nanoTime string, and the setters may replace it with a
         * clock-based id.
         */
        @JvmField
        var mPartId: String = ""
        @JvmField
        var mFolderId = 0L
        /**
         * True for inline-disposition parts and for images with a Content-ID. buildMessageHtml
         * uses it to decide whether an inline image with a Content-ID is appended at the end.
         */
        @JvmField
        var mInline = false
        @JvmField
        var mFilename: String? = null
        @JvmField
        var mMimeType: String? = null
        @JvmField
        var mCharset: String? = null
        @JvmField
        var mEncodingString: String? = null
        @JvmField
        var mContentId: String? = null
        @JvmField
        var mContentDescription: String? = null
        @JvmField
        var mData: ByteArray? = null
        /**
         * Message.deleteFileReferences deletes this file for attachment parts and clears the
         * field.
         */
        @JvmField
        var mFile: File? = null
        @JvmField
        var mUniqueId: String? = null
        @JvmField
        var mDateMillis = 0L
        /**
         * Compared with cid: references as an alternative to the Content-ID.
         */
        @JvmField
        var mContentLocation: String? = null
        /**
         * Content type of the enclosing part. multipart/alternative drives the choice of HTML over
         * plain text, and message/rfc822 makes categorizeParts drop text parts.
         */
        @JvmField
        var mParentMimeType: String? = null

        constructor() {
            mPartId = System.nanoTime().toString()
        }

        /**
         * Copies part metadata only, so uid, folder id and date keep their defaults until the
         * owner sets them. A null part id becomes an empty string, which setInlineAttachmentInfos
         * replaces.
         */
        constructor(partMetadata: ImapSessionManager.PartMetadata) {
            mFilename = partMetadata.filename
            mMimeType = partMetadata.mimeType
            mCharset = partMetadata.charset
            mPartId = partMetadata.partId ?: ""
            mEncodingString = partMetadata.encoding
            mSize = partMetadata.size.toLong()
            mContentId = partMetadata.contentId
            mContentDescription = partMetadata.contentDescription
            mContentLocation = partMetadata.contentLocation
            mParentMimeType = partMetadata.parentMimeType
        }

        /**
         * Null bytes and zero-length bytes both count as missing.
         */
        fun needsData(): Boolean {
            return mData == null || mData?.isEmpty() == true
        }
    }

    /**
     * Orders parts by uid, then by dotted part id through comparePartIds; mReverse negates the
     * result.
     */
    private class ELMailPartInfoComparator(private val mReverse: Boolean) :
        Comparator<ELMailPartInfo>, Serializable {

        override fun compare(lhs: ELMailPartInfo, rhs: ELMailPartInfo): Int {
            var result = lhs.mUid.compareTo(rhs.mUid)
            if (result == 0) {
                result = comparePartIds(lhs.mPartId, rhs.mPartId)
            }

            return if (mReverse) -result else result
        }

        override fun equals(other: Any?): Boolean {
            return false
        }
    }

    enum class MessageBuildType {
        BUILD_MESSAGE_FOR_SEND,
        BUILD_MESSAGE_FOR_DRAFT
    }

    companion object {
        @JvmField
        internal val TAG: String = "Message"

        /**
         * LruCache counts entries here, so at most 50 rendered messages are kept. Keys are the
         * folder id and uid joined by an underscore, and the cache is shared by all Message
         * instances.
         */
        private const val MAX_CACHE_SIZE = 50
        private val sHtmlCache = LruCache<String, String>(MAX_CACHE_SIZE)

        /**
         * Compares dot-separated part ids segment by segment, numerically when both segments are
         * numbers.
         */
        private fun comparePartIds(a: String, b: String): Int {
            val pa = a.split('.')
            val pb = b.split('.')
            // Example: comparing 1.10 with 1.9 first compares 1 with 1, then 10 with 9 as numbers,
            // so 1.10 sorts after 1.9. A segment that is not a number, such as 5000-1, is compared
            // as a string.
            for (i in 0 until minOf(pa.size, pb.size)) {
                val na = pa[i].toLongOrNull()
                val nb = pb[i].toLongOrNull()
                val c = if (na != null && nb != null) na.compareTo(nb) else pa[i].compareTo(pb[i])
                if (c != 0) return c
            }
            // When all shared segments are equal, the shorter id sorts first, so 1 comes before
            // 1.1.
            return pa.size.compareTo(pb.size)
        }

        /**
         * Looks up the folderId_uid key in the shared render cache and returns null when the entry
         * is absent or has been evicted.
         */
        @JvmStatic
        fun getCachedRenderedHtml(folderId: Long, uid: Long): String? {
            return sHtmlCache.get("${folderId}_${uid}")
        }

        @JvmField
        val sSupportedImageMimeTypes: HashSet<String> = hashSetOf(
            "image/png",
            "image/gif",
            "image/jpg",
            "image/jpeg",
            "image/bmp",
            "image/webp"
        )
    }
}
