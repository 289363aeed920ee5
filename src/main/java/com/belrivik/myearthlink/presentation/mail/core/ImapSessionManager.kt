/*
 * Runs IMAP work for one account on a background coroutine scope, borrowing a store connection or
 * an opened folder from ImapConnectionPool for each request and handing the protocol work to
 * helper functions such as listStoreFolders or scanMessageUIDs. The callback-style methods catch
 * every exception and post either the result plus succeeded() or failed() to the main looper, so
 * consumers run on the UI thread. The pool must be configured before any request. The companion's
 * static MIME helpers flatten a message into PartMetadata entries with dotted path IDs, and
 * extractPartByPath resolves such an ID back to bytes. Both sides let FolderClosedException escape
 * so the caller can reopen the folder.
 */
package com.belrivik.myearthlink.presentation.mail.core

import android.os.Handler
import android.os.Looper
import android.util.Log
import jakarta.activation.CommandMap
import jakarta.activation.MailcapCommandMap
import jakarta.mail.Folder
import jakarta.mail.FolderClosedException
import jakarta.mail.FolderNotFoundException
import jakarta.mail.Message
import jakarta.mail.MessagingException
import jakarta.mail.Multipart
import jakarta.mail.Part
import jakarta.mail.StoreClosedException
import jakarta.mail.internet.ContentDisposition
import jakarta.mail.internet.ContentType
import jakarta.mail.internet.MimeBodyPart
import jakarta.mail.internet.MimeMessage
import jakarta.mail.internet.MimeMultipart
import jakarta.mail.internet.MimeUtility
import jakarta.mail.util.ByteArrayDataSource
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Collections
import java.util.Date
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLException
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * IMAP session manager.
 *
 * Manages the lifecycle of the Angus Mail IMAP connection, folder listing,
 * message synchronization, and message operations.
 * All callbacks are posted to the main thread via Handler.
 */
class ImapSessionManager {

    /**
     * The init block below is compiled into this class's static initializer, so the mailcap
     * registration happens once, before any instance or companion helper is used.
     */
    companion object {
        /**
         * Upper bound on workers in streamMessagesByUID; with fewer batches, e.g. 3 remaining
         * batches, only 3 workers start.
         */
        private const val HEADER_FETCH_PARALLELISM = 8
        private const val TAG = "ImapSessionManager"

        /** Max concurrent IMAP connections */
        const val MAX_IMAP_CONNECTIONS = 9

        /**
         * Starts the walk with an empty prefix, so top-level children get IDs "1", "2"… and a
         * single-part root becomes leaf "1". Any exception is rethrown; FolderClosedException
         * skips the log line so that routine folder closures are not reported as parse errors.
         */
        @JvmStatic
        @Throws(MessagingException::class, IOException::class)
        fun parseMessageParts(part: Part): List<PartMetadata> {
            val list = mutableListOf<PartMetadata>()
            try {
                extractParts(part, "", list)
            } catch (e: Exception) {
                if (e is FolderClosedException) throw e
                Log.e(TAG, "Failed to parse message parts", e)
                throw e
            }
            return list
        }

        /**
         * Returns 1 if the message is multipart/mixed, otherwise 0.
         */
        @JvmStatic
        fun cheapAttachmentHint(msg: Message): Int {
            return try {
                if (msg.isMimeType("multipart/mixed")) 1 else 0
            } catch (e: Exception) {
                if (e is FolderClosedException) throw e
                0
            }
        }

        /**
         * Depth-first walk that appends only leaves, in document order; multipart containers get
         * no entry of their own. Child i of prefix p gets "p.(i+1)", and parentMimeType is the
         * base type of the enclosing multipart. Example:
         * multipart/mixed[multipart/alternative[text/plain, text/html], application/pdf] yields
         * "1.1" and "1.2" with parent multipart/alternative, then "2" with parent multipart/mixed.
         */
        @JvmStatic
        @Throws(MessagingException::class, IOException::class)
        fun extractParts(
            part: Part,
            prefix: String,
            list: MutableList<PartMetadata>,
            parentMimeType: String? = null
        ) {
            // The value is discarded; only a FolderClosedException from this read escapes before
            // any other work starts.
            try {
                part.contentType
            } catch (e: Exception) {
                if (e is FolderClosedException) throw e
            }

            // Strips parameters, e.g. "multipart/alternative; boundary=x" becomes
            // "multipart/alternative"; an unparsable header gives "unknown", which children then
            // receive as their parentMimeType.
            val typeStr = try {
                ContentType(part.contentType).baseType
            } catch (e: Exception) {
                if (e is FolderClosedException) throw e
                "unknown"
            }

            if (part.isMimeType("multipart/*")) {
                try {
                    // With the multipart handler registered in the init block this is normally a
                    // Multipart object; otherwise a raw stream is handled below.
                    val content = part.content
                    if (content is Multipart) {
                        val count = content.count
                        for (i in 0 until count) {
                            val bodyPart = content.getBodyPart(i)
                            val nextPrefix = if (prefix.isEmpty()) "${i + 1}" else "$prefix.${i + 1}"
                            extractParts(bodyPart, nextPrefix, list, typeStr)
                        }
                    } else if (part.isMimeType("multipart/*")) {
                        try {
                            val contentStream = part.inputStream
                            // ByteArrayDataSource reads the whole stream into memory before
                            // MimeMultipart splits it on the boundary.
                            val multipart = MimeMultipart(ByteArrayDataSource(contentStream, part.contentType))
                            val count = multipart.count
                            for (i in 0 until count) {
                                val bodyPart = multipart.getBodyPart(i)
                                val nextPrefix = if (prefix.isEmpty()) "${i + 1}" else "$prefix.${i + 1}"
                                extractParts(bodyPart, nextPrefix, list, typeStr)
                            }
                        } catch (e: Exception) {
                            if (e is FolderClosedException) throw e
                            // Entries added before the failure stay in the list, so the result can
                            // be partial.
                            Log.e(TAG, "extractParts: Error parsing multipart stream ID $prefix", e)
                        }
                    } else {
                        Log.w(TAG, "extractParts: Part is multipart but content is NOT Multipart object! (Type: ${content?.javaClass?.name}). Adding as leaf.")
                        addLeafPart(part, prefix, list, parentMimeType)
                    }
                } catch (e: Exception) {
                    if (e is FolderClosedException) throw e
                    // Swallowed so that one bad subtree does not abort parsing; earlier siblings
                    // remain in the list.
                    Log.e(TAG, "extractParts: Error processing multipart ID $prefix", e)
                }
            } else if (part.isMimeType("message/rfc822")) {
                // The attached message is recorded as a leaf first, with no parentMimeType, and is
                // named "Attached Message.eml" when it has no filename; its inner parts follow it
                // in the list.
                addLeafPart(part, prefix, list)

                // If reading the content fails, content is null and the warning branch below
                // reports it.
                val content = try { part.content } catch (e: Exception) { if (e is FolderClosedException) throw e; null }
                try {
                    // Content is either an already-parsed Message or a raw stream parsed here with
                    // a null session; an unparsable stream also ends in the warning branch.
                    val nestedMsg: Message? = when (content) {
                        is Message -> content
                        is InputStream -> try { MimeMessage(null, content) } catch (_: Exception) { null }
                        else -> null
                    }

                    if (nestedMsg != null) {
                        // Inner parts reuse the attachment's own ID as prefix, matching
                        // extractPartByPath, which unwraps message/rfc822 transparently. An
                        // attachment at "2" whose body is multipart yields "2.1", "2.2"…, and a
                        // single-part inner body yields "2.1".
                        val nextPrefix = if (prefix.isEmpty()) "1" else prefix
                        if (nestedMsg.isMimeType("multipart/*")) {
                            // Here the tag only reaches this call; its children are tagged with
                            // the inner multipart's own base type.
                            extractParts(nestedMsg, nextPrefix, list, "message/rfc822")
                        } else {
                            // The single inner body becomes leaf "prefix.1" with parentMimeType
                            // "message/rfc822".
                            extractParts(nestedMsg, "$nextPrefix.1", list, "message/rfc822")
                        }
                    } else {
                         Log.w(TAG, "extractParts: Could not parse message/rfc822 at $prefix (Content: ${content?.javaClass?.name})")
                    }
                } catch (e: Exception) {
                    if (e is FolderClosedException) throw e
                    Log.e(TAG, "extractParts: Error processing nested message at $prefix", e)
                }
            } else {
               // Every part that is neither multipart nor message/rfc822 becomes one leaf tagged
               // with the enclosing multipart's type.
               addLeafPart(part, prefix, list, parentMimeType)
            }
        }

        /**
         * Builds one PartMetadata entry from headers. Every failed header read turns into null or
         * a default rather than aborting. FolderClosedException propagates from all reads except
         * the encoding and Content-ID reads, which swallow every exception.
         */
        @JvmStatic
        @Throws(MessagingException::class, UnsupportedEncodingException::class)
        private fun addLeafPart(
            part: Part, 
            prefix: String, 
            list: MutableList<PartMetadata>,
            parentMimeType: String? = null
        ) {
            // A single-part root message (empty prefix) gets "1"; extractPartByPath maps "1" to
            // index 0, finds a non-multipart part at the last segment and returns its body.
            val partId = if (prefix.isEmpty()) "1" else prefix
            
            var cType: ContentType? = null
            try {
                cType = ContentType(part.contentType)
            } catch (e: Exception) {
                if (e is FolderClosedException) throw e
            }
            
            // A missing or unparsable Content-Type falls back to text/plain with a null charset.
            val contentTypeBase = cType?.baseType ?: "text/plain"
            val charset = cType?.getParameter("charset")

            var fileName = try {
                part.fileName
            } catch (e: Exception) {
                if (e is FolderClosedException) throw e
                null
            }

            // Filename lookup order: part.fileName, then the Content-Type "name" parameter, then
            // the "filename" parameter of the first Content-Disposition header.
            if (fileName.isNullOrEmpty()) {
                 fileName = cType?.getParameter("name")
            }

            if (fileName.isNullOrEmpty()) {
                 val disposition = try {
                     part.getHeader("Content-Disposition")
                 } catch (e: Exception) {
                     if (e is FolderClosedException) throw e
                     null
                 }
                 // Only the first Content-Disposition header is examined when several are present.
                 val firstDisposition = disposition?.firstOrNull()
                 if (firstDisposition != null) {
                     try {
                         val cd = ContentDisposition(firstDisposition)
                         fileName = cd.getParameter("filename")
                     } catch (e: Exception) {
                         if (e is FolderClosedException) throw e
                     }
                 }
            }

            if (!fileName.isNullOrEmpty()) {
                try {
                    // Decodes RFC 2047 encoded words into readable text; on failure the raw value
                    // is kept.
                    fileName = MimeUtility.decodeText(fileName)
                } catch (e: Exception) {
                    if (e is FolderClosedException) throw e
                }
            } else {

                // Unnamed attached messages get a fixed name so they can still be listed and saved
                // as a file.
                if (try { part.isMimeType("message/rfc822") } catch (e: Exception) { if (e is FolderClosedException) throw e; false }) {
                    fileName = "Attached Message.eml"
                }
            }

            // JavaMail reports -1 when the size cannot be determined; this is clamped to 0 so that
            // size is never negative.
            val size = try {
                 val s = part.size
                 if (s < 0) 0 else s
            } catch (e: Exception) {
                 if (e is FolderClosedException) throw e
                 0
            }
            
            // Content-Location, encoding and Content-ID are read only from MimeBodyPart, so a leaf
            // that is the top-level MimeMessage itself gets null for all three.
            val contentLocation = try {
                (part as? MimeBodyPart)?.getHeader("Content-Location", null)
            } catch (e: Exception) {
                if (e is FolderClosedException) throw e
                null
            }

            // These two reads catch every exception, FolderClosedException included, and yield
            // null.
            val encoding = try { (part as? MimeBodyPart)?.encoding } catch (_: Exception) { null }
            val contentId = try { (part as? MimeBodyPart)?.contentID } catch (_: Exception) { null }
            val contentDescription = try { part.description } catch (e: Exception) { if (e is FolderClosedException) throw e; null }
            val disposition = try { part.disposition } catch (e: Exception) { if (e is FolderClosedException) throw e; null }

            list.add(
                PartMetadata(
                    partId = partId,
                    mimeType = contentTypeBase,
                    encoding = encoding,
                    charset = charset,
                    filename = fileName,
                    size = size,
                    contentId = contentId,
                    contentLocation = contentLocation,
                    contentDescription = contentDescription,
                    disposition = disposition,
                    parentMimeType = parentMimeType
                )
            )
        }

        /**
         * Modifies the process-wide default command map, so the change applies to every JavaBeans
         * Activation user in the process. The multipart handler is what normally sends
         * extractParts and extractPartByPath down their Multipart branches.
         */
        init {
            // Register JAF command map so MimeMessage.getContent() returns
            // an Angus Multipart object instead of an InputStream.
            val mc = CommandMap.getDefaultCommandMap() as MailcapCommandMap
            mc.addMailcap("multipart/*;; x-java-content-handler=org.eclipse.angus.mail.handlers.multipart_mixed")
            mc.addMailcap("text/html;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_html")
            mc.addMailcap("text/plain;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_plain")
            CommandMap.setDefaultCommandMap(mc)
        }

        /**
         * Checks if an exception indicates a transient connection error.
         */
        @JvmStatic
        fun isTransientError(e: Exception): Boolean {
            val msg = e.message ?: ""
            val causeMsg = e.cause?.message ?: ""
            // The trace text includes every nested "Caused by" entry, so a FolderClosedException
            // buried deeper than one cause is still found by the last check.
            val trace = Log.getStackTraceString(e)

            if (e is SocketException || e.cause is SocketException ||
                e is SocketTimeoutException || e.cause is SocketTimeoutException ||
                e is SSLException || e.cause is SSLException ||
                e is FolderClosedException || e is StoreClosedException) return true

            // Server-initiated disconnections and connection reset patterns
            if (msg.contains("BYE", ignoreCase = true) || causeMsg.contains("BYE", ignoreCase = true)) return true

            val keywords = listOf(
                "STARTTLS failure", "Connection dropped", "Connection reset",
                "connection failure", "EOF", "Broken pipe"
            )
            // Matches substrings of the top-level message only, e.g. "Connection reset by peer" or
            // "Unexpected EOF".
            if (keywords.any { msg.contains(it, ignoreCase = true) }) return true

            // The cause message is checked without "EOF" and "Broken pipe"
            val causeKeywords = listOf(
                "STARTTLS failure", "Connection dropped", "Connection reset",
                "connection failure"
            )
            if (causeKeywords.any { causeMsg.contains(it, ignoreCase = true) }) return true

            if (trace.contains("FolderClosedException", ignoreCase = true) || trace.contains("StoreClosedException", ignoreCase = true)) return true

            return false
        }

    }

    /**
     * Connection pool holding the IMAP connections of this session.
     */
    val connectionPool = ImapConnectionPool(MAX_IMAP_CONNECTIONS)

    // --- Callback threading ---

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Parent of every coroutine launched in scope. Being a supervisor, one failed request does not
     * cancel the others, and cancelChildren leaves the scope usable for later requests.
     */
    private val supervisorJob: CompletableJob = SupervisorJob()

    /** Unique ID for this instance to trace logs from multiple instances of the same account. */
    internal val instanceId: String = UUID.randomUUID().toString().substring(0, 8)

    /**
     * IO dispatcher because JavaMail calls block the calling thread.
     */
    private val scope = CoroutineScope(supervisorJob + Dispatchers.IO)

    // --- Data classes ---

    data class FolderInfo(
        val name: String,
        val delimiter: Char,
        var messageCount: Int,
        var unseenCount: Int,
        var recentCount: Int,
        var uidValidity: Long,
        var uidNext: Long,
        var flags: Int
    )

    /**
     * partId uses the same dotted 1-based path that extractPartByPath accepts. size is 0 when
     * unknown. parentMimeType is the enclosing multipart's base type, "message/rfc822" for a
     * single-part nested body, "unknown" if the parent's type was unparsable, and null for the
     * root and for rfc822 leaves.
     */
    data class PartMetadata(
        val partId: String, // Path-based ID (e.g. "1.2", "1")
        val mimeType: String,
        val encoding: String?,
        val charset: String?,
        val filename: String?,
        val size: Int,
        val contentId: String?,
        val contentLocation: String?,
        val contentDescription: String?,
        val disposition: String?,
        val parentMimeType: String? = null
    )

    data class FetchedMessage(
        val uid: Long,
        val flags: Int,
        val internalDate: Date?,
        val size: Int,
        val headers: Map<String, List<String>>,
        val from: List<MailAddress>?,
        val to: List<MailAddress>?,
        val cc: List<MailAddress>?,
        val bcc: List<MailAddress>?,
        val replyTo: List<MailAddress>?,
        val subject: String?,
        val parts: List<PartMetadata>,
        val attachmentCount: Int = 0
    )

    data class UidFlagInfo(
        val uid: Long,
        val flags: Int,
        val internalDate: Date? = null,
        val size: Int = 0
    )

    /**
     * IMAP UIDs are only comparable across syncs while UIDVALIDITY is unchanged, so it travels
     * with the UID list.
     */
    data class FolderSyncResult(
        val uids: List<UidFlagInfo>,
        val uidValidity: Long,
        val uidNext: Long
    )

    data class Capabilities(
        val moveSupported: Boolean,
        val xMoveSupported: Boolean
    )

    // --- Configuration ---

    /**
     * Configure the connection pool with server credentials.
     */
    fun configure(
        hostname: String, port: Int, username: String, password: String,
        useStartTls: Boolean, timeoutSeconds: Int, maxConnections: Int = 3
    ) {
        Log.i(TAG, "[$instanceId] Configuring session for $username at $hostname")
        // isConnected reports only that this configuration happened, not that a socket is open.
        connectionPool.configure(
            hostname, port, username, password, useStartTls, timeoutSeconds
        )
    }

    /**
     * Close all connections in the pool.
     */
    fun disconnect() {
        // Resets every pooled connection without cancelling coroutines; cancelAllOperations does
        // both.
        connectionPool.resetAll()
    }

    /**
     * Check if the pool has been configured.
     */
    val isConnected: Boolean
        get() = connectionPool.isConfigured()

    /**
     * Cancel all pending coroutine operations and tear down connections.
     */
    fun cancelAllOperations() {
        // Cancellation is cooperative, so a coroutine blocked inside a JavaMail call continues
        // until that call returns. Because the catch blocks below take Exception, a cancelled
        // request still posts failed() to its callback.
        supervisorJob.cancelChildren()
        disconnect()
    }

    /**
     * Fetch folders without parallel status fetching.
     */
    fun fetchFolderListOnly(
        callback: OperationCallback,
        resultConsumer: (List<FolderInfo>) -> Unit
    ) {
        // One BACKGROUND-priority connection; the consumer runs before succeeded() within the same
        // main-thread task.
        scope.launch {
            try {
                val result = connectionPool.withConnection(ImapConnectionPool.Priority.BACKGROUND) {
                    fetchFolderListOnlyResult(it)
                }
                postToMain {
                    resultConsumer(result)
                    callback.succeeded()
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    // --- Folder operations ---

    /**
     * Fetch the list of folders from the IMAP server including status metadata.
     *
     * Phase 1 (fast): Fetch folder names and emit immediately.
     * Phase 2 (background): Parallel status fetch for each folder.
     */
    fun fetchFolders(callback: OperationCallback, resultConsumer: (List<FolderInfo>) -> Unit) {
        // The consumer can be called several times: once with the bare listing, then with
        // progressive snapshots, then with the final list. Later lists follow completion order,
        // not listing order.
        scope.launch {
            try {
                val placeholders = connectionPool.withConnection(ImapConnectionPool.Priority.BACKGROUND) {
                    listStoreFolders(it)
                }

                // Emit structural names immediately so UI can render hierarchy
                postToMain {
                    Log.d(TAG, "[$instanceId] fetchFolders: Emitting placeholder list to UI")
                    resultConsumer(placeholders)
                }

                // Fill in details (message counts) in the background
                val enriched = Collections.synchronizedList(mutableListOf<FolderInfo>())
                val detailsFetched = AtomicInteger(0)
                // At most 3 status fetches run at once. The floor of 1 avoids constructing a
                // Semaphore with zero permits, which it rejects, when the listing is empty.
                // Examples: 10 folders gives 3 permits, 2 folders gives 2, 0 folders gives 1.
                val semaphore = Semaphore(minOf(3, maxOf(1, placeholders.size)))

                // Waits for every per-folder child before the final emission.
                coroutineScope {
                    for (info in placeholders) {
                        launch {
                            ensureActive()
                            semaphore.withPermit {
                                try {
                                    var unseenCount = info.unseenCount
                                    // Each folder borrows its own connection for the duration of
                                    // its status read.
                                    val count = connectionPool.withConnection { store ->
                                        val folder = store.getFolder(info.name)
                                        var messageCount = info.messageCount
                                        if (folder != null) {
                                                val folderName = info.name.lowercase()
                                                // INBOX, in any case, and a folder literally named
                                                // "\"\"" are queried even when the HOLDS_MESSAGES
                                                // bit is missing.
                                                val isRootFolder = folderName == "inbox" || info.name == "\"\""
                                                val canStatus = (folder.type and Folder.HOLDS_MESSAGES) != 0 || isRootFolder
                                                if (canStatus) {
                                                    try {
                                                        // If the message count succeeds but the unread count
                                                        // fails, the new count is kept and the unseen value
                                                        // stays at the placeholder's.
                                                        messageCount = folder.messageCount
                                                        unseenCount = folder.unreadMessageCount
                                                    } catch (e: Exception) {
                                                        if (isTransientError(e)) {
                                                            Log.w(TAG, "[$instanceId] transient error fetching status for ${folder.fullName}: ${e.message}")
                                                        } else {
                                                            Log.w(TAG, "[$instanceId] non-transient error fetching children for ${folder.fullName}: ${e.message}")
                                                        }
                                                    }
                                                }
                                        }
                                        messageCount
                                    }
                                    // Only the two counts change; every other placeholder field is
                                    // carried over.
                                    enriched.add(info.copy(messageCount = count, unseenCount = unseenCount))
                                } catch (e: Exception) {
                                    if (isTransientError(e)) {
                                        Log.w(TAG, "[$instanceId] transient error for folder ${info.name}: ${e.message}")
                                    }
                                    Log.w(TAG, "[$instanceId] Error fetching details for folder ${info.name}: ${e.message}")
                                    // A failed folder is still added unchanged, so each child that
                                    // runs to completion contributes exactly one entry.
                                    enriched.add(info)
                                }
                                val fetched = detailsFetched.incrementAndGet()

                                // Refresh UI hierarchy every 3 folders.
                                val pending = placeholders.size - fetched
                                // Emits after every third completion while folders remain. For 10
                                // folders, updates happen at 3, 6 and 9; the tenth completion
                                // leaves nothing pending, so only the final emission covers it.
                                if (pending > 0 && fetched % 3 == 0) {
                                    // Copying a synchronizedList requires holding its lock during
                                    // iteration.
                                    val snapshot = synchronized(enriched) { ArrayList(enriched) }
                                    postToMain {
                                        Log.d(TAG, "[$instanceId] fetchFolders: Progressive update ($fetched/${placeholders.size}) - ${snapshot.size} folders")
                                        resultConsumer(snapshot)
                                    }
                                }
                            }
                        }
                    }
                } // end coroutineScope

                // Phase 3: emit fully enriched list
                val finalList = ArrayList(enriched)
                // Taken after coroutineScope returned, so no child is still writing.
                postToMain {
                    Log.d(TAG, "[$instanceId] fetchFolders complete.")
                    resultConsumer(finalList)
                    (callback as? ELOperationCallback)?.userData = finalList
                    callback.succeeded()
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Fetch status for a single folder using an individual connection from the pool.
     */
    fun fetchFolderStatus(folderName: String, callback: OperationCallback, resultConsumer: (FolderInfo) -> Unit) {
        scope.launch {
             try {
                 val info = connectionPool.withConnection(ImapConnectionPool.Priority.BACKGROUND) {
                     fetchFolderStatusInfo(it, folderName)
                 }
                 postToMain {
                     resultConsumer(info)
                     callback.succeeded()
                 }
             } catch (e: FolderNotFoundException) {
                 Log.w(TAG, "[$instanceId] fetchFolderStatus: folder $folderName not found, skipping")
                 postFailure(callback, e)
             } catch (e: Exception) {
                 postFailure(callback, e)
             }
        }
    }

    /**
     * Create a folder on the IMAP server.
     */
    fun createFolder(folderName: String, callback: OperationCallback) {
        scope.launch {
            try {
                connectionPool.withConnection {
                    createFolderOnServer(it, folderName)
                }
                postSuccess(callback)
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Rename a folder on the IMAP server.
     */
    fun renameFolder(oldName: String, newName: String, callback: OperationCallback) {
        scope.launch {
            try {
                connectionPool.withConnection {
                    renameFolderInStore(it, oldName, newName)
                }
                postSuccess(callback)
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Delete a folder on the IMAP server.
     */
    fun deleteFolder(folderName: String, callback: OperationCallback) {
        scope.launch {
            try {
                connectionPool.withConnection {
                    deleteFolderOnServer(it, folderName)
                }
                postSuccess(callback)
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    // --- Message operations ---

    /**
     * Fetch UIDs, flags, sizes, and IDs for messages in a folder using a READ_ONLY folder checkout.
     *
     * @param forceReopen If true, the folder is closed and reopened before fetching.
     */
    fun fetchMessageUIDs(
        folderName: String,
        callback: OperationCallback,
        resultConsumer: (FolderSyncResult) -> Unit,
        forceReopen: Boolean = false,
        limit: Int = -1
    ) {
        // now is captured before the checkout and passed to the scan together with forceReopen;
        // limit -1 is passed through unchanged.
        scope.launch {
            try {
                val now = System.currentTimeMillis()
                val result = connectionPool.withFolder(folderName, Folder.READ_ONLY, forceReopen) {
                    scanMessageUIDs(it, this@ImapSessionManager, limit, folderName, now)
                }
                postToMain {
                    resultConsumer(result)
                    callback.succeeded()
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Fetch only the most recent [limit] UIDs from a folder checkout without reopening.
     */
    fun fetchRecentMessageUIDs(
        folderName: String,
        limit: Int,
        callback: OperationCallback,
        resultConsumer: (FolderSyncResult) -> Unit
    ) {
        scope.launch {
            try {
                // No forceReopen here, so a pooled folder that is already open is reused as is.
                val result = connectionPool.withFolder(folderName, Folder.READ_ONLY) {
                    fetchRecentMessageUidsResult(limit, this@ImapSessionManager, folderName, it)
                }
                postToMain {
                    resultConsumer(result)
                    callback.succeeded()
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Fetch headers for messages by their UIDs.
     *
     * Returns parsed FetchedMessage objects.
     */
    fun fetchMessagesByUID(
        folderName: String,
        uids: LongArray,
        callback: OperationCallback,
        resultConsumer: (List<FetchedMessage>) -> Unit
    ) {
        scope.launch {
            try {
                val messages = connectionPool.withFolder(folderName, Folder.READ_ONLY) {
                    fetchMessagesByUidResult(this@ImapSessionManager, uids, it)
                }
                postToMain {
                    resultConsumer(messages)
                    callback.succeeded()
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Fetch a fully-loaded IMAP message and extract display body bytes in a single folder checkout.
     */
    fun fetchMessageForDisplay(
        folderName: String,
        uid: Long,
        callback: OperationCallback,
        resultConsumer: (FetchedMessage?, Map<String, ByteArray>) -> Unit
    ) {
        scope.launch {
            try {
                // USER priority for a message the user opened; the other requests use BACKGROUND
                // or the pool default.
                val result = connectionPool.withFolder(
                    folderName,
                    Folder.READ_ONLY,
                    priority = ImapConnectionPool.Priority.USER
                ) {
                    fetchMessageForDisplayPair(it, uid, this@ImapSessionManager)
                }
                postToMain {
                    // The pair holds the parsed message, or null, and a map of body bytes keyed by
                    // string.
                    resultConsumer(result.first, result.second)
                    callback.succeeded()
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Stream messages in batches with parallel IMAP connections.
     *
     * First [firstBatchSize] UIDs are fetched on a single connection.
     * Remaining UIDs are split across up to 8 connections, each
     * emitting batches via [onBatch] as they complete.
     */
    suspend fun streamMessagesByUID(
        folderName: String,
        uids: LongArray,
        firstBatchSize: Int,
        batchSize: Int,
        onBatch: suspend (List<FetchedMessage>) -> Unit
    ) {
        // Suspends in the caller's context, and onBatch runs on these worker coroutines rather
        // than on the main thread. batchSize must be positive, since the batch count division
        // throws on zero. Example: 250 UIDs, firstBatchSize 50, batchSize 40: the first 50 go on
        // one connection, and the remaining 200 form 5 batches handled by min(8, 5) = 5 workers.
        if (uids.isEmpty()) return

        // Fetch first batch on a single connection
        val firstEnd = if (firstBatchSize > 0) minOf(firstBatchSize, uids.size) else 0
        // A firstBatchSize of 0 or less skips the single-connection stage, so all UIDs go to the
        // parallel stage.
        if (firstEnd > 0) {
            fetchUidRangeStreaming(folderName, uids.copyOfRange(0, firstEnd), batchSize, onBatch)
        }

        // Nothing is left when the first stage covered every UID.
        if (firstEnd >= uids.size) return

        val remaining = uids.copyOfRange(firstEnd, uids.size)
        // Ceiling division, e.g. 200 UIDs in batches of 40 gives 5, and 201 gives 6.
        val totalBatches = (remaining.size + batchSize - 1) / batchSize
        val parallelism = minOf(HEADER_FETCH_PARALLELISM, totalBatches)
        // Waits for all workers; a failure in one cancels the rest and is rethrown to the caller.
        coroutineScope {
            streamMessagesByUidInParallel(parallelism, totalBatches, batchSize, remaining, this@ImapSessionManager, folderName, onBatch)
        }
    }

    internal suspend fun fetchUidRangeStreaming(
        folderName: String,
        uids: LongArray,
        batchSize: Int,
        onBatch: suspend (List<FetchedMessage>) -> Unit
    ) {
        if (uids.isEmpty()) return
        // Reopened: a pooled connection that kept the folder open does not see messages that
        // arrived since, so their UIDs (found by a scan on another connection) would fetch nothing.
        connectionPool.withFolder(folderName, Folder.READ_ONLY, forceReopen = true) {
            // The arguments start with the session instance, so this calls the top-level helper of
            // the same name, not this member.
            fetchUidRangeStreaming(this@ImapSessionManager, uids, batchSize, onBatch, it)
        }
    }

    /**
     * Fetch a message's content.
     */
    fun fetchMessageContent(
        folderName: String,
        uid: Long,
        callback: OperationCallback,
        resultConsumer: (ByteArray?) -> Unit
    ) {
        scope.launch {
            try {
                val content = connectionPool.withFolder(folderName, Folder.READ_ONLY) {
                    // Returns the whole message's bytes.
                    fetchMessageBytes(it, uid)
                }
                postToMain {
                    resultConsumer(content)
                    callback.succeeded()
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Fetch a specific body part by its ID path.
     */
    fun fetchMessagePartByUID(
        folderName: String,
        uid: Long,
        partId: String,
        callback: OperationCallback,
        resultConsumer: (ByteArray?) -> Unit
    ) {
        scope.launch {
            try {
                val content = connectionPool.withFolder(folderName, Folder.READ_ONLY) {
                    fetchMessagePartBytes(it, uid, this@ImapSessionManager, partId)
                }
                postToMain {
                    resultConsumer(content)
                    callback.succeeded()
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Store flags on messages (mark read, delete, etc).
     *
     * @param flagBitmask Combination of flag bits to store
     * @param storeKind Kind of store operation to perform
     */
    fun storeFlags(
        folderName: String,
        uids: LongArray,
        flagBitmask: Int,
        storeKind: Int,
        callback: OperationCallback
    ) {
        scope.launch {
            try {
                // READ_WRITE because storing flags changes the mailbox.
                connectionPool.withFolder(folderName, Folder.READ_WRITE) {
                    storeFlagsInFolder(it, uids, flagBitmask, storeKind)
                }
                postSuccess(callback)
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Copy messages to another folder.
     */
    fun copyMessages(
        fromFolderName: String,
        uids: LongArray,
        toFolderName: String,
        callback: OperationCallback
    ) {
        scope.launch {
            try {
                connectionPool.withFolder(fromFolderName, Folder.READ_WRITE) {
                    copyMessagesOnServer(it, toFolderName, uids)
                }
                postSuccess(callback)
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Move messages to another folder.
     */
    fun moveMessages(
        fromFolderName: String,
        uids: LongArray,
        toFolderName: String,
        callback: OperationCallback
    ) {
        scope.launch {
            try {
                connectionPool.withFolder(fromFolderName, Folder.READ_WRITE) {
                    moveMessagesInFolder(it, toFolderName, uids, this@ImapSessionManager)
                }
                postSuccess(callback)
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Append a message to a folder.
     */
    fun appendMessage(
        folderName: String,
        messageData: ByteArray,
        flagBitmask: Int,
        callback: OperationCallback
    ) {
        scope.launch {
            try {
                connectionPool.withFolder(folderName, Folder.READ_WRITE) {
                    // No success is posted here. The callback is passed into
                    // appendMessageToFolder, and postSuccessWithUid exists for reporting an
                    // appended UID; only failures are posted by this method.
                    appendMessageToFolder(it, messageData, flagBitmask, this@ImapSessionManager, callback)
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Delete messages permanently from the server.
     */
    fun deleteMessages(
        folderName: String,
        uids: LongArray,
        callback: OperationCallback
    ) {
        scope.launch {
            try {
                connectionPool.withFolder(folderName, Folder.READ_WRITE) {
                    deleteMessagesOnServer(it, uids)
                }
                postSuccess(callback)
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    // --- Namespace discovery ---

    /**
     * Fetch the IMAP namespace hierarchy delimiter.
     */
    fun fetchNamespace(callback: OperationCallback, resultConsumer: (Char) -> Unit) {
        scope.launch {
            try {
                val ns = connectionPool.withConnection {
                    fetchNamespaceDelimiter(this@ImapSessionManager, it)
                }
                postToMain {
                    resultConsumer(ns)
                    callback.succeeded()
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Check server capabilities.
     */
    fun checkCapabilities(callback: OperationCallback, resultConsumer: (Capabilities) -> Unit) {
        scope.launch {
            try {
                // The helper's result is discarded; this call only confirms that a connection
                // works, and its exceptions become failures.
                connectionPool.withConnection {
                    checkCapabilitiesOnServer(it)
                }
                // The reported capabilities are fixed values and do not depend on the server's
                // reply.
                val caps = Capabilities(
                    moveSupported = true,
                    xMoveSupported = false
                )
                postToMain {
                    resultConsumer(caps)
                    callback.succeeded()
                }
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Check credentials against the server.
     */
    fun checkCredentials(callback: OperationCallback) {
        scope.launch {
            try {
                // Success means a pooled connection was obtained and the helper returned without
                // throwing.
                connectionPool.withConnection {
                    checkCredentialsOnServer(it)
                }
                postSuccess(callback)
            } catch (e: Exception) {
                postFailure(callback, e)
            }
        }
    }

    /**
     * Extract a specific part from a MimeMessage using the grouped Part ID (e.g. "1.2").
     */
    @Throws(MessagingException::class, IOException::class)
    fun extractPartByPath(message: MimeMessage, partId: String): ByteArray? {
        // Resolves the dotted 1-based IDs produced by extractParts. Each segment becomes a 0-based
        // index, and message/rfc822 wrappers are unwrapped before indexing. Example "2.1": index 1
        // selects the second body part, an attached message is unwrapped, and index 0 selects its
        // first inner part. A non-numeric or empty ID fails in toInt, is logged below and yields
        // null.
        return try {
            var current: Part = message
            val pathParts = partId.split(".").map { it.toInt() - 1 }

            for (idx in pathParts) {
                // Unwrap nested messages if needed
                while (current.isMimeType("message/rfc822")) {
                    val inner = try {
                        when (val c = current.content) {
                            is MimeMessage -> c
                            is InputStream -> MimeMessage(null, c)
                            else -> null
                        }
                    } catch (_: Exception) { null }
                    // If the content cannot be turned into a message, current stays on the rfc822
                    // part and is handled as a leaf below.
                    if (inner != null) current = inner else break
                }

                // Handle Multipart
                val content = try { current.content } catch (_: Exception) { null }
                if (content is Multipart) {
                    // An index past the last body part means the path does not exist; the result
                    // is null.
                    if (idx < content.count) {
                        current = content.getBodyPart(idx)
                    } else {
                        return null
                    }
                } else if (current.isMimeType("multipart/*")) {
                    // Try to wrap if raw stream
                    try {
                        // Same raw-stream fallback as in extractParts, so both sides number
                        // stream-parsed multiparts identically.
                        val mp = MimeMultipart(
                            ByteArrayDataSource(current.inputStream, current.contentType)
                        )
                        if (idx < mp.count) {
                            current = mp.getBodyPart(idx)
                        } else {
                            return null
                        }
                    } catch (_: Exception) {
                        return null
                    }
                } else {
                    // Terminal part
                    if (idx == pathParts.size - 1) {
                        // The data handler's stream yields content with the transfer encoding,
                        // such as base64, already decoded.
                        return current.dataHandler.inputStream?.readBytes()
                    }
                    return null
                }
            }
            // Reached when every segment indexed into a multipart; the last selected body part is
            // read whole.
            current.dataHandler.inputStream?.readBytes()
        } catch (e: Exception) {
            // Folder closures and connection errors propagate so the pool or caller can reconnect;
            // any other failure is treated as a missing part.
            if (e is FolderClosedException || isTransientError(e)) {
                throw e
            }
            Log.w(TAG, "Error extracting part $partId", e)
            null
        }
    }

    // --- Helpers ---

    internal fun postToMain(action: () -> Unit) {
        // A Handler on the main looper runs tasks posted from one thread in posting order, so a
        // result consumer and its succeeded() call in one task never interleave with another
        // request's task.
        Handler(Looper.getMainLooper()).post(action)
    }

    internal fun postSuccess(callback: OperationCallback) {
        postToMain { callback.succeeded() }
    }

    private fun postFailure(callback: OperationCallback, e: Exception) {
        // Any Exception, not only MessagingException, is passed to the conversion.
        postToMain { callback.failed(ELMailException.fromMessagingException(e)) }
    }

    /** Posts [succeededWithUid] on [AppendCallback], falls back to standard [succeeded]. */
    internal fun postSuccessWithUid(callback: OperationCallback, uid: Long) {
        // Decided when the task runs on the main thread; any callback that is not an
        // AppendCallback only gets succeeded() and loses the UID.
        postToMain {
            if (callback is AppendCallback) callback.succeededWithUid(uid)
            else callback.succeeded()
        }
    }

}
