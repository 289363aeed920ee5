package com.belrivik.myearthlink.presentation.mail.core

import android.util.Log
import jakarta.mail.Folder
import jakarta.mail.FolderClosedException
import jakarta.mail.MessagingException
import jakarta.mail.Session
import jakarta.mail.Store
import jakarta.mail.StoreClosedException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.Properties
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ssl.SSLException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Semaphore

/**
 * Pool of IMAP store connections for the mail feature.
 *
 * Provides connection reuse and concurrency control.
 *
 * Each connection wraps an IMAP Store and tracks which folder is currently open.
 * Consumers borrow a connection via [withFolder] or [withConnection], which
 * guarantees return-to-pool on completion or failure.
 *
 * Folder caching: consecutive operations on the same folder with the same open
 * mode skip the open round-trip. If a different folder or mode is needed the
 * current one is closed (close(false), no expunge) and the new one is opened.
 * This works because connections are mutually exclusive — held by exactly one
 * coroutine at a time.
 *
 * Thread-safe: uses ConcurrentLinkedQueue + Semaphore.
 */
class ImapConnectionPool(
    private val maxConnections: Int = 1,
    /** Number of pool slots reserved for [Priority.USER] work that non-user work
     *  cannot drain. Defaults to a value derived from [maxConnections]. */
    private val reservedForUser: Int =
        if (maxConnections >= 6) 3
        else if (maxConnections >= 4) 2
        else if (maxConnections >= 2) 1
        else 0,
) {

    companion object {
        private const val TAG = "ImapConnectionPool"
        private const val CONNECT_TIMEOUT_MS = 45_000L

        /** Max overall wall-clock ms for a single [withFolder] / [withConnection] operation.
         *  Includes retry backoffs. Prevents an operation from hanging indefinitely. */
        const val OP_TIMEOUT_MS = 60_000L

        /** Higher timeout for bulk IMAP operations (search, fetch headers) that
         *  can take minutes on slow connections over large mailboxes. */
        const val BULK_OP_TIMEOUT_MS = 900_000L

        /** Max simultaneous connect+login operations per login semaphore. */
        private const val LOGIN_CONCURRENCY = 3

        private const val MAX_BACKOFF_MS = 4_000L

        /** Polling interval for INITIAL/BACKGROUND waiting for higher-priority work to finish. */
        private const val YIELD_POLL_MS = 50L

        /**
         * Total attempts, including the first one, not extra retries.
         */
        private const val MAX_RETRIES = 3
    }

    /** Priority level for pool connection requests. */
    enum class Priority {
        /** User-initiated foreground operations. */
        USER,
        /** Initial mail loading. Waits while USER work is active. */
        INITIAL,
        /** Background work. Waits while USER or INITIAL work is active. */
        BACKGROUND,
    }

    // Connection configuration (set via configure())
    @Volatile private var mailSession: Session? = null
    /**
     * An empty hostname or username makes isConfigured false, and prewarm does nothing.
     */
    @Volatile private var hostname: String = ""
    @Volatile private var port: Int = 143
    @Volatile private var username: String = ""
    @Volatile private var password: String = ""
    @Volatile private var useStartTls: Boolean = true
    @Volatile private var timeoutMs: Int = 30_000

    /** Cached IMAP hierarchy separator — lazily populated from the first live connection. */
    @Volatile
    var cachedSeparator: Char? = null
        private set

    /** Update the cached separator from an external source. */
    fun setCachedSeparator(sep: Char) {
        // NUL is never cached, so null keeps meaning the separator is not yet known.
        if (sep != '\u0000') cachedSeparator = sep
    }

    // Concurrency control:
    //   maxConnections     = total pool size
    //   reservedForUser    = slots that non-USER work cannot use; available
    //                        to USER work only
    //   semaphore          = total concurrency bound (single acquire site)
    //   nonUserSemaphore   = stricter bound for non-USER work
    //                        (budget = maxConnections - reservedForUser, at least 1)
    //   loginSemaphore     = bounds concurrent connect+login of non-USER work
    //                        to LOGIN_CONCURRENCY
    val nonUserConnectionBudget: Int = maxOf(1, maxConnections - reservedForUser)
    /**
     * Example: maxConnections = 4 gives reservedForUser = 2 and a non-user budget of 2.
     * maxConnections = 1 gives reservedForUser = 0 and a budget of 1, and nonUserSemaphore is then
     * never acquired. A reservedForUser at or above maxConnections still leaves a budget of 1.
     */
    private val semaphore = Semaphore(maxConnections)
    private val nonUserSemaphore = Semaphore(nonUserConnectionBudget)
    private val loginSemaphore = Semaphore(LOGIN_CONCURRENCY)
    /** Separate login permits for USER work so it doesn't queue behind INITIAL/BACKGROUND logins. */
    private val userLoginSemaphore = Semaphore(LOGIN_CONCURRENCY)
    /**
     * Holds idle connections only. Every entry is also tracked in allConnections.
     */
    private val availableConnections = ConcurrentLinkedQueue<PoolConnection>()
    /** All live connections owned by the pool (borrowed or available). Used by [resetAll]. */
    private val allConnections = ConcurrentLinkedQueue<PoolConnection>()
    
    // Active connection tracking for diagnostics
    private val activeCount = AtomicInteger(0)

    /** Count of active USER-priority operations.
     *  INITIAL and BACKGROUND work use this (and activeInitial) as entry gates
     *  so they do not start new operations while USER work is running. */
    private val activeUser = AtomicInteger(0)

    /** Count of active INITIAL-priority operations.
     *  BACKGROUND work waits for both activeUser == 0 and activeInitial == 0. */
    private val activeInitial = AtomicInteger(0)
    
    // Shutdown flag to prevent new connections during reset
    internal val isShutdown = AtomicBoolean(false)

    /** Unique prefix for all log messages from this instance. */
    internal val poolId = UUID.randomUUID().toString().substring(0, 6)

    /**
     * A pooled connection wrapping an IMAP Store and its currently open folder.
     */
    inner class PoolConnection(val store: Store) {
        // -1 matches neither Folder.READ_ONLY nor Folder.READ_WRITE, so the reuse check in
        // withFolder fails.
        var openFolder: Folder? = null
        var openMode: Int = -1
    }
    
    /**
     * Configure the pool for the given credentials. Safe to call multiple times;
     * if credentials change, all existing connections are closed and cleared.
     */
    fun configure(
        hostname: String,
        port: Int,
        username: String,
        password: String,
        useStartTls: Boolean,
        timeoutSeconds: Int,
    ) {
        // Only a change of host, user name or password resets the pool. A change of port, STARTTLS
        // or timeout alone keeps existing connections but drops the cached session, so new
        // connections use the new settings.
        val credsChanged = this.hostname != hostname
            || this.username != username
            || this.password != password
        val sessionChanged = this.port != port
            || this.useStartTls != useStartTls
            || this.timeoutMs != timeoutSeconds * 1_000
        this.hostname = hostname
        this.port = port
        this.username = username
        this.password = password
        this.useStartTls = useStartTls
        // Example: 30 seconds becomes 30_000 ms. The value is used for the session's connect,
        // read, write and pool timeouts.
        this.timeoutMs = timeoutSeconds * 1_000
        // Clears any shutdown left by resetAll(keepShutdown = true).
        isShutdown.set(false)  // Allow new connections after reconfiguration
        if (sessionChanged) mailSession = null
        if (credsChanged) {
            Log.i(TAG, "[$poolId] Credentials changed, resetting pool")
            resetAllSync()
            cachedSeparator = null
            mailSession = null
        }
        Log.i(TAG, "[$poolId] Configured: $username@$hostname:$port (max=$maxConnections)")
    }
    
    /**
     * Pre-create connections up to [count] (default = maxConnections) so the
     * first user operation doesn't race on connection creation.
     *
     *  - Launches at most [LOGIN_CONCURRENCY] worker coroutines, each creating
     *    connections in a loop until the pool reaches the target size.
     *  Each coroutine acquires the pool semaphore before creating; on failure
     *  the slot is released so the coroutine exits cleanly.
     *  Safe to call concurrently — duplicates are bounded by the semaphore.
     *
     * @param scope Caller-provided scope so the prewarm is cancelled when the
     *              caller is torn down.
     * @param count Target connection count, clamped to 1..[maxConnections].
     */
    fun prewarm(scope: CoroutineScope, count: Int = maxConnections) {
        if (!isConfigured() || isShutdown.get()) return
        // Example: count = 10 with maxConnections = 4 gives target 4 and min(3, 4) = 3 workers.
        val target = count.coerceIn(1, maxConnections)
        // Launch up to LOGIN_CONCURRENCY workers at once — each worker creates
        // connections in a loop until the pool reaches [target] or fails.
        val workers = minOf(LOGIN_CONCURRENCY, target)
        repeat(workers) {
            scope.launch {
                try {
                    // The size counts borrowed and idle connections and may change between
                    // threads, so it is checked again after the permit is taken.
                    while (allConnections.size < target && !isShutdown.get()) {
                        semaphore.acquire()
                        val created = try {
                            if (allConnections.size >= target || isShutdown.get()) false
                            else {
                                // Prewarm takes only the shared permit, not nonUserSemaphore, and
                                // logs in through the BACKGROUND login semaphore.
                                val conn = createNewConnection(Priority.BACKGROUND)
                                returnConnection(conn)
                                true
                            }
                        } finally {
                            semaphore.release()
                        }
                        // Stops this worker once the target is reached or the pool shut down while
                        // it waited for a permit.
                        if (!created) break
                    }
                } catch (e: Exception) {
                    // Any failure ends only this worker. The other workers keep going.
                    Log.d(TAG, "[$poolId] prewarm connection failed: ${e.message}")
                }
            }
        }
    }
    
    /**
     * Execute [block] with exclusive access to a folder open in [mode].
     *
     * - If the connection already has [folderName] open in the same [mode], it is reused.
     * - Otherwise the current folder is closed (no expunge) and the new one opened.
     * - On error, the connection's open-folder state is cleared if the folder is no
     *   longer open, so it will be re-opened on next use.
     *
     * Transient connection failures (STARTTLS, connection reset, EOF, ...) are
     * retried automatically with backoff (up to 3 attempts total).
     */
    suspend fun <T> withFolder(
        folderName: String,
        mode: Int = Folder.READ_ONLY,
        forceReopen: Boolean = false,
        priority: Priority = Priority.USER,
        opTimeoutMs: Long = OP_TIMEOUT_MS,
        block: suspend (Folder) -> T,
    ): T = withPoolConnection(priority, opTimeoutMs) { poolConn ->
        val store = poolConn.store
        var currentFolder = poolConn.openFolder

        try {
            val folder: Folder
            // A folder is reused only if it is still open with the same full name and mode.
            // forceReopen always takes the reopen path.
            if (!forceReopen && currentFolder != null && currentFolder.isOpen
                && currentFolder.fullName == folderName && poolConn.openMode == mode
            ) {
                folder = currentFolder
            } else {
                if (currentFolder != null && currentFolder.isOpen) {
                    // Errors are swallowed because the old folder may already be dead, and the new
                    // folder must still open.
                    try { currentFolder.close(false) } catch (_: Exception) {}
                }
                val openFolder = store.getFolder(folderName)
                // Assigned before open, so if open throws, the catch below sees a closed folder
                // and clears the cached state.
                currentFolder = openFolder
                openFolder.open(mode)
                poolConn.openFolder = openFolder
                poolConn.openMode = mode
                folder = openFolder
            }
            block(folder)
        } catch (e: Exception) {
            // The cache is cleared only when the folder is no longer open. An error from the block
            // with the folder still open keeps it here.
            if (currentFolder != null && !currentFolder.isOpen) {
                poolConn.openFolder = null
                poolConn.openMode = -1
            }
            throw e
        }
    }
    
    /**
     * Execute [block] with exclusive access to a [Store] controlled by the pool.
     *
     * Use this for operations that need the Store directly (e.g. store.defaultFolder,
     * store.getFolder for operations that don't go through withFolder).
     *
     * Retry behavior and error semantics are identical to [withFolder].
     */
    suspend fun <T> withConnection(
        priority: Priority = Priority.USER,
        opTimeoutMs: Long = OP_TIMEOUT_MS,
        block: suspend (Store) -> T,
    ): T = withPoolConnection(priority, opTimeoutMs) { poolConn ->
        block(poolConn.store)
    }

    // ── Internal ────────────────────────────────────────────────────────────

    /**
     * Core connection-management loop shared by [withFolder] and [withConnection].
     *
     * Acquires a pool connection (with a semaphore permit held for the entire
     * operation), invokes [block], and returns the connection to the pool.
     *
     * On transient IMAP errors the connection is discarded and a new one is
     * acquired for the retry, with backoff between attempts.
     * Retries are bounded to [MAX_RETRIES] total attempts.
     */
    private suspend fun <T> withPoolConnection(
        priority: Priority = Priority.USER,
        opTimeoutMs: Long = OP_TIMEOUT_MS,
        block: suspend (PoolConnection) -> T,
    ): T {
        if (isShutdown.get()) {
            throw MessagingException("Connection pool is shut down")
        }

        // Counters rise before the gating loops and permit waits. A USER operation still queued
        // for a permit therefore already holds INITIAL and BACKGROUND back, and a queued INITIAL
        // operation already holds BACKGROUND back. The outer finally lowers them on every exit
        // path.
        when (priority) {
            Priority.USER -> activeUser.incrementAndGet()
            Priority.INITIAL -> activeInitial.incrementAndGet()
            Priority.BACKGROUND -> Unit
        }
        // Set only after the acquire succeeds, so cancellation while waiting for that permit never
        // releases one that was not taken.
        var nonUserHeld = false
        try {
            // ── INITIAL/BACKGROUND priority gating ───────────────────────────
            // INITIAL waits for user work; BACKGROUND waits for both user and
            // initial. Uses cancellable delay so coroutine cancellation unblocks
            // immediately.
            if (priority == Priority.INITIAL) {
                // The wait has no upper bound: INITIAL stays here as long as any USER operation is
                // counted. It is cancellable through ensureActive and delay.
                while (activeUser.get() > 0) {
                    currentCoroutineContext().ensureActive()
                    delay(YIELD_POLL_MS)
                }
            } else if (priority == Priority.BACKGROUND) {
                while (activeUser.get() > 0 || activeInitial.get() > 0) {
                    currentCoroutineContext().ensureActive()
                    delay(YIELD_POLL_MS)
                }
            }

            // Non-USER work must acquire a dedicated permit before the shared
            // semaphore. This holds back [reservedForUser] slots that only USER
            // work can use, so user operations can't be starved by non-user work.
            if (priority != Priority.USER && reservedForUser > 0) {
                nonUserSemaphore.acquire()
                nonUserHeld = true
            }
            // Non-USER work takes its nonUserSemaphore permit before this shared permit, so at
            // most nonUserConnectionBudget non-USER operations ever hold shared permits and the
            // remaining reservedForUser permits stay free for USER work. With the order reversed,
            // non-USER work would sit on shared permits while waiting for a budget permit.
            semaphore.acquire()
            var poolConn: PoolConnection? = null
            try {
                val active = activeCount.incrementAndGet()
                Log.v(TAG, "[$poolId] Connection acquired (active=$active/${maxConnections})")
                // Establish a wall-clock deadline for the entire acquire + operation +
                // retry sequence.  Individual socket-level timeouts (timeoutMs) only
                // guard a single I/O call — retry backoffs and repeated store failures
                // can extend the wall-clock time indefinitely.  withTimeout kills the
                // coroutine (throws CancellationException) so the semaphore is released
                // cleanly via the surrounding try/finally.
                return withTimeout(opTimeoutMs) {
                    var lastException: Exception? = null

                    // All attempts and backoffs run inside opTimeoutMs. Each attempt may create a
                    // connection, which has its own connect retries under CONNECT_TIMEOUT_MS, so
                    // the outer deadline bounds the whole chain.
                    for (attempt in 1..MAX_RETRIES) {
                        if (isShutdown.get()) {
                            throw MessagingException("Pool shutdown during operation")
                        }
                        currentCoroutineContext().ensureActive()

                        try {
                            poolConn = acquireConnection(priority)
                            val result = block(poolConn!!)
                            returnConnection(poolConn!!)
                            // Cleared right after the return so the finally does not offer the
                            // same connection to the queue twice.
                            poolConn = null
                            return@withTimeout result
                        } catch (e: Exception) {
                            lastException = e

                            // Hand the failed connection back or discard it, then clear it
                            // so the finally below doesn't return it again
                            val failedConn = poolConn
                            if (failedConn != null) {
                                // A transient error or a dropped store means the connection cannot
                                // be trusted, so it is closed and dropped from allConnections. Its
                                // permit is still held by this operation.
                                if (isTransientError(e)
                                    || !failedConn.store.isConnected
                                    || e is StoreClosedException
                                ) {
                                    discardConnection(failedConn)
                                } else {
                                    // Non-transient (e.g. AUTHENTICATIONFAILED) — keep alive
                                    failedConn.openFolder = null
                                    failedConn.openMode = -1
                                    returnConnection(failedConn)
                                }
                                // Cleared so the finally below does not return or discard this
                                // connection a second time.
                                poolConn = null
                            }

                            // Only transient errors are retried. The failed connection was already
                            // handed back or discarded, so the next attempt borrows or creates
                            // another one.
                            if (!isTransientError(e) || attempt >= MAX_RETRIES || isShutdown.get()) {
                                throw e
                            }

                            // Example: attempt 1 waits 2000 to 3999 ms. Attempt 2 computes 4000 to
                            // 5999 ms and is capped at 4000. The last attempt never waits because
                            // it rethrows above.
                            val backoffMs = minOf((attempt.toLong() * 2000) + (Math.random() * 2000).toLong(), MAX_BACKOFF_MS)
                            Log.w(TAG, "[$poolId] Transient error (attempt $attempt/$MAX_RETRIES): ${e.message}, retrying in ${backoffMs}ms")
                            delay(backoffMs)
                        }
                    }

                    // Unreachable, but required for compilation
                    throw lastException ?: MessagingException("withPoolConnection failed after $MAX_RETRIES attempts")
                }
            } finally {
                // A connection still held here was not handled by the retry loop;
                // return it to the pool.
                val poolConn = poolConn
                if (poolConn != null) {
                    returnConnection(poolConn)
                }
                val remaining = activeCount.decrementAndGet()
                Log.v(TAG, "[$poolId] Connection released (active=$remaining/${maxConnections})")
                // Released in finally, so a timeout or cancellation still frees the permit.
                semaphore.release()
            }
        } finally {
            // Runs after the inner finally, so the shared permit is released before the non-user
            // permit, the reverse of the order they were taken.
            if (nonUserHeld) nonUserSemaphore.release()
            when (priority) {
                Priority.USER -> activeUser.decrementAndGet()
                Priority.INITIAL -> activeInitial.decrementAndGet()
                Priority.BACKGROUND -> Unit
            }
        }
    }

    /**
     * Get a connection from the idle queue or create a new one.
     *
     * Disconnected cached connections are closed and dropped. A cached connection
     * without an open folder is validated via a health check (getDefaultFolder)
     * before it is returned; one that fails the check is discarded.
     */
    internal suspend fun acquireConnection(priority: Priority = Priority.USER): PoolConnection {
        while (true) {
            val cached = availableConnections.poll()
            if (cached == null) {
                return createNewConnection(priority)
            }
            if (cached.store.isConnected) {
                // With a cached folder only its local isOpen flag is checked; a
                // closed folder is forgotten but the connection is kept.
                // Without a cached folder, getDefaultFolder verifies the connection.
                try {
                    // A connection with a cached folder is checked only through the folder's local
                    // isOpen flag. No server call is made.
                    if (cached.openFolder != null) {
                        if (!cached.openFolder!!.isOpen) {
                            cached.openFolder = null
                            cached.openMode = -1
                        }
                    } else {
                        // Any exception here counts as a failed health check, and the connection
                        // is dropped.
                        cached.store.defaultFolder  // verify connection alive
                    }
                    return cached
                } catch (e: Exception) {
                    Log.d(TAG, "[$poolId] Cached connection failed health check, discarding")
                    closeConnectionSafely(cached)
                    // Removed from allConnections so resetAll does not try to close it again.
                    allConnections.remove(cached)
                }
            } else {
                closeConnectionSafely(cached)
                allConnections.remove(cached)
            }
            // Continue loop to try next connection (O(1) per iteration, stack-safe)
        }
    }

    /**
     * Return a connection to the idle queue. If shutdown or disconnected, discard instead.
     */
    internal fun returnConnection(poolConn: PoolConnection) {
        // During shutdown, or if the store is disconnected, the connection is closed instead of
        // queued.
        if (!isShutdown.get() && poolConn.store.isConnected) {
            availableConnections.offer(poolConn)
        } else {
            discardConnection(poolConn)
        }
    }

    /**
     * Remove a connection from the pool and close it. Does NOT release any semaphore
     * permits — the caller holds the permit for the duration of [withPoolConnection]
     * and releases it in finally.
     */
    internal fun discardConnection(poolConn: PoolConnection) {
        allConnections.remove(poolConn)
        closeConnectionSafely(poolConn)
    }

    /**
     * Create a new IMAP store connection with login + optional STARTTLS.
     *
     * Total wall-clock bounded by [CONNECT_TIMEOUT_MS] (45s) via `withTimeout`.
     *
     * Retried up to [MAX_RETRIES] total attempts on transient errors
     * (STARTTLS failure, connection reset, EOF).
     *
     * Caller must hold a pool semaphore permit before calling this; it is
     * released by the caller's finally, which fires even when the timeout
     * cancels this coroutine.
     */
    private suspend fun createNewConnection(priority: Priority = Priority.USER): PoolConnection {
        return withTimeout(CONNECT_TIMEOUT_MS) {
            createNewConnectionInternal(priority)
        }
    }

    /**
     * Internal implementation of [createNewConnection] without the wall-clock timeout.
     *
     * Acquires a login permit ([userLoginSemaphore] for USER work, otherwise
     * [loginSemaphore]) around `store.connect()` and releases it via try/finally.
     */
    private suspend fun createNewConnectionInternal(priority: Priority = Priority.USER): PoolConnection {
        // Empty credentials fail at once. The message matches no transient pattern, so it is never
        // retried.
        if (username.isEmpty() || password.isEmpty()) {
            throw MessagingException("Cannot connect: empty credentials")
        }

        val session = getOrCreateSession()
        // Port 993 uses implicit TLS ("imaps"). Any other port uses "imap", with STARTTLS required
        // when useStartTls is set.
        val protocol = if (port == 993) "imaps" else "imap"

        // ── Retry loop with backoff ──────────────────────────────────────

        var attempt = 1
        var lastError: MessagingException? = null

        while (attempt < MAX_RETRIES + 1) {
            try {
                val store = session.getStore(protocol)
                Log.d(TAG, "[$poolId] Creating new store connection (attempt $attempt)...")
                // Bound concurrent connect+login to LOGIN_CONCURRENCY.
                // USER work uses its own login semaphore so it doesn't queue
                // behind INITIAL/BACKGROUND logins.
                val limiter = if (priority == Priority.USER) userLoginSemaphore else loginSemaphore
                // The login permit is taken per attempt and released before any backoff, so a
                // waiting retry does not block other logins.
                limiter.acquire()
                try {
                    store.connect(hostname, port, username, password)
                } finally {
                    limiter.release()
                }
                Log.d(TAG, "[$poolId] Store connected successfully")

                // Track the new connection so resetAllSync() can find and close it.
                val poolConn = PoolConnection(store)
                // Tracked only after connect succeeds, so failed attempts never enter
                // allConnections.
                allConnections.offer(poolConn)

                // Populate cached separator from the first successful connection
                if (cachedSeparator == null) {
                    try {
                        val sep = store.defaultFolder.separator
                        if (sep != '\u0000') cachedSeparator = sep
                    } catch (_: Exception) {}
                }

                return poolConn
            } catch (e: MessagingException) {
                lastError = e
                if (isTransientError(e) &&
                    attempt < MAX_RETRIES
                ) {
                    // Example: attempt 1 waits 2000 to 2999 ms, and attempt 2 computes 4000 to
                    // 4999 ms, capped at 4000.
                    val backoffMs = (attempt * 2000L) + (1000 * Math.random()).toLong()
                    val clampedBackoff = minOf(backoffMs, MAX_BACKOFF_MS)
                    Log.w(TAG, "[$poolId] Connection attempt $attempt failed: ${e.message}, retrying in ${clampedBackoff}ms")
                    delay(clampedBackoff)
                    attempt++
                } else {
                    throw e
                }
            }
        }

        throw lastError ?: MessagingException("Failed to create connection")
    }

    /**
     * Get or create the mail [Session] with the pool's connection/read/write
     * timeouts and TLS settings.
     */
    private fun getOrCreateSession(): Session {
        // The session is shared by all connections until resetAll or a credential change clears
        // it.
        mailSession?.let { return it }
        val protocol = if (port == 993) "imaps" else "imap"
        val props = Properties().apply {
            put("mail.debug", "false")
            put("mail.store.protocol", protocol)
            put("mail.$protocol.host", hostname)
            put("mail.$protocol.port", port.toString())
            put("mail.$protocol.connectiontimeout", timeoutMs.toString())
            put("mail.$protocol.timeout", timeoutMs.toString())
            put("mail.$protocol.writetimeout", timeoutMs.toString())
            put("mail.$protocol.keepalive", "true")
            put("mail.$protocol.usesocketchannels", "false")
            put("mail.$protocol.auth.ntlm.disable", "true")
            put("mail.$protocol.auth.plain.disable", "false")
            // Cap internal JavaMail connection pool to 1 — this pool manages connections
            put("mail.$protocol.connectionpoolsize", "1")
            put("mail.$protocol.connectionpooltimeout", timeoutMs.toString())
            // Partial fetch in 32 KB chunks.
            put("mail.$protocol.partialfetch", "true")
            put("mail.$protocol.fetchsize", "32768")

            if (port == 993) {
                put("mail.$protocol.ssl.enable", "true")
                put("mail.$protocol.socketFactory.class", "javax.net.ssl.SSLSocketFactory")
                put("mail.$protocol.socketFactory.fallback", "false")
                put("mail.$protocol.socketFactory.port", port.toString())
            } else if (useStartTls) {
                put("mail.$protocol.starttls.enable", "true")
                // With starttls.required, connect fails if STARTTLS cannot be negotiated instead
                // of continuing in plaintext. isTransientError retries a "STARTTLS failure"
                // message.
                put("mail.$protocol.starttls.required", "true")
            }
        }
        // getInstance builds a new session with these properties rather than sharing the
        // process-wide default session.
        val session = Session.getInstance(props, null)
        mailSession = session
        return session
    }
    
    /**
     * Force close all connections and clear the pool. Called on credential change
     * or explicit disconnect.
     */
    fun resetAll(keepShutdown: Boolean = false) {
        Log.i(TAG, "[$poolId] Resetting all connections (${allConnections.size} connections, keepShutdown=$keepShutdown)")
        // Set before draining, so connections returned by in-flight operations are closed instead
        // of queued, and new operations throw.
        isShutdown.set(true)
        resetAllSync()
        cachedSeparator = null
        mailSession = null
        if (!keepShutdown) {
            isShutdown.set(false)  // Allow new connections after cleanup
        }
    }

    /**
     * Permits are not touched. Borrowed connections are closed under their holders, whose
     * operations then fail and release their own permits.
     */
    private fun resetAllSync() {
        // Drain the available connections queue
        availableConnections.clear()
        
        // Close and remove all tracked connections
        val toClose = mutableListOf<PoolConnection>()
        // Connections added after the drain begins may be picked up or may survive, depending on
        // timing.
        while (true) {
            val poolConn = allConnections.poll() ?: break
            toClose.add(poolConn)
        }
        for (poolConn in toClose) {
            closeConnectionSafely(poolConn)
        }
    }
    
    private fun closeConnectionSafely(poolConn: PoolConnection) {
        try {
            if (poolConn.openFolder != null && poolConn.openFolder!!.isOpen) {
                try { poolConn.openFolder!!.close(false) } catch (_: Exception) {}
            }
            if (poolConn.store.isConnected) {
                poolConn.store.close()
            }
        } catch (e: Exception) {
            Log.w(TAG, "[$poolId] Error closing connection: ${e.message}")
        }
    }

    /** @return true if the pool is configured with a host and user name. */
    fun isConfigured(): Boolean = hostname.isNotEmpty() && username.isNotEmpty()

    /** @return true if at least one USER-priority operation is in flight. */
    fun hasActiveUserWork(): Boolean = activeUser.get() > 0

    /** @return number of connections currently borrowed (in use). */
    fun getActiveConnectionCount(): Int = activeCount.get()

    /**
     * Determines whether an IMAP error is transient and retriable.
     *
     * Transient errors indicate a connection issue that may resolve on retry.
     * Non-transient errors (e.g. AUTHENTICATIONFAILED) should be thrown immediately.
     */
    internal fun isTransientError(e: Exception): Boolean {
        // A null message is treated as empty, so only the type and cause checks can match.
        val msg = e.message ?: ""
        // Message of the direct cause, also checked below.
        val causeMsg = e.cause?.message ?: ""

        // Closed folder/store and socket/TLS failures are transient
        when (e) {
            is FolderClosedException, is StoreClosedException,
            is SocketException, is SocketTimeoutException, is SSLException -> return true
        }

        // Also check the direct cause for socket-level exceptions
        if (e.cause is SocketException || e.cause is SocketTimeoutException ||
            e.cause is SSLException) return true

        // Known transient server/connection messages
        if (msg.contains("BYE", ignoreCase = true) || msg.contains("STARTTLS failure", ignoreCase = true) ||
            msg.contains("Connection dropped", ignoreCase = true) ||
            msg.contains("Connection reset", ignoreCase = true) ||
            msg.contains("connection failure", ignoreCase = true) ||
            msg.contains("EOF", ignoreCase = true) ||
            msg.contains("Broken pipe", ignoreCase = true)) return true

        // Check the cause message for BYE and connection resets
        if (causeMsg.contains("BYE", ignoreCase = true) ||
            causeMsg.contains("Connection reset", ignoreCase = true)) return true

        // Everything else, authentication failures included, is thrown on the first attempt.
        return false
    }
}
