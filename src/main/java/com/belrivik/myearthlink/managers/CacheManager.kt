/*
 * Keeps an encrypted SQLite cache of mail folders, message headers, text parts, attachments,
 * contacts and groups, with full-text search over headers and bodies. The single instance comes
 * from singleton(). Its constructor first encrypts a leftover plaintext file or deletes an
 * unreadable one. It then opens the database on a background coroutine, rebuilds it once if the
 * open fails, and completes mInitDeferred whatever the outcome. Every public method goes through
 * getDatabase(), which waits for that start-up when called off the main thread and yields null
 * when no open database exists, so operations then do nothing or return empty results. Writes run
 * in non-exclusive transactions, and errors are logged rather than thrown. Two FTS4 tables mirror
 * msg_headers and msg_text through triggers and feed messageSearchForMessages, which streams
 * matches to a SearchCallback on the UI thread.
 */
package com.belrivik.myearthlink.managers

import android.content.ContentValues
import android.content.Context
import android.database.SQLException
import android.os.Looper
import android.text.TextUtils
import android.util.Log
import android.util.Pair
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import com.belrivik.myearthlink.presentation.mail.core.ELFolderStatus
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager.FolderRecord
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager.MessageListItemData
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.models.Message.ELMailPartInfo
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.JSONMapper
import com.google.common.io.CharStreams
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import net.zetetic.database.sqlcipher.SQLiteConnection
import net.zetetic.database.sqlcipher.SQLiteDatabase
import net.zetetic.database.sqlcipher.SQLiteDatabaseHook
import net.zetetic.database.sqlcipher.SupportOpenHelperFactory

/**
 * Built only through singleton() in the companion. The constructor changes the database file on
 * disk, so a second instance would repeat the encryption check and the open.
 */
class CacheManager private constructor() {

    /**
     * Open handle, set by the init coroutine and replaced during a rebuild. It stays null when
     * both the open and the rebuild fail. getDatabase() reads it under the instance lock.
     */
    @Volatile
    private var mSqLiteDatabase: SupportSQLiteDatabase? = null
    /**
     * Helper that owns the connection. It is closed and recreated whenever the database file is
     * deleted for a rebuild.
     */
    private var mDBOpenHelper: SupportSQLiteOpenHelper? = null
    /**
     * Raised by the open-helper callbacks when the stored schema version differs from DB_VERSION.
     * Init checks it right after the first writableDatabase call and, if it is set, deletes the
     * file and opens a fresh one.
     */
    private var mRebuildCache = false

    // One-shot, memoised FTS verification so the table check runs only once until reset().
    @Volatile private var mFtsTablesVerified = false

    /**
     * Completed once the background open finishes, whether it succeeded, rebuilt or failed, so
     * waiters are never left blocked by a failed open.
     */
    private val mInitDeferred: CompletableDeferred<Unit> = CompletableDeferred()

    /**
     * IO-dispatched scope with a SupervisorJob. It is used only for the initial open, so that work
     * never runs on the constructing thread.
     */
    private val mManagerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /**
     * Runs on whichever thread first calls singleton(). The file checks below are synchronous; the
     * actual open happens later on mManagerScope.
     */
    init {
        // The SQLCipher native library must be loaded before any SQLCipher class opens a database,
        // including the checks just below.
        System.loadLibrary("sqlcipher")


        val context = MyEarthLink.appContext
        val dbName = DB_NAME
        val dbFile = context.getDatabasePath(dbName)

        // An existing plaintext cache is encrypted in place; a file that cannot be opened
        // with the key is deleted so that it gets rebuilt.
        if (dbFile.exists()) {
            // A plaintext file is never probed with the key, because opensWithKey short-circuits
            // to false for it.
            val isPlaintext = isDatabasePlaintext(dbFile)
            val opensWithKey = !isPlaintext && canOpenDatabase(dbFile)

            // A plaintext file not yet marked encrypted is converted in place. If encrypt throws,
            // the preference stays unset and the plaintext file remains, so the keyed open in the
            // coroutine fails and takes its delete-and-rebuild path. A plaintext file whose
            // preference is already set matches neither branch and reaches the same rebuild path.
            if (isPlaintext && !PrefsManager.getDatabaseEncrypted()) {
                Log.i(TAG, "Plaintext database found, encrypting...")
                try {
                    encrypt(context)
                    PrefsManager.setDatabaseEncrypted()
                } catch (e: Exception) {
                    Log.e(TAG, "Encryption attempt failed: ${e.message}")
                }
            } else if (!isPlaintext && !opensWithKey) {
                // File exists but is neither plaintext nor openable with our key. Wipe it
                // to allow a clean rebuild.
                Log.e(TAG, "Database corrupted or invalid key. Deleting file for recovery.")
                // After this delete, the open helper below starts from an empty file and
                // initialize() creates every table from scratch.
                context.deleteDatabase(DB_NAME)
            }
        }

        // The open runs off the calling thread. Callers reach the database only through
        // getDatabase(), which waits on mInitDeferred.
        mManagerScope.launch {
            try {
                // Reading writableDatabase is what triggers the callback's onUpgrade or
                // onDowngrade, either of which may set mRebuildCache.
                mDBOpenHelper = createCacheDBOpenHelper()
                mSqLiteDatabase = mDBOpenHelper?.writableDatabase

                // After a version change the old content is discarded rather than migrated. The
                // helper is closed, the file deleted and a new helper opened; the fresh file gets
                // the current version without another upgrade.
                if (mRebuildCache) {
                    mDBOpenHelper?.close()
                    context.deleteDatabase(dbName)
                    mDBOpenHelper = createCacheDBOpenHelper()
                    mSqLiteDatabase = mDBOpenHelper?.writableDatabase
                }

                // Creates any missing tables and the FTS tables without dropping existing data.
                initialize(false)
            } catch (t: Throwable) {
                // Wipe the cache and rebuild once; the cache is disposable.
                Log.w(TAG, "DB init failed, attempting one-time rebuild: ${t.message}")
                // Closing a half-open helper may itself fail. That error is ignored so the rebuild
                // still runs.
                try { mDBOpenHelper?.close() } catch (_: Throwable) {}
                try {
                    context.deleteDatabase(dbName)
                    mDBOpenHelper = createCacheDBOpenHelper()
                    mSqLiteDatabase = mDBOpenHelper?.writableDatabase
                    initialize(false)
                } catch (t2: Throwable) {
                    // Run without a DB this session; loads return empty.
                    Log.e(TAG, "DB init rebuild also failed; running without cache this session: ${t2.message}", t2)
                    // With the field null, getDatabase() returns null, so for the rest of the
                    // process every load returns empty and every write is skipped.
                    mSqLiteDatabase = null
                }
            }
            // Completed on every path, so waitForInitialization() and getDatabase() never block
            // forever.
            if (!mInitDeferred.isCompleted) mInitDeferred.complete(Unit)
        }
    }

    /**
     * Blocks a background caller until the initial open has finished. On the main thread it
     * returns at once, so a main-thread caller may get null from getDatabase() until the coroutine
     * completes.
     */
    fun waitForInitialization() {
        if (mInitDeferred.isCompleted) return

        // If we are on the Main Thread, we must not wait (prevents Application Not Responding)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w(TAG, "waitForInitialization called on main thread before DB ready; skipping to avoid ANR")
            return
        }

        // runBlocking holds this worker thread on the deferred. It returns immediately once the
        // deferred is complete.
        runBlocking { mInitDeferred.await() }
    }

    /**
     * Single entry point used by every operation; a null result tells the caller to skip its work.
     * The open check and the read happen under the instance lock, so the returned handle was open
     * at the moment it was read.
     */
    fun getDatabase(): SupportSQLiteDatabase? {
        waitForInitialization()
        synchronized(this) {
            val db = mSqLiteDatabase
            // Return only a live handle. During reset/rebuild (and on the DB-recovery session,
            // where mSqLiteDatabase stays null) callers must treat this as "no DB right now"
            // rather than touching a closed database via the cached field.
            return if (db != null && db.isOpen) db else null
        }
    }

    /**
     * Builds a SQLCipher-backed SupportSQLiteOpenHelper for the cache file. It is keyed with the
     * static passphrase and applies CacheDatabaseHook to each connection.
     */
    private fun createCacheDBOpenHelper(): SupportSQLiteOpenHelper {
        // The passphrase reaches the factory as UTF-8 bytes. encrypt and canOpenDatabase use the
        // same string, so all three must agree for the file to open.
        val passphrase = DATABASE_PASSWORD.toByteArray(StandardCharsets.UTF_8)
        val factory = SupportOpenHelperFactory(
            passphrase,
            CacheDatabaseHook(),
            false  // WAL is not enabled by the factory
        )
        return factory.create(
            SupportSQLiteOpenHelper.Configuration.builder(MyEarthLink.appContext)
                .name(DB_NAME)
                .callback(
                    object : SupportSQLiteOpenHelper.Callback(DB_VERSION) {
                        // Left empty because the tables are created by initialize() after the
                        // open, not by the helper.
                        override fun onCreate(db: SupportSQLiteDatabase) {}
                        // No migration runs here. The flag makes init delete and recreate the
                        // whole cache once the open returns.
                        override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
                            mRebuildCache = true
                        }

                        override fun onDowngrade(
                            db: SupportSQLiteDatabase,
                            oldVersion: Int,
                            newVersion: Int
                        ) {
                            // The base implementation throws on a downgrade. A downgrade therefore
                            // fails the open and is handled by the one-time rebuild in init.
                            super.onDowngrade(db, oldVersion, newVersion)
                            mRebuildCache = true
                        }
                    }
                )
                .build()
        )
    }

    /**
     * Drops every cache table, the FTS tables included, and recreates empty ones.
     */
    fun reset() {
        waitForInitialization()
        // Cleared first because the drop removes the FTS tables. Without this,
        // ensureFtsTablesExist would skip recreating them and their triggers.
        mFtsTablesVerified = false
        initialize(true)
    }

    /**
     * Creates the schema on an open database. With reset true it first drops all tables; otherwise
     * it creates only the missing tables and adds columns that older caches lack. Table creation
     * runs in one transaction and the FTS setup runs after that commit. SQL errors are logged, not
     * thrown.
     */
    private fun initialize(reset: Boolean) {
        try {
            // Returns quietly when the helper or the database is unavailable, as on the
            // failed-open path.
            val helper = mDBOpenHelper ?: return
            val db = helper.writableDatabase ?: return

            // WAL is set per connection via the postKey pragma (see CacheDatabaseHook).
            // Enabling it here as well is best-effort only; failure is non-fatal.
            try {
                if (!db.isWriteAheadLoggingEnabled) db.enableWriteAheadLogging()
            } catch (e: Throwable) {
                Log.w(TAG, "enableWriteAheadLogging failed (continuing; WAL still set via postKey): ${e.message}")
            }

            // Non-exclusive, so readers using WAL can continue while the schema is checked.
            db.beginTransactionNonExclusive()
            try {
                // The drop runs in the same transaction as the recreation, so a failure rolls back
                // to the previous tables instead of leaving none.
                if (reset) deleteAllUserTables(db)
                // Read once, after any drop, so the checks below see the state this transaction is
                // building on.
                val existingTables = getAllUserTables(db)

                // An existing folders table is kept and only gains the delimiter and flags columns
                // when they are absent. A failed ALTER is logged, and the remaining checks still
                // run.
                if (!existingTables.contains("folders")) {
                    executeSQLScript(db, R.raw.create_folders)
                } else {
                    // Check columns without running migration
                    if (!columnExists(db, "folders", "delimiter")) {
                        try { db.execSQL("ALTER TABLE folders ADD COLUMN delimiter TEXT DEFAULT '.'") }
                        catch (e: Exception) { Log.e(TAG, "Failed to add delimiter column", e) }
                    }
                    if (!columnExists(db, "folders", "flags")) {
                        try { db.execSQL("ALTER TABLE folders ADD COLUMN flags INTEGER DEFAULT 0") }
                        catch (e: Exception) { Log.e(TAG, "Failed to add flags column", e) }
                    }
                }

                // contacts, groups and attachments are created only when missing; their columns
                // are never checked.
                if (!existingTables.contains(CONTACTS_TABLE)) executeSQLScript(db, R.raw.create_contacts)
                if (!existingTables.contains(GROUPS_TABLE)) executeSQLScript(db, R.raw.create_groups)
                // msg_headers and msg_text gain attachCount and plainText when an older cache
                // lacks them. attachCount is NOT NULL DEFAULT 0, so existing rows read as 0.
                if (!existingTables.contains(MSG_HEADERS_TABLE)) {
                    executeSQLScript(db, R.raw.create_msg_headers)
                } else if (!columnExists(db, MSG_HEADERS_TABLE, "attachCount")) {
                    // Add the attach count column to older caches.
                    try { db.execSQL("ALTER TABLE $MSG_HEADERS_TABLE ADD COLUMN attachCount INTEGER NOT NULL DEFAULT 0") }
                    catch (e: Exception) { Log.e(TAG, "Failed to add attachCount column", e) }
                }
                if (!existingTables.contains(MSG_TEXT_TABLE)) {
                    executeSQLScript(db, R.raw.create_msg_texts)
                } else if (!columnExists(db, MSG_TEXT_TABLE, "plainText")) {
                    // Add the plain text column to older caches.
                    try { db.execSQL("ALTER TABLE $MSG_TEXT_TABLE ADD COLUMN plainText TEXT") }
                    catch (e: Exception) { Log.e(TAG, "Failed to add plainText column", e) }
                }
                if (!existingTables.contains(ATTACHMENTS_TABLE)) executeSQLScript(db, R.raw.create_attachments)
                // Commits only when no SQLException escaped. The ALTER failures above are caught
                // one by one and do not block the commit.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }

            // Runs after the commit. When mFtsTablesVerified is already true it does nothing, so
            // after a reset it depends on reset() having cleared that flag.
            ensureFtsTablesExist(db)
        } catch (e: SQLException) {
            Log.e(TAG, "Initialization failed", e)
        }
        // Asks SQLCipher to free cached memory; most operations in this class end the same way.
        SQLiteDatabase.releaseMemory()
    }

    private fun columnExists(db: SupportSQLiteDatabase, table: String, column: String): Boolean {
        try {
            db.query("PRAGMA table_info($table)").use { cursor ->
                val nameIndex = cursor.getColumnIndex("name")
                if (nameIndex != -1) {
                    while (cursor.moveToNext()) {
                        if (column.equals(cursor.getString(nameIndex), ignoreCase = true)) {
                            return true
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error checking column existence for $table.$column", e)
        }
        return false
    }


    /**
     * Returns all cached contacts keyed by id, deserialised from the JSON in contactData. Rows
     * whose contact has a null id are skipped. On any error, the contacts read so far are still
     * returned and the contacts table is dropped and recreated, so the next load starts empty.
     */
    fun contactsLoadFromDB(): HashMap<String, ContactWrapper> {
        val contacts = HashMap<String, ContactWrapper>()
        try {
            val db = getDatabase() ?: return contacts
            db.query("SELECT contactData FROM $CONTACTS_TABLE").use { cursor ->
                if (cursor.moveToFirst()) {
                    do {
                        val json = cursor.getString(0)
                        val c = JSONMapper.deserialize(json, Contact::class.java)
                        // When two rows carry the same id, the row read last wins.
                        c.id?.let { id -> contacts[id] = ContactWrapper(c) }
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Exception loading contacts: ", e)
            contactsResetCache()
        }
        SQLiteDatabase.releaseMemory()
        return contacts
    }

    /**
     * Writes the contact as JSON with flags 0. A null contact or a missing database does nothing.
     */
    fun contactSaveToDB(contact: Contact?) {
        try {
            if (contact == null) return
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                val cv = ContentValues().apply {
                    put("contactID", contact.id)
                    put("contactData", JSONMapper.serialize(contact))
                    put("flags", 0)
                }
                // CONFLICT_REPLACE makes this an upsert: a row that clashes with a unique
                // constraint from the table's create script is replaced.
                db.insert(CONTACTS_TABLE, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE, cv)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Database access error: ", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Rewrites only an existing row matched by contactID. Unlike contactSaveToDB, nothing is
     * stored when no such row exists.
     */
    fun editContactInDB(contact: Contact?) {
        try {
            if (contact == null) return
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                val cv = ContentValues().apply {
                    put("contactData", JSONMapper.serialize(contact))
                    put("flags", 0)
                }
                // Conflict algorithm 0 is the plain update with no conflict resolution.
                db.update(CONTACTS_TABLE, 0, cv, "contactID = ?", arrayOf(contact.id))
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Database access error: ", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Removes the one row whose contactID matches; an unknown id deletes nothing.
     */
    fun contactsDeleteFromDB(contactId: String) {
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                db.delete(CONTACTS_TABLE, "contactID = ?", arrayOf(contactId))
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Delete failed", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Drops and recreates the contacts table from its script, discarding all cached contacts.
     * contactsLoadFromDB calls it when reading fails. It does not call releaseMemory.
     */
    fun contactsResetCache() {
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                db.execSQL("DROP TABLE IF EXISTS $CONTACTS_TABLE")
                executeSQLScript(db, R.raw.create_contacts)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Reset failed", e)
        }
    }

    /**
     * Same flow as contactsLoadFromDB, for groups: JSON in groupData keyed by groupId, rows with a
     * null id skipped, and any error resets the groups table.
     */
    fun groupsLoadFromDB(): HashMap<String, GroupWrapper> {
        val groups = HashMap<String, GroupWrapper>()
        try {
            val db = getDatabase() ?: return groups
            db.query("SELECT groupData FROM $GROUPS_TABLE").use { cursor ->
                if (cursor.moveToFirst()) {
                    // Looked up by name only after the first row is known to exist.
                    val index = cursor.getColumnIndexOrThrow("groupData")
                    do {
                        val json = cursor.getString(index)
                        val genGroup = JSONMapper.deserialize(json, Group::class.java)
                        genGroup.groupId?.let { id -> groups[id] = GroupWrapper(genGroup) }
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading groups from DB: ", e)
            groupsResetCache()
        }
        SQLiteDatabase.releaseMemory()
        return groups
    }

    /**
     * Upserts the group's JSON with flags 0, replacing a row that conflicts on a unique key.
     */
    fun groupsSaveToDB(group: Group?) {
        try {
            if (group == null) return
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                val cv = android.content.ContentValues().apply {
                    put("groupID", group.groupId)
                    put("groupData", JSONMapper.serialize(group))
                    put("flags", 0)
                }
                db.insert(GROUPS_TABLE, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE, cv)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Database access error: ", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Deletes the row matching groupID inside its own transaction.
     */
    fun groupsDeleteFromDB(groupId: String) {
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                db.delete(GROUPS_TABLE, "groupID = ?", arrayOf(groupId))
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Delete failed", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Drops and recreates the groups table; groupsLoadFromDB calls it when reading fails.
     */
    fun groupsResetCache() {
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                db.execSQL("DROP TABLE IF EXISTS $GROUPS_TABLE")
                executeSQLScript(db, R.raw.create_groups)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Reset failed", e)
        }
    }

    /**
     * Compares the size of the main database file on disk with MAX_DB_SIZE, which is 314,572,800
     * bytes. A file that does not exist has length 0 and counts as not full.
     */
    fun cacheDBIsFull(): Boolean {
        val context = MyEarthLink.appContext
        val dbFile = context.getDatabasePath(DB_NAME)
        return dbFile != null && dbFile.length() > MAX_DB_SIZE
    }

    /**
     * Empties every mail table, both FTS indexes included, in one transaction. Contacts and groups
     * are left untouched.
     */
    fun clearDbForMail(operationCallback: OperationCallback? = null) {
        try {
            // Throwing here sends the no-database case to the catch below, where it is logged like
            // any other SQL failure.
            val db = getDatabase() ?: throw SQLException("Database unavailable")
            db.beginTransactionNonExclusive()
            try {
                db.execSQL("DELETE FROM $ATTACHMENTS_TABLE")
                db.execSQL("DELETE FROM $FOLDERS_TABLE")
                db.execSQL("DELETE FROM $MSG_HEADERS_TABLE")
                db.execSQL("DELETE FROM $MSG_TEXT_TABLE")
                db.execSQL("DELETE FROM $HEADER_FTS_TABLE")
                db.execSQL("DELETE FROM $BODY_FTS_TABLE")
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Clear DB failed", e)
        }
        SQLiteDatabase.releaseMemory()
        operationCallback?.succeeded()
    }

    /**
     * Frees space only when cacheDBIsFull(). Inline attachment payloads are set to NULL while
     * their rows are kept, and VACUUM then shrinks the file. Rows cleared this way match the
     * inline query in messageGetNextPartsToCache again.
     */
    fun messageMakeSpaceIfNeeded() {
        if (!cacheDBIsFull()) return
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                db.execSQL("UPDATE $ATTACHMENTS_TABLE SET binaryData = NULL WHERE inline != 0 AND binaryData IS NOT NULL")
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
            // VACUUM cannot run inside a transaction, so it follows the committed update.
            db.execSQL("VACUUM")
        } catch (e: SQLException) {
            Log.e(TAG, "Make space failed", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Moves the synchronous write onto the IO dispatcher for coroutine callers.
     */
    suspend fun messageAddOrUpdateTextParts(partInfos: MutableList<ELMailPartInfo>?) = withContext(Dispatchers.IO) {
        messageAddOrUpdateTextPartsSync(partInfos)
    }

    /** Synchronous variant of messageAddOrUpdateTextParts. */
    fun messageAddOrUpdateTextPartsSync(partInfos: List<ELMailPartInfo>?) {
        // Null or empty input returns before the database is touched.
        if (partInfos.isNullOrEmpty()) return
        try {
            // When called from saveMessageDetails, this transaction nests inside the one opened by
            // messageAddToDbList.
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                for (partInfo in partInfos) {
                    // The same values as the batch writer, plainText included, so body search
                    // finds these rows too.
                    val v = buildTextPartValues(partInfo)
                    // Each part replaces any row it conflicts with. The msg_text triggers keep
                    // body_fts in step with the plainText column.
                    db.insert(MSG_TEXT_TABLE, SQLiteDatabase.CONFLICT_REPLACE, v)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Sync text part insert failed", e)
        }
    }

    /**
     * Coroutine wrapper that runs messageAddOrUpdateAttachmentsSync on the IO dispatcher.
     */
    suspend fun messageAddOrUpdateAttachments(partInfos: MutableList<ELMailPartInfo>?) = withContext(Dispatchers.IO) {
        messageAddOrUpdateAttachmentsSync(partInfos)
    }

    /** Synchronous variant of messageAddOrUpdateAttachments. */
    fun messageAddOrUpdateAttachmentsSync(partInfos: List<ELMailPartInfo>?) {
        // Null or empty lists do nothing.
        if (partInfos.isNullOrEmpty()) return
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                for (partInfo in partInfos) {
                    val v = ContentValues().apply {
                        put("uid", partInfo.mUid)
                        put("folderId", partInfo.mFolderId)
                        put("partId", partInfo.mPartId)
                        put("dateMillis", partInfo.mDateMillis)
                        put("size", partInfo.mSize)
                        put("partEncoding", partInfo.mEncoding)
                        put("type", partInfo.mType)
                        put("filename", partInfo.mFilename)
                        put("mimeType", partInfo.mMimeType)
                        put("charset", partInfo.mCharset)
                        put("uniqueId", partInfo.mUniqueId)
                        put("contentId", partInfo.mContentId)
                        put("contentLocation", partInfo.mContentLocation)
                        put("contentDescription", partInfo.mContentDescription)
                        put("inline", if (partInfo.mInline) 1 else 0)
                        put("flags", partInfo.mFlags)
                        put("parentMimeType", partInfo.mParentMimeType)
                        put("binaryData", partInfo.mData)
                    }
                    // When mData is null, the row's binaryData is stored as NULL. Inline rows in
                    // that state are later returned by messageGetNextPartsToCache.
                    db.insert(ATTACHMENTS_TABLE, SQLiteDatabase.CONFLICT_REPLACE, v)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Sync attachment insert failed", e)
        }
    }


    /**
     * Sets msg_text flags for each pair in the given folder; Pair.first is the uid and Pair.second
     * the new flags. Every text part of a message receives the same value.
     */
    fun messageUpdateBodyFlags(messages: List<Pair<Long, Int>>, folder: FolderManager.FolderRecord) {
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                db.compileStatement("UPDATE msg_text SET flags = ? WHERE uid = ? and folderId = ?")
                    .use { stmt ->
                        for (pair in messages) {
                            // A failing row is logged at debug level and skipped, so the rest of
                            // the batch still commits.
                            try {
                                stmt.clearBindings()
                                stmt.bindLong(1, pair.second.toLong())
                                stmt.bindLong(2, pair.first)
                                stmt.bindLong(3, folder.mId)
                                stmt.execute()
                            } catch (e: Exception) {
                                Log.d(TAG, "Exception updating body flag: ", e)
                            }
                        }
                    }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Update body flags failed", e)
        }
    }

    /**
     * Sets header flags for each (uid, flags) pair. A folderId of zero or less, or an empty list,
     * does nothing. Unlike messageUpdateBodyFlags there is no per-row catch: one failing row
     * aborts the loop and the whole batch rolls back.
     */
    fun messageUpdateHeaderFlags(folderId: Long, updates: List<Pair<Long, Int>>) {
        if (folderId <= 0 || updates.isEmpty()) return
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                db.compileStatement("UPDATE msg_headers SET flags = ? WHERE uid = ? AND folderId = ?").use { stmt ->
                    for (item in updates) {
                        stmt.clearBindings()
                        stmt.bindLong(1, item.second.toLong())
                        stmt.bindLong(2, item.first)
                        stmt.bindLong(3, folderId)
                        stmt.execute()
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error updating header flags for folder: $folderId", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Stores the attachment count for a single message.
     */
    fun messageUpdateAttachCount(uid: Long, folderId: Long, count: Int) {
        try {
            val db = getDatabase() ?: return
            // Only attachCount changes; the other header columns keep their values.
            val v = ContentValues().apply { put("attachCount", count) }
            // Runs outside a transaction. A uid and folder pair with no header row updates
            // nothing.
            db.update(
                MSG_HEADERS_TABLE,
                android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE,
                v,
                "uid = ? AND folderId = ?",
                arrayOf(uid.toString(), folderId.toString())
            )
        } catch (e: Exception) {
            Log.e(TAG, "Failed to update attach count for message $uid in folder $folderId", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Stores message headers for a folder path, then replaces each message's text parts and
     * attachments. The folder's row id comes from FolderManager's record, else from a lookup by
     * name, else from a newly inserted folder row. If none of these gives an id, nothing is
     * stored.
     */
    fun messageAddToDbList(messages: List<Message>?, folderPath: String) {
        if (messages.isNullOrEmpty()) return

        val fManager = FolderManager.singleton()
        var item = fManager.getFolderData(folderPath)

        try {
            val db = getDatabase() ?: return
            // -1 marks a record that has no row id yet.
            if (item == null || item.mId == -1L) {
                val dbId = folderGetIdByName(folderPath, db)
                if (dbId != -1L) {
                    if (item != null) {
                        Log.d(TAG, "Restoring missing DB ID for folder: $folderPath (ID: $dbId)")
                        item.mId = dbId
                    } else {
                        // A row exists but FolderManager has no record, so a minimal record
                        // carrying only the id is built locally.
                        item = FolderRecord(folderPath).apply { mId = dbId }
                    }
                } else {
                    Log.i(TAG, "Creating new folder record for: $folderPath")
                    if (item == null) item = FolderRecord(folderPath)
                    // folderCreateNewRecord sets item.mId from the insert result, which is -1 when
                    // the insert fails.
                    folderCreateNewRecord(item)
                }
            }
            val localItem = item
            // Checked after every resolution path, so a failed creation stops here before any
            // header is written.
            if (localItem.mId == -1L) {
                Log.e(TAG, "Cannot add messages: Folder creation failed for $folderPath")
                return
            }

            // One transaction covers the headers and, through nested transactions, each message's
            // parts.
            db.beginTransactionNonExclusive()
            try {
                for (msg in messages) {
                    val values = ContentValues().apply {
                        put("uid", msg.mUid)
                        put("folderId", localItem.mId)
                        put("dateMillis", msg.mTimestamp)
                        put("messageSize", msg.mSize)
                        // Null address and subject fields are stored as empty strings.
                        put("sender", if (msg.mFrom != null) msg.mFrom else "")
                        put("recipient", if (msg.mTo != null) msg.mTo else "")
                        put("cc", if (msg.mCC != null) msg.mCC else "")
                        put("bcc", if (msg.mBCC != null) msg.mBCC else "")
                        put("replyTo", if (msg.mReplyTo != null) msg.mReplyTo else "")
                        put("subject", if (msg.mSubject != null) msg.mSubject else "")
                        put("flags", msg.mFlags)
                        put("attachCount", msg.mAttachCount)
                    }
                    // Set before saveMessageDetails, which copies this id onto every part.
                    msg.mFolderId = localItem.mId
                    db.insert(MSG_HEADERS_TABLE, SQLiteDatabase.CONFLICT_REPLACE, values)
                    // Deletes and reinserts this message's parts; see saveMessageDetails.
                    saveMessageDetails(msg)
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Database access error: ", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Replaces the stored text parts and attachments of one message. It stamps the message's
     * folder id onto every part and deletes the old rows for that uid and folder. It then inserts
     * the text parts, the inline attachments and the regular attachments.
     */
    private fun saveMessageDetails(msg: Message) {
        // A message without a folder id uses -1, so its parts are stored and deleted under
        // folderId -1.
        val fid = msg.mFolderId ?: -1L

        // Explicitly set folder ID for all parts
        msg.mBodyTextInfos?.forEach { it.mFolderId = fid }
        msg.mInlineAttachmentInfos?.forEach { it.mFolderId = fid }
        msg.mAttachmentInfos?.forEach { it.mFolderId = fid }

        // Delete old data scoped to this specific message and folder
        try {
            // With no database, the whole method returns here, before any insert.
            val db = getDatabase() ?: return
            val args = arrayOf(msg.mUid.toString(), fid.toString())
            // A failed delete is logged and the inserts below still run.
            db.delete(MSG_TEXT_TABLE, "uid = ? AND folderId = ?", args)
            db.delete(ATTACHMENTS_TABLE, "uid = ? AND folderId = ?", args)
        } catch (e: Exception) {
            Log.e(TAG, "Error clearing old message data for UID: ${msg.mUid}", e)
        }
        messageAddOrUpdateTextPartsSync(msg.mBodyTextInfos)
        messageAddOrUpdateAttachmentsSync(msg.mInlineAttachmentInfos)
        messageAddOrUpdateAttachmentsSync(msg.mAttachmentInfos)
    }

    /**
     * Maps the stored sort preference to an ORDER BY clause: 0 is date ascending, 1 date
     * descending, 2 size ascending and 3 size descending. Any other value falls back to date
     * descending. Both the list query and the search query use it.
     */
    private fun getSortOrderBy(): String {
        return when (PrefsManager.getCurrentSelectedSortMail()) {
            0 -> "dateMillis ASC"
            1 -> "dateMillis DESC"
            2 -> "messageSize ASC"
            3 -> "messageSize DESC"
            else -> "dateMillis DESC"
        }
    }

    /**
     * Appends one page of a folder's headers to messageList and returns how many rows it appended.
     * A null folder or a missing database returns 0, and an error returns the count appended
     * before it. Paging uses LIMIT rowCount OFFSET firstRow, so firstRow 50 and rowCount 25 gives
     * rows 51 to 75 in the chosen sort order.
     */
    fun messageLoadListDataFromDB(messageList: MutableList<MessageListItemData>, folder: FolderRecord?, firstRow: Long, rowCount: Long): Int {
        var result = 0
        if (folder == null) return 0
        try {
            val db = getDatabase() ?: return 0
            val orderBy = getSortOrderBy()

            db.query("SELECT * FROM $MSG_HEADERS_TABLE WHERE folderId = ? ORDER BY $orderBy LIMIT ? OFFSET ?",
                arrayOf(folder.mId.toString(), rowCount.toString(), firstRow.toString())).use { cursor ->
                val uidIdx = cursor.getColumnIndexOrThrow("uid")
                val dateIdx = cursor.getColumnIndexOrThrow("dateMillis")
                val sizeIdx = cursor.getColumnIndexOrThrow("messageSize")
                val folderIdx = cursor.getColumnIndexOrThrow("folderId")
                val senderIdx = cursor.getColumnIndexOrThrow("sender")
                val recipientIdx = cursor.getColumnIndexOrThrow("recipient")
                val ccIdx = cursor.getColumnIndexOrThrow("cc")
                val bccIdx = cursor.getColumnIndexOrThrow("bcc")
                val replyToIdx = cursor.getColumnIndexOrThrow("replyTo")
                val subjectIdx = cursor.getColumnIndexOrThrow("subject")
                val flagsIdx = cursor.getColumnIndexOrThrow("flags")
                // Uses the non-throwing lookup so caches without attachCount still load, leaving
                // mAttachCount at its default.
                val attachCountIdx = cursor.getColumnIndex("attachCount")
                while (cursor.moveToNext()) {
                    val msg = Message().apply {
                        mUid = cursor.getLong(uidIdx)
                        mTimestamp = cursor.getLong(dateIdx)
                        mSize = cursor.getLong(sizeIdx)
                        mFolderId = cursor.getLong(folderIdx)
                        mFrom = cursor.getString(senderIdx)
                        mTo = cursor.getString(recipientIdx)
                        mCC = cursor.getString(ccIdx)
                        mBCC = cursor.getString(bccIdx)
                        mReplyTo = cursor.getString(replyToIdx)
                        mSubject = cursor.getString(subjectIdx)
                        mFlags = cursor.getInt(flagsIdx)
                        if (attachCountIdx != -1) mAttachCount = cursor.getInt(attachCountIdx)
                    }
                    messageList.add(MessageListItemData(msg))
                    result++
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error loading message list: ", e)
        }
        SQLiteDatabase.releaseMemory()
        return result
    }

    /**
     * Returns the uids cached for the folder. A null folder or a missing database yields an empty
     * set, and an error yields the uids read so far.
     */
    fun messageGetUidsForFolder(folder: FolderRecord?): Set<Long> {
        val uids = HashSet<Long>()
        if (folder == null) return uids
        try {
            val db = getDatabase() ?: return uids
            db.query("SELECT uid FROM $MSG_HEADERS_TABLE WHERE folderId = ?",
                arrayOf(folder.mId.toString())).use { cursor ->
                val uidIndex = cursor.getColumnIndexOrThrow("uid")
                while (cursor.moveToNext()) uids.add(cursor.getLong(uidIndex))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting UIDs for folder: ", e)
        }
        return uids
    }

    /**
     * Maps each cached uid of the folder to its flags. A folderId of zero or less returns an empty
     * map.
     */
    fun messageGetAllUidsAndFlags(folderId: Long): Map<Long, Int> {
        val map = HashMap<Long, Int>()
        if (folderId <= 0) return map
        try {
            val db = getDatabase() ?: return map
            db.query("SELECT uid, flags FROM $MSG_HEADERS_TABLE WHERE folderId = ?",
                arrayOf(folderId.toString())).use { cursor ->
                val uidIdx = cursor.getColumnIndexOrThrow("uid")
                val flagsIdx = cursor.getColumnIndexOrThrow("flags")
                while (cursor.moveToNext()) {
                    map[cursor.getLong(uidIdx)] = cursor.getInt(flagsIdx)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error getting UID/Flags for folder: $folderId", e)
        }
        return map
    }

    /**
     * Searches the cached headers, and bodies in some modes, and delivers results to callback on
     * the UI thread in batches of up to 25. The first call carries firstChunk true, and a final
     * call with a null chunk ends the search. Returns true when the calling thread was
     * interrupted, which stops the scan early. An empty query returns false without any callback.
     */
    fun messageSearchForMessages(folder: FolderRecord?, searchColumn: Int, searchString: String, callback: SearchCallback): Boolean {
        // Input made only of spaces also stops here.
        if (android.text.TextUtils.isEmpty(searchString) || android.text.TextUtils.isEmpty(searchString.trim())) return false

        // Join the words with NEAR/5, add a prefix wildcard and strip quotes from the FTS query
        val cleanQuery = searchString.trim().replace(" ", " NEAR/5 ")
        // For example, john smith becomes john NEAR/5 smith*, which matches john within five
        // tokens of a word starting with smith. Quotes are removed after the wildcard is added, so
        // it's becomes its*.
        val ftsQuery = "$cleanQuery*".replace("\"", "").replace("'", "")

        var columns = ""
        var appendQuery = ""
        // Headers whose message has a msg_text row matching body_fts, joined on uid and folderId.
        // plainText is a column of body_fts only, so the body search goes through this.
        val bodyQuery = "SELECT headers.rowid FROM $MSG_HEADERS_TABLE headers," +
                "(SELECT DISTINCT uid,folderId FROM $MSG_TEXT_TABLE  WHERE rowid in " +
                "(SELECT rowid  FROM $BODY_FTS_TABLE  WHERE $BODY_FTS_TABLE MATCH '$ftsQuery')) bodies" +
                " WHERE headers.uid = bodies.uid AND headers.folderId = bodies.folderId"

        // SEARCH_FROM, SEARCH_TO and SEARCH_SUBJECT restrict the header match to named columns.
        // SEARCH_ALL and SEARCH_NONE leave columns empty, so the match spans every indexed header
        // column; only SEARCH_ALL adds the body union. SEARCH_BODY uses bodyQuery alone.
        when (searchColumn) {
            SEARCH_FROM -> columns = "sender"
            SEARCH_TO -> columns = "recipient cc"
            SEARCH_SUBJECT -> columns = "subject"
            // SEARCH_ALL also returns the body matches.
            SEARCH_ALL -> appendQuery = " UNION $bodyQuery"
        }

        // Builds the header MATCH expression as one column-prefixed term per token, joined by OR.
        // For SEARCH_TO with john* the builder holds recipient:john* OR cc:john* OR, and the
        // trailing separator is cut below. With no columns, split yields one empty token, which
        // gives just john*.
        val matchOwnBuilder = StringBuilder()
        val tokens = columns.split(" ")
        for (token in tokens) {
            if (!android.text.TextUtils.isEmpty(token)) {
                matchOwnBuilder.append(token).append(':')
            }
            matchOwnBuilder.append(ftsQuery).append(" OR ")
        }
        // Removes the trailing space-OR-space separator, which is exactly four characters long.
        if (matchOwnBuilder.length > 4) {
            matchOwnBuilder.setLength(matchOwnBuilder.length - 4)
        }

        val matchOwn = if (matchOwnBuilder.isNotEmpty()) matchOwnBuilder.toString() else ""
        // SEARCH_BODY selects header rowids from body matches only. The other modes query
        // header_fts, and SEARCH_ALL also adds the body union.
        var sql = if (searchColumn == SEARCH_BODY) bodyQuery
            else "SELECT rowid FROM $HEADER_FTS_TABLE WHERE $HEADER_FTS_TABLE MATCH '$matchOwn'$appendQuery"

        // Both forms yield msg_headers rowids, which then select the full header rows.
        sql = "SELECT * FROM $MSG_HEADERS_TABLE WHERE rowid in ($sql)"

        // Bound only to the LIKE placeholders, so it stays empty when no LIKE clause is appended.
        var subjectArgs: Array<Any?> = emptyArray()
        if (searchColumn == SEARCH_SUBJECT || searchColumn == SEARCH_ALL) {
            // Also match subjects that start with the query or have a word starting with it.
            val subjectQuery = "SELECT * FROM $MSG_HEADERS_TABLE WHERE subject like ? OR subject like ?"
            // The first pattern matches subjects that start with the raw search text; the second
            // matches it after a space. For report these give report% and % report%. SQLite's LIKE
            // ignores ASCII case by default.
            subjectArgs = arrayOf("$searchString%", "% $searchString%")
            // Both sides select whole msg_headers rows, so UNION drops rows already returned by
            // the FTS part.
            sql = "$sql UNION $subjectQuery"
        }

        // The ORDER BY applies to the whole union.
        sql = "$sql ORDER BY ${getSortOrderBy()}"

        // Stays true until the first batch is delivered and is passed along as firstChunk.
        var isLast = true
        var aborted = false

        try {
            val db = getDatabase() ?: return false
            // Retries FTS creation if it failed earlier, since the query needs both FTS tables.
            ensureFtsTablesExist(db)
            db.query(sql, subjectArgs).use { cursor ->
                val uidIdx = cursor.getColumnIndex("uid")
                val dateIdx = cursor.getColumnIndex("dateMillis")
                val sizeIdx = cursor.getColumnIndex("messageSize")
                val folderIdx = cursor.getColumnIndex("folderId")
                val senderIdx = cursor.getColumnIndex("sender")
                val recipientIdx = cursor.getColumnIndex("recipient")
                val ccIdx = cursor.getColumnIndex("cc")
                val bccIdx = cursor.getColumnIndex("bcc")
                val replyToIdx = cursor.getColumnIndex("replyTo")
                val subjectIdx = cursor.getColumnIndex("subject")
                val flagsIdx = cursor.getColumnIndex("flags")

                val results = ArrayList<MessageListItemData>()

                if (cursor.moveToFirst()) {
                    while (true) {
                        val msg = Message().apply {
                            mUid = cursor.getLong(uidIdx)
                            mTimestamp = cursor.getLong(dateIdx)
                            mSize = cursor.getLong(sizeIdx)
                            mFolderId = cursor.getLong(folderIdx)
                            mFrom = cursor.getString(senderIdx)
                            mTo = cursor.getString(recipientIdx)
                            mCC = cursor.getString(ccIdx)
                            mBCC = cursor.getString(bccIdx)
                            mReplyTo = cursor.getString(replyToIdx)
                            mSubject = cursor.getString(subjectIdx)
                            mFlags = cursor.getInt(flagsIdx)
                        }
                        // A folder unknown to FolderManager gets a bare record holding only the
                        // id, so the part lookups below can still filter by folder. isOutbox is
                        // read from that record.
                        val record = FolderManager.singleton().getFolderData(msg.mFolderId ?: -1L)
                            ?: FolderManager.FolderRecord().apply { mId = msg.mFolderId ?: -1L }
                        val isOutbox = record.isOutbox

                        // isOutbox is passed as includeData, so text bodies and attachment
                        // payloads are read only for outbox messages. Other results carry part
                        // metadata only.
                        messageGetTextPartsForUid(msg.mUid, record, msg.mBodyTextInfos, isOutbox)
                        messageGetAttachmentsForUid(msg.mUid, record, msg.mInlineAttachmentInfos, true, isOutbox)
                        messageGetAttachmentsForUid(msg.mUid, record, msg.mAttachmentInfos, false, isOutbox)

                        // Load plain text for snippet
                        msg.loadPlainTextFirstLine()

                        results.add(MessageListItemData(msg))

                        // Every 25 results, a copy is posted to the UI thread and the working list
                        // is cleared, so later rows do not change the posted batch.
                        if (results.size >= 25) {
                            val currentBatch = ArrayList(results)
                            // Captured in a val because isLast changes before the posted block
                            // runs.
                            val firstBatchFlag = isLast
                            AndroidUtils.runOnUIThread {
                                callback.searchProgress(currentBatch, firstBatchFlag)
                            }
                            results.clear()
                            isLast = false
                        }

                        // Thread.interrupted() also clears the interrupt status. An interrupt ends
                        // the loop after the current row has been added.
                        aborted = Thread.interrupted()
                        if (!cursor.moveToNext() || aborted) break
                    }
                }

                // Posts the last partial batch of fewer than 25 rows.
                if (results.isNotEmpty()) {
                    val currentBatch = ArrayList(results)
                    val firstBatchFlag = isLast
                    AndroidUtils.runOnUIThread { callback.searchProgress(currentBatch, firstBatchFlag) }
                    isLast = false
                }
            }
        } catch (e: Exception) {
            android.util.Log.d(TAG, "Exception: ", e)
        }

        SQLiteDatabase.releaseMemory()

        // The closing call carries true only when no batch came before it, so the callback can
        // tell that nothing was found.
        val finalFirst = isLast
        AndroidUtils.runOnUIThread { callback.searchProgress(null, finalFirst) }
        // Errors are logged at debug level and still reach the final callback. The result is false
        // unless an interrupt was seen.
        return aborted
    }

    /**
     * Fills textParts with up to five msg_text rows whose bodyData is NULL, newest first. It then
     * fills inlines with up to five inline attachment rows whose binaryData is NULL. The inline
     * query is limited to the message of the last text row read, or spans all messages when no
     * text row was found.
     */
    fun messageGetNextPartsToCache(textParts: ArrayList<ELMailPartInfo>, inlines: ArrayList<ELMailPartInfo>) {
        try {
            val db = getDatabase() ?: return
            // 0 also means no text row was found, so a message with uid 0 is handled as if there
            // were none.
            var msgUid = 0L
            var msgFolderId = 0L

            // Text parts whose body hasn't been cached yet (bodyData is NULL), newest first
            val textSql = "SELECT * FROM $MSG_TEXT_TABLE WHERE bodyData IS NULL ORDER BY dateMillis DESC LIMIT 5"
            // Only parts with no stored body qualify, and LIMIT 5 caps the work per call.
            db.query(textSql).use { cursor ->
                if (cursor.moveToFirst()) {
                    val uidIndex = cursor.getColumnIndexOrThrow("uid")
                    val folderIdIndex = cursor.getColumnIndexOrThrow("folderId")
                    val partIdIndex = cursor.getColumnIndexOrThrow("partId")
                    val dateIndex = cursor.getColumnIndexOrThrow("dateMillis")
                    val sizeIndex = cursor.getColumnIndexOrThrow("size")
                    val encodingIndex = cursor.getColumnIndexOrThrow("partEncoding")
                    val typeIndex = cursor.getColumnIndexOrThrow("type")
                    val filenameIndex = cursor.getColumnIndexOrThrow("filename")
                    val mimeTypeIndex = cursor.getColumnIndexOrThrow("mimeType")
                    val charsetIndex = cursor.getColumnIndexOrThrow("charset")
                    val uniqueIdIndex = cursor.getColumnIndexOrThrow("uniqueId")
                    val contentIdIndex = cursor.getColumnIndexOrThrow("contentId")
                    val contentLocationIndex = cursor.getColumnIndexOrThrow("contentLocation")
                    val contentDescriptionIndex = cursor.getColumnIndexOrThrow("contentDescription")
                    val isInlineIndex = cursor.getColumnIndexOrThrow("inline")
                    val flagsIndex = cursor.getColumnIndexOrThrow("flags")
                    val parentMimeTypeIndex = cursor.getColumnIndexOrThrow("parentMimeType")
                    val bodyDataIndex = cursor.getColumnIndexOrThrow("bodyData")

                    do {
                        // Overwritten on every row, so after the loop these hold the last row
                        // read, the oldest of the five by dateMillis.
                        msgUid = cursor.getLong(uidIndex)
                        msgFolderId = cursor.getLong(folderIdIndex)
                        val info = ELMailPartInfo()
                        info.mUid = msgUid
                        info.mFolderId = cursor.getLong(folderIdIndex)
                        info.mPartId = cursor.getString(partIdIndex)
                        info.mDateMillis = cursor.getLong(dateIndex)
                        info.mSize = cursor.getLong(sizeIndex)
                        info.mEncoding = cursor.getInt(encodingIndex)
                        info.mType = cursor.getInt(typeIndex)
                        info.mFilename = cursor.getString(filenameIndex)
                        info.mMimeType = cursor.getString(mimeTypeIndex)
                        info.mCharset = cursor.getString(charsetIndex)
                        info.mUniqueId = cursor.getString(uniqueIdIndex)
                        info.mContentId = cursor.getString(contentIdIndex)
                        info.mContentLocation = cursor.getString(contentLocationIndex)
                        info.mContentDescription = cursor.getString(contentDescriptionIndex)
                        info.mInline = cursor.getInt(isInlineIndex) != 0
                        info.mFlags = cursor.getInt(flagsIndex)
                        info.mParentMimeType = cursor.getString(parentMimeTypeIndex)
                        info.mData = cursor.getBlob(bodyDataIndex)
                        textParts.add(info)
                    } while (cursor.moveToNext())
                }
            }

            // Also fetch inline attachments that haven't been cached yet, limited to the last message above if any
            val attachmentSql = if (msgUid != 0L) {
                "SELECT * FROM $ATTACHMENTS_TABLE WHERE binaryData IS NULL AND inline != 0 AND uid = ? AND folderId = ? ORDER BY dateMillis DESC LIMIT 5"
            } else {
                "SELECT * FROM $ATTACHMENTS_TABLE WHERE binaryData IS NULL AND inline != 0 ORDER BY dateMillis DESC LIMIT 5"
            }

            // The uid and folderId placeholders exist only in the first query form. The other form
            // is given an empty argument array.
            db.query(attachmentSql, (if (msgUid != 0L) arrayOf(msgUid.toString(), msgFolderId.toString()) else null) ?: arrayOf()).use { cursor ->
                if (cursor.moveToFirst()) {
                    val uidIndex = cursor.getColumnIndexOrThrow("uid")
                    val folderIdIndex = cursor.getColumnIndexOrThrow("folderId")
                    val partIdIndex = cursor.getColumnIndexOrThrow("partId")
                    val dateIndex = cursor.getColumnIndexOrThrow("dateMillis")
                    val sizeIndex = cursor.getColumnIndexOrThrow("size")
                    val encodingIndex = cursor.getColumnIndexOrThrow("partEncoding")
                    val typeIndex = cursor.getColumnIndexOrThrow("type")
                    val filenameIndex = cursor.getColumnIndexOrThrow("filename")
                    val mimeTypeIndex = cursor.getColumnIndexOrThrow("mimeType")
                    val charsetIndex = cursor.getColumnIndexOrThrow("charset")
                    val uniqueIdIndex = cursor.getColumnIndexOrThrow("uniqueId")
                    val contentIdIndex = cursor.getColumnIndexOrThrow("contentId")
                    val contentLocationIndex = cursor.getColumnIndexOrThrow("contentLocation")
                    val contentDescriptionIndex = cursor.getColumnIndexOrThrow("contentDescription")
                    val isInlineIndex = cursor.getColumnIndexOrThrow("inline")
                    val flagsIndex = cursor.getColumnIndexOrThrow("flags")
                    val parentMimeTypeIndex = cursor.getColumnIndexOrThrow("parentMimeType")
                    val binaryDataIndex = cursor.getColumnIndexOrThrow("binaryData")

                    // Unlike the text loop, the uid is read from each row, because the unfiltered
                    // query form can return parts of different messages.
                    do {
                        val info = ELMailPartInfo()
                        info.mUid = cursor.getLong(uidIndex)
                        info.mFolderId = cursor.getLong(folderIdIndex)
                        info.mPartId = cursor.getString(partIdIndex)
                        info.mDateMillis = cursor.getLong(dateIndex)
                        info.mSize = cursor.getLong(sizeIndex)
                        info.mEncoding = cursor.getInt(encodingIndex)
                        info.mType = cursor.getInt(typeIndex)
                        info.mFilename = cursor.getString(filenameIndex)
                        info.mMimeType = cursor.getString(mimeTypeIndex)
                        info.mCharset = cursor.getString(charsetIndex)
                        info.mUniqueId = cursor.getString(uniqueIdIndex)
                        info.mContentId = cursor.getString(contentIdIndex)
                        info.mContentLocation = cursor.getString(contentLocationIndex)
                        info.mContentDescription = cursor.getString(contentDescriptionIndex)
                        info.mInline = cursor.getInt(isInlineIndex) != 0
                        info.mFlags = cursor.getInt(flagsIndex)
                        info.mParentMimeType = cursor.getString(parentMimeTypeIndex)
                        info.mData = cursor.getBlob(binaryDataIndex)
                        inlines.add(info)
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in parts cache: ", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Appends every msg_text part of uid in the folder to textParts, taking the uid from the
     * argument rather than the row. bodyData is read only when includeData is true. With
     * releaseMemory false, the release at the end is skipped.
     */
    fun messageGetTextPartsForUid(uid: Long, folder: FolderRecord, textParts: MutableList<Message.ELMailPartInfo>, includeData: Boolean, releaseMemory: Boolean = true) {
        try {
            val db = getDatabase() ?: return
            val whereClause = "uid = ? AND folderId = ?"
            db.query("SELECT * FROM $MSG_TEXT_TABLE WHERE $whereClause",
                arrayOf(uid.toString(), folder.mId.toString())).use { cursor ->
                if (cursor.moveToFirst()) {
                    val folderIdIndex = cursor.getColumnIndexOrThrow("folderId")
                    val partIdIndex = cursor.getColumnIndexOrThrow("partId")
                    val dateIndex = cursor.getColumnIndexOrThrow("dateMillis")
                    val sizeIndex = cursor.getColumnIndexOrThrow("size")
                    val encodingIndex = cursor.getColumnIndexOrThrow("partEncoding")
                    val typeIndex = cursor.getColumnIndexOrThrow("type")
                    val filenameIndex = cursor.getColumnIndexOrThrow("filename")
                    val mimeTypeIndex = cursor.getColumnIndexOrThrow("mimeType")
                    val charsetIndex = cursor.getColumnIndexOrThrow("charset")
                    val uniqueIdIndex = cursor.getColumnIndexOrThrow("uniqueId")
                    val contentIdIndex = cursor.getColumnIndexOrThrow("contentId")
                    val contentLocationIndex = cursor.getColumnIndexOrThrow("contentLocation")
                    val contentDescriptionIndex = cursor.getColumnIndexOrThrow("contentDescription")
                    val isInlineIndex = cursor.getColumnIndexOrThrow("inline")
                    val flagsIndex = cursor.getColumnIndexOrThrow("flags")
                    val parentMimeTypeIndex = cursor.getColumnIndexOrThrow("parentMimeType")
                    val bodyDataIndex = cursor.getColumnIndexOrThrow("bodyData")

                    do {
                        val partInfo = Message.ELMailPartInfo()
                        partInfo.mUid = uid
                        partInfo.mFolderId = cursor.getLong(folderIdIndex)
                        partInfo.mPartId = cursor.getString(partIdIndex)
                        partInfo.mDateMillis = cursor.getLong(dateIndex)
                        partInfo.mSize = cursor.getLong(sizeIndex)
                        partInfo.mEncoding = cursor.getInt(encodingIndex)
                        partInfo.mType = cursor.getInt(typeIndex)
                        partInfo.mFilename = cursor.getString(filenameIndex)
                        partInfo.mMimeType = cursor.getString(mimeTypeIndex)
                        partInfo.mCharset = cursor.getString(charsetIndex)
                        partInfo.mUniqueId = cursor.getString(uniqueIdIndex)
                        partInfo.mContentId = cursor.getString(contentIdIndex)
                        partInfo.mContentLocation = cursor.getString(contentLocationIndex)
                        partInfo.mContentDescription = cursor.getString(contentDescriptionIndex)
                        partInfo.mInline = cursor.getInt(isInlineIndex) != 0
                        partInfo.mFlags = cursor.getInt(flagsIndex)
                        partInfo.mParentMimeType = cursor.getString(parentMimeTypeIndex)
                        // Without includeData, mData keeps its default.
                        if (includeData) partInfo.mData = cursor.getBlob(bodyDataIndex)
                        textParts.add(partInfo)
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error fetching text parts for UID $uid", e)
        }
        if (releaseMemory) SQLiteDatabase.releaseMemory()
    }

    @JvmOverloads
    fun messageGetAttachmentsForUid(
        uid: Long,
        folder: FolderRecord?,
        attachments: MutableList<Message.ELMailPartInfo>,
        getInlines: Boolean,
        includeData: Boolean,
        releaseMemory: Boolean = true
    ) {
        if (folder == null) return
        try {
            val db = getDatabase() ?: return
            // messageAddOrUpdateAttachmentsSync stores inline as 0 or 1, and != 0 counts any
            // nonzero value as inline.
            val inlineQuery = if (getInlines) "inline != 0" else "inline = 0"
            val fullQuery = "uid = ? AND folderId = ? AND $inlineQuery"

            // Every column but binaryData: a row holding a blob over the cursor window (2 MB)
            // cannot be read at all. The blob is read separately by loadLargeBlob.
            db.query("SELECT uid, folderId, partId, dateMillis, size, partEncoding, type, filename, mimeType, charset, " +
                "uniqueId, contentId, contentLocation, contentDescription, inline, flags, parentMimeType " +
                "FROM $ATTACHMENTS_TABLE WHERE $fullQuery",
                arrayOf(uid.toString(), folder.mId.toString())).use { cursor ->
                if (cursor.moveToFirst()) {
                    // Get indices
                    val uidIndex = cursor.getColumnIndexOrThrow("uid")
                    val folderIdIndex = cursor.getColumnIndexOrThrow("folderId")
                    val partIdIndex = cursor.getColumnIndexOrThrow("partId")
                    val dateIndex = cursor.getColumnIndexOrThrow("dateMillis")
                    val sizeIndex = cursor.getColumnIndexOrThrow("size")
                    val encodingIndex = cursor.getColumnIndexOrThrow("partEncoding")
                    val typeIndex = cursor.getColumnIndexOrThrow("type")
                    val filenameIndex = cursor.getColumnIndexOrThrow("filename")
                    val mimeTypeIndex = cursor.getColumnIndexOrThrow("mimeType")
                    val charsetIndex = cursor.getColumnIndexOrThrow("charset")
                    val uniqueIdIndex = cursor.getColumnIndexOrThrow("uniqueId")
                    val contentIdIndex = cursor.getColumnIndexOrThrow("contentId")
                    val contentLocationIndex = cursor.getColumnIndexOrThrow("contentLocation")
                    val contentDescriptionIndex = cursor.getColumnIndexOrThrow("contentDescription")
                    val isInlineIndex = cursor.getColumnIndexOrThrow("inline")
                    val flagsIndex = cursor.getColumnIndexOrThrow("flags")
                    val parentMimeTypeIndex = cursor.getColumnIndexOrThrow("parentMimeType")

                    do {
                        val partInfo = ELMailPartInfo()
                        partInfo.mUid = cursor.getLong(uidIndex)
                        partInfo.mFolderId = cursor.getLong(folderIdIndex)
                        partInfo.mPartId = cursor.getString(partIdIndex)
                        partInfo.mDateMillis = cursor.getLong(dateIndex)
                        partInfo.mSize = cursor.getLong(sizeIndex)
                        partInfo.mEncoding = cursor.getInt(encodingIndex)
                        partInfo.mType = cursor.getInt(typeIndex)
                        partInfo.mFilename = cursor.getString(filenameIndex)
                        partInfo.mMimeType = cursor.getString(mimeTypeIndex)
                        partInfo.mCharset = cursor.getString(charsetIndex)
                        partInfo.mUniqueId = cursor.getString(uniqueIdIndex)
                        partInfo.mContentId = cursor.getString(contentIdIndex)
                        partInfo.mContentLocation = cursor.getString(contentLocationIndex)
                        partInfo.mContentDescription = cursor.getString(contentDescriptionIndex)
                        partInfo.mInline = cursor.getInt(isInlineIndex) != 0
                        partInfo.mFlags = cursor.getInt(flagsIndex)
                        partInfo.mParentMimeType = cursor.getString(parentMimeTypeIndex)

                        if (includeData) {
                            // Adds one or more queries per part. If loading fails there, mData
                            // stays unset but the part is still added.
                            loadLargeBlob(partInfo)
                        }
                        attachments.add(partInfo)
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception loading attachments for UID $uid", e)
        }
        if (releaseMemory) SQLiteDatabase.releaseMemory()
    }

    /**
     * Reads one part's binaryData into partInfo.mData. The length is queried first, and a length
     * of zero or less returns without setting mData. Blobs under 1,048,576 bytes are read in one
     * query. Larger blobs are copied in BLOB_CHUNK_SIZE slices with substr, so no single cursor
     * row holds the whole blob.
     */
    private fun loadLargeBlob(partInfo: ELMailPartInfo) {
        try {
            val db = getDatabase() ?: return
            // Matches on partId, or on a NULL partId when partInfo.mPartId is null, because partId
            // = NULL is never true in SQL.
            val where = "uid = ? AND folderId = ? AND (partId = ? OR (partId IS NULL AND ? IS NULL))"
            // The part id is bound twice, once for each of its placeholders.
            val args = arrayOf(partInfo.mUid.toString(), partInfo.mFolderId.toString(), partInfo.mPartId, partInfo.mPartId)

            // A missing row yields 0, which ends the method at the check below.
            val totalLength = db.query("SELECT length(binaryData) FROM $ATTACHMENTS_TABLE WHERE $where", args).use { c ->
                if (c.moveToFirst()) c.getLong(0) else 0L
            }

            if (totalLength <= 0) return

            // Blobs under 1 MiB are read in a single query
            if (totalLength < 1048576L) {
                db.query("SELECT binaryData FROM $ATTACHMENTS_TABLE WHERE $where", args).use { c ->
                    if (c.moveToFirst()) partInfo.mData = c.getBlob(0)
                }
                return
            }

            // For large blobs, use substr to extract chunks and stream them
            val baos = ByteArrayOutputStream(totalLength.toInt())
            // For example, a 2,500,000-byte blob is read from offsets 1, 1,000,001 and 2,000,001.
            // The last slice is 500,000 bytes, so offset becomes 2,500,001 and the loop ends after
            // three queries.
            var offset = 1 // SQLite substr is 1-indexed

            while (offset <= totalLength) {
                // substr on a blob counts bytes, starting at 1.
                db.query("SELECT substr(binaryData, $offset, $BLOB_CHUNK_SIZE) FROM $ATTACHMENTS_TABLE WHERE $where", args).use { c ->
                    if (c.moveToFirst()) {
                        val chunk = c.getBlob(0)
                        if (chunk != null) {
                            baos.write(chunk)
                            // Advancing by the bytes actually returned keeps the offset right when
                            // a slice is shorter than BLOB_CHUNK_SIZE.
                            offset += chunk.size
                        } else {
                            // Returning from inside use closes the cursor and leaves mData unset,
                            // dropping the bytes copied so far.
                            return // Blob was cleared while reading
                        }
                    } else {
                        return // Row disappeared while reading
                    }
                }
            }
            partInfo.mData = baos.toByteArray()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to load BLOB for part ${partInfo.mPartId}", e)
        }
    }



    /**
     * Deletes the header, text and attachment rows of the given uids in one folder, all in one
     * transaction. A folder without an id is first looked up by name, and a found id is written
     * back into the record. If no id is found, nothing is deleted.
     */
    fun messageDeleteFromDbByUid(folder: FolderRecord?, uids: LongArray?) {
        if (folder == null || uids == null || uids.isEmpty()) return
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                var folderId = folder.mId
                if (folderId == -1L) {
                    val dbId = folderGetIdByName(folder.mFolderName, db)
                    if (dbId != -1L) {
                        folderId = dbId
                        folder.mId = dbId
                    }
                }
                if (folderId == -1L) {
                    Log.w(TAG, "Cannot delete messages: Folder ID still missing for ${folder.mFolderName}")
                    // Returning here skips setTransactionSuccessful, so endTransaction in finally
                    // rolls back the still-empty transaction. releaseMemory is skipped too.
                    return
                }

                val uidsString = uids.joinToString(",")
                // The uids are longs, so they are placed in the clause directly. For example,
                // folder 3 with uids 5 and 9 gives folderId = 3 AND uid IN (5,9).
                val whereClause = "folderId = $folderId AND uid IN ($uidsString)"

                // Deleting headers fires the header_fts delete trigger and deleting msg_text rows
                // fires the body one, so both indexes drop these messages.
                db.delete(MSG_HEADERS_TABLE, whereClause, null)
                db.delete(MSG_TEXT_TABLE, whereClause, null)
                db.delete(ATTACHMENTS_TABLE, whereClause, null)

                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error batch deleting messages: ", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Removes every cached message row of one folder from all three message tables; the folder row
     * itself stays. Ids of zero or less are ignored.
     */
    fun messageDeleteFromDbByFolder(folderId: Long) {
        if (folderId <= 0) return
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                val args = arrayOf(folderId.toString())
                db.delete(MSG_HEADERS_TABLE, "folderId = ?", args)
                db.delete(MSG_TEXT_TABLE, "folderId = ?", args)
                db.delete(ATTACHMENTS_TABLE, "folderId = ?", args)
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error deleting messages for folder: $folderId", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Same per-row update as messageUpdateBodyFlags, but on msg_headers: Pair.first is the uid and
     * Pair.second the flags. A failing row is logged and skipped.
     */
    fun messageUpdateFlags(messages: List<Pair<Long, Int>>, folder: FolderManager.FolderRecord) {
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                db.compileStatement("UPDATE msg_headers SET flags = ? WHERE uid = ? and folderId = ?").use { stmt ->
                    for (pair in messages) {
                        try {
                            stmt.clearBindings()
                            stmt.bindLong(1, pair.second.toLong())
                            stmt.bindLong(2, pair.first)
                            stmt.bindLong(3, folder.mId)
                            stmt.execute()
                        } catch (e: Exception) {
                            Log.d(TAG, "Exception updating flags: ", e)
                        }
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Update flags failed", e)
        }
    }

    /**
     * Moves the cached rows of the given uids from one folder id to another in headers,
     * attachments and text, all in one transaction, so a failure leaves all three tables
     * unchanged. Equal source and destination ids do nothing.
     */
    fun messageMoveLocal(uids: LongArray, fromFolder: FolderRecord, toFolder: FolderRecord) {
        val sourceId = fromFolder.mId
        val destId = toFolder.mId
        try {
            if (sourceId == destId) return
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                // A uid with no row in the source folder updates nothing.
                db.compileStatement("UPDATE msg_headers SET folderId = ? WHERE uid = ? AND folderId = ?").use { stmt ->
                    for (uid in uids) {
                        stmt.clearBindings()
                        stmt.bindLong(1, toFolder.mId)
                        stmt.bindLong(2, uid)
                        stmt.bindLong(3, fromFolder.mId)
                        stmt.execute()
                    }
                }
                db.compileStatement("UPDATE attachments SET folderId = ? WHERE uid = ? AND folderId = ?").use { stmt ->
                    for (uid in uids) {
                        stmt.clearBindings()
                        stmt.bindLong(1, toFolder.mId)
                        stmt.bindLong(2, uid)
                        stmt.bindLong(3, fromFolder.mId)
                        stmt.execute()
                    }
                }
                db.compileStatement("UPDATE msg_text SET folderId = ? WHERE uid = ? AND folderId = ?").use { stmt ->
                    for (uid in uids) {
                        stmt.clearBindings()
                        stmt.bindLong(1, toFolder.mId)
                        stmt.bindLong(2, uid)
                        stmt.bindLong(3, fromFolder.mId)
                        stmt.execute()
                    }
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Local move failed in DB for ${uids.size} messages", e)
        }
    }

    /**
     * Counts the folder's headers whose flags share at least one bit with flag (FLAG_SET) or share
     * none (FLAG_CLEAR). With flag 2, a row with flags 3 gives 3 & 2 = 2 and counts for FLAG_SET,
     * while flags 1 gives 0 and counts for FLAG_CLEAR. Errors or a missing database return 0.
     */
    fun messageCountWithFlag(folder: FolderManager.FolderRecord, flag: Int, set: CacheManager.FlagSet): Long {
        var count = 0L
        try {
            val db = getDatabase() ?: return 0L
            val clause = if (set == CacheManager.FlagSet.FLAG_SET) "!= 0" else "== 0"

            db.query(
                "SELECT COUNT(*) FROM $MSG_HEADERS_TABLE WHERE folderId = ? AND (flags & ?) $clause",
                arrayOf(folder.mId.toString(), flag.toString())
            ).use { c ->
                if (c.moveToFirst()) count = c.getLong(0)
            }
        } catch (e: Exception) {
            android.util.Log.e("SQLCipher", "Error counting flags for folder: ${folder.mId}", e)
        }
        return count
    }

    /**
     * Returns the _id of the folder row whose name equals folderName ignoring case, or -1 for an
     * empty name, no match or an error. It uses the handle passed in rather than calling
     * getDatabase().
     */
    fun folderGetIdByName(folderName: String?, db: SupportSQLiteDatabase): Long {
        if (TextUtils.isEmpty(folderName)) return -1L
        return try {
            // COLLATE NOCASE folds ASCII case only, so INBOX and inbox match.
            db.query("SELECT _id FROM $FOLDERS_TABLE WHERE folderName = ? COLLATE NOCASE", arrayOf<Any?>(folderName)).use { cursor ->
                if (cursor.moveToFirst()) cursor.getLong(0) else -1L
            }
        } catch (e: Exception) {
            Log.e(TAG, "Error looking up folder ID for $folderName", e)
            -1L
        }
    }

    /**
     * Inserts or replaces the folder row and writes the new row id into folder.mId. The
     * transaction commits only when the insert returned an id other than -1. An exception from the
     * insert leaves mId unchanged and rolls the transaction back.
     */
    fun folderCreateNewRecord(folder: FolderManager.FolderRecord?) {
        try {
            folder ?: return
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                val values = getContentValues(folder)
                Log.d(TAG, "Attempting to insert folder record: ${folder.mFolderName} with values: $values")
                // Under CONFLICT_REPLACE, a row that clashes on a unique key is removed and a new
                // one inserted, so the returned id can differ from the old one.
                folder.mId = db.insert(FOLDERS_TABLE, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE, values)
                if (folder.mId != -1L) {
                    Log.i(TAG, "Successfully created/updated folder: ${folder.mFolderName} with ID: ${folder.mId}")
                    db.setTransactionSuccessful()
                } else {
                    Log.e(TAG, "Failed to insert folder record for: ${folder.mFolderName} (Generic failure, check constraints)")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Exception during folder record insertion for: ${folder.mFolderName}", e)
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Database access error: ", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Builds a full folder row for insertion; flags is always written as 0.
     */
    private fun getContentValues(folder: FolderRecord): ContentValues = ContentValues().apply {
        put("uidvalidity", folder.mUidValidity)
        put("uidnext", folder.mUidNext)
        put("folderMsgCount", folder.mFolderMsgCount)
        put("folderUnseenCount", folder.mFolderUnseenCount)
        put("folderFlags", folder.mFolderFlags)
        put("folderName", folder.mFolderName)
        // Falls back from the record's delimiter to FolderManager's default and then to a dot, so
        // the column never receives null here.
        put("delimiter", folder.mDelimiter ?: FolderManager.getDefaultDelimiter() ?: ".")
        put("flags", 0)
    }

    /**
     * Applies a server status to a folder. When the stored UID validity is known (not -1) and
     * differs from the server's, the folder's cached data no longer applies: the row and its
     * messages are deleted, a new row is inserted, and the record is appended to dbFolderInfo.
     * Otherwise only the counters and UID values of the existing row are updated.
     */
    fun folderUpdateInfo(folder: FolderRecord?, folderStatus: ELFolderStatus?, dbFolderInfo: MutableList<FolderRecord>) {
        if (folder == null || folderStatus == null) return
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                // A record whose mUidValidity is -1 takes the update branch even when the server
                // value differs.
                if (folder.mUidValidity != folderStatus.uidValidity() && folder.mUidValidity != -1L) {
                    folder.updateStatus(folderStatus)
                    if (folder.mId > 0) {
                        // The delete runs only when the record has a positive row id.
                        folderDeleteDBInfo(folder, dbFolderInfo)
                    }
                    // folderCreateNewRecord and folderDeleteDBInfo open their own transactions,
                    // which nest inside this one.
                    folderCreateNewRecord(folder)
                    dbFolderInfo.add(folder)
                } else {
                    folder.updateStatus(folderStatus)
                    val values = ContentValues().apply {
                        put("uidvalidity", folderStatus.uidValidity())
                        put("uidnext", folderStatus.uidNext())
                        put("folderMsgCount", folderStatus.messageCount())
                        put("folderUnseenCount", folderStatus.unseenCount())
                    }
                    // Matches by _id, so a record without a row id updates nothing.
                    db.update(FOLDERS_TABLE, 0, values, "_id = ?", arrayOf(folder.mId.toString()))
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Critical Database Access Error: ", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Renames a folder, and every descendant whose name starts with the old path plus a dot, in
     * one transaction. Renaming Work to Jobs turns Work into Jobs and Work.Projects into
     * Jobs.Projects.
     */
    fun folderRenameRecord(oldPath: String, newPath: String) {
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                val values = ContentValues().apply { put("folderName", newPath) }
                db.update(FOLDERS_TABLE, 0, values, "folderName = ?", arrayOf(oldPath))
                val oldPrefix = "$oldPath."
                val newPrefix = "$newPath."
                // Each name whose first LENGTH(oldPrefix) characters equal oldPrefix gets
                // newPrefix followed by the rest of its name. With the prefix Work., which is 5
                // characters, Work.Projects keeps SUBSTR from position 6, which is Projects.
                db.execSQL(
                    "UPDATE $FOLDERS_TABLE SET folderName = ? || SUBSTR(folderName, LENGTH(?) + 1) WHERE SUBSTR(folderName, 1, LENGTH(?)) = ?",
                    arrayOf<Any?>(newPrefix, oldPrefix, oldPrefix, oldPrefix)
                )
                db.setTransactionSuccessful()
                Log.i(TAG, "Database: Renamed folder tree from '$oldPath' to '$newPath'")
            } finally {
                db.endTransaction()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to rename folder record from '$oldPath' to '$newPath'", e)
        }
    }

    /**
     * Writes the record's counters, UID values and delimiter to its row, outside any transaction.
     * Records without an id are ignored. Unlike getContentValues, a null delimiter is written as
     * is.
     */
    fun folderUpdateStatusRecord(folder: FolderRecord?) {
        if (folder == null || folder.mId == -1L) return
        try {
            val db = getDatabase() ?: return
            val values = ContentValues().apply {
                put("folderMsgCount", folder.mFolderMsgCount)
                put("folderUnseenCount", folder.mFolderUnseenCount)
                put("uidvalidity", folder.mUidValidity)
                put("uidnext", folder.mUidNext)
                put("delimiter", folder.mDelimiter)
            }
            db.update(FOLDERS_TABLE, 0, values, "_id = ?", arrayOf(folder.mId.toString()))
        } catch (e: Exception) {
            Log.e(TAG, "folderUpdateStatusRecord failed (DB reinitializing?): ${e.message}", e)
        }
    }

    /**
     * Deletes the folder row and every cached message row for its id, in one transaction.
     */
    fun folderDeleteDBInfo(record: FolderRecord, dbFolderInfo: List<FolderRecord>) {
        try {
            val db = getDatabase() ?: return
            db.beginTransactionNonExclusive()
            try {
                // The id is a Long, so it is concatenated into the clause directly.
                db.delete(FOLDERS_TABLE, "_id=" + record.mId, null)
                db.delete(MSG_HEADERS_TABLE, "folderId=?", arrayOf(record.mId.toString()))
                db.delete(MSG_TEXT_TABLE, "folderId=?", arrayOf(record.mId.toString()))
                db.delete(ATTACHMENTS_TABLE, "folderId=?", arrayOf(record.mId.toString()))
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } catch (e: SQLException) {
            Log.e(TAG, "Delete folder failed", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Replaces the contents of dbFolderInfo with every folder row, sorted by name. The list is
     * cleared only after a first row is found, so an empty table leaves the list as it was.
     */
    fun folderLoadDbInfo(dbFolderInfo: MutableList<FolderRecord>?) {
        dbFolderInfo ?: return
        try {
            val db = getDatabase() ?: return
            db.query("SELECT * FROM $FOLDERS_TABLE ORDER BY folderName").use { cursor ->
                if (cursor.moveToFirst()) {
                    val idIdx = cursor.getColumnIndexOrThrow("_id")
                    val UIDVALIDITYidx = cursor.getColumnIndexOrThrow("uidvalidity")
                    val UIDNEXTidx = cursor.getColumnIndexOrThrow("uidnext")
                    val FLAGSidx = cursor.getColumnIndexOrThrow("folderFlags")
                    val INDEXCOUNTidx = cursor.getColumnIndexOrThrow("folderMsgCount")
                    val INDEXUNSEENidx = cursor.getColumnIndexOrThrow("folderUnseenCount")
                    val FOLDERNAMEidx = cursor.getColumnIndexOrThrow("folderName")
                    val SYNCFDMXFLAGidx = cursor.getColumnIndexOrThrow("flags")
                    val DELIMITERidx = cursor.getColumnIndexOrThrow("delimiter")

                    dbFolderInfo.clear()

                    do {
                        dbFolderInfo.add(
                            FolderRecord(
                                cursor.getLong(idIdx),
                                cursor.getLong(UIDVALIDITYidx),
                                cursor.getLong(UIDNEXTidx),
                                cursor.getInt(FLAGSidx),
                                cursor.getLong(INDEXCOUNTidx),
                                cursor.getLong(INDEXUNSEENidx),
                                cursor.getString(FOLDERNAMEidx),
                                cursor.getInt(SYNCFDMXFLAGidx),
                                cursor.getString(DELIMITERidx)
                            )
                        )
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            android.util.Log.e(TAG, "Error loading folder DB info", e)
        }
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Lists table names from sqlite_master, leaving out the SQLite and Android bookkeeping tables.
     * On an error it returns the names read before it.
     */
    private fun getAllUserTables(db: SupportSQLiteDatabase): List<String> {
        val tables = ArrayList<String>()
        val query = "SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('sqlite_sequence', 'android_metadata')"
        try {
            db.query(query).use { cursor ->
                if (cursor.moveToFirst()) {
                    val columnIndex = cursor.getColumnIndexOrThrow("name")
                    do {
                        tables.add(cursor.getString(columnIndex))
                    } while (cursor.moveToNext())
                }
            }
        } catch (e: Exception) {
            android.util.Log.e("DB_TAG", "Error fetching tables: ", e)
        }
        return tables
    }

    /**
     * Drops every cache table, the FTS tables included. DROP IF EXISTS lets it run on a partly
     * built schema, and dropping a table also drops its triggers.
     */
    private fun deleteAllUserTables(db: SupportSQLiteDatabase) {
        db.execSQL("DROP TABLE IF EXISTS folders")
        db.execSQL("DROP TABLE IF EXISTS contacts")
        db.execSQL("DROP TABLE IF EXISTS `groups`")
        db.execSQL("DROP TABLE IF EXISTS msg_headers")
        db.execSQL("DROP TABLE IF EXISTS msg_text")
        db.execSQL("DROP TABLE IF EXISTS attachments")
        db.execSQL("DROP TABLE IF EXISTS header_fts")
        db.execSQL("DROP TABLE IF EXISTS body_fts")
        SQLiteDatabase.releaseMemory()
    }

    /**
     * Creates the two external-content FTS4 tables and the triggers that keep them in step with
     * msg_headers and msg_text, then rebuilds both indexes from the current rows. Creation runs
     * only when either FTS table is missing. After one successful check it does nothing until
     * reset() clears mFtsTablesVerified.
     */
    private fun ensureFtsTablesExist(db: SupportSQLiteDatabase) {
        if (mFtsTablesVerified) return
        try {
            val tables = getAllUserTables(db)
            // Only the FTS tables are checked; the triggers are created only inside this branch.
            if (!tables.contains(HEADER_FTS_TABLE) || !tables.contains(BODY_FTS_TABLE)) {
                Log.i(TAG, "FTS tables missing — creating and rebuilding index")
                // content= makes the FTS table index another table's rows without storing its own
                // copy, so the triggers below must maintain the index.
                db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS header_fts USING fts4(content=\"msg_headers\", sender, recipient, cc, bcc, subject)")
                db.execSQL("CREATE VIRTUAL TABLE IF NOT EXISTS body_fts USING fts4(content=\"msg_text\", plainText)")

                // Before an update or delete, the old row's entry is removed from the index using
                // its rowid as docid; after an update or insert, the new values are indexed under
                // the new rowid. This pairing lets the search query match body_fts rowids back to
                // msg_text rowids.
                db.execSQL("CREATE TRIGGER IF NOT EXISTS headers_bu BEFORE UPDATE ON msg_headers BEGIN DELETE FROM header_fts WHERE docid=old.rowid; END")
                db.execSQL("CREATE TRIGGER IF NOT EXISTS headers_bd BEFORE DELETE ON msg_headers BEGIN DELETE FROM header_fts WHERE docid=old.rowid; END")
                db.execSQL("CREATE TRIGGER IF NOT EXISTS headers_au AFTER UPDATE ON msg_headers BEGIN INSERT INTO header_fts(docid, sender, recipient, cc, bcc, subject) VALUES(new.rowid, new.sender, new.recipient, new.cc, new.bcc, new.subject); END")
                db.execSQL("CREATE TRIGGER IF NOT EXISTS headers_ai AFTER INSERT ON msg_headers BEGIN INSERT INTO header_fts(docid, sender, recipient, cc, bcc, subject) VALUES(new.rowid, new.sender, new.recipient, new.cc, new.bcc, new.subject); END")

                db.execSQL("CREATE TRIGGER IF NOT EXISTS body_bu BEFORE UPDATE ON msg_text BEGIN DELETE FROM body_fts WHERE docid=old.rowid; END")
                db.execSQL("CREATE TRIGGER IF NOT EXISTS body_bd BEFORE DELETE ON msg_text BEGIN DELETE FROM body_fts WHERE docid=old.rowid; END")
                db.execSQL("CREATE TRIGGER IF NOT EXISTS body_au AFTER UPDATE ON msg_text BEGIN INSERT INTO body_fts(docid, plainText) VALUES(new.rowid, new.plainText); END")
                db.execSQL("CREATE TRIGGER IF NOT EXISTS body_ai AFTER INSERT ON msg_text BEGIN INSERT INTO body_fts(docid, plainText) VALUES(new.rowid, new.plainText); END")

                // The rebuild command refills each index from its content table, covering rows
                // stored before the triggers existed.
                db.execSQL("INSERT INTO header_fts(header_fts) VALUES('rebuild')")
                db.execSQL("INSERT INTO body_fts(body_fts) VALUES('rebuild')")
                Log.i(TAG, "FTS tables created and index rebuilt successfully")
            }
            // Set on success whether or not anything had to be created. An exception leaves it
            // false, so the next call retries.
            mFtsTablesVerified = true
        } catch (e: Exception) {
            Log.e(TAG, "ensureFtsTablesExist failed", e)
        }
    }

    /**
     * Runs a raw-resource SQL script one statement at a time, with each arg replacing the next
     * literal question mark in order. Errors are logged, not thrown: statements after a failing
     * one do not run, and initialize() carries on.
     */
    private fun executeSQLScript(db: SupportSQLiteDatabase, resId: Int, vararg args: String) {
        val context = MyEarthLink.appContext
        try {
            val inputStream = context.resources.openRawResource(resId)
            var sql = InputStreamReader(inputStream, StandardCharsets.UTF_8).use { CharStreams.toString(it) }
            for (arg in args) {
                val pattern = Pattern.quote("?")
                sql = sql.replaceFirst(pattern.toRegex(), arg)
            }
            // Line endings are normalised so statements split on a semicolon followed by a
            // newline. For example, CREATE TABLE a(x); then CREATE INDEX i ON a(x); on the next
            // line yields two statements, the last keeping its semicolon. Blank pieces are
            // dropped, and a semicolon not followed by a newline does not split.
            val statements = sql.trim().replace("\r\n", "\n").replace("\r", "\n").split(";\n")
            val validStatements = statements.filter { it.trim().isNotEmpty() }
            for (statement in validStatements) {
                db.execSQL(statement.trim())
            }
        } catch (e: Exception) {
            Log.e(TAG, "Script execution failed", e)
        }
    }

    /**
     * Converts the plaintext cache file into an encrypted one. It opens the plaintext file,
     * attaches an encrypted temporary file with the key, copies schema and data into it with
     * sqlcipher_export, and then moves the temporary file over the original. Any failure deletes
     * the temporary file and rethrows to the caller in init.
     */
    private fun encrypt(ctxt: Context) {
        val originalFile = ctxt.getDatabasePath(DB_NAME)
        if (!originalFile.exists()) return

        // The temporary file lives in the cache directory and replaces the original only after the
        // export succeeds.
        val newFile = File.createTempFile("sqlcipherutils", "tmp", ctxt.cacheDir)

        // Open unencrypted
        var db = SQLiteDatabase.openDatabase(originalFile.absolutePath, "", null, SQLiteDatabase.OPEN_READWRITE, null, null)
        try {
            // Attach new encrypted
            db.rawExecSQL("ATTACH DATABASE '${newFile.absolutePath}' AS encrypted KEY '$DATABASE_PASSWORD';")
            // Export content
            db.rawExecSQL("SELECT sqlcipher_export('encrypted');")
            // Detach
            db.rawExecSQL("DETACH DATABASE encrypted;")

            // The schema version is copied explicitly, so the open helper later sees the same
            // version and does not treat the file as an upgrade.
            val version = db.version
            db.close()

            // Set version on new file
            db = SQLiteDatabase.openDatabase(newFile.absolutePath, DATABASE_PASSWORD, null, SQLiteDatabase.OPEN_READWRITE, null, null)
            // Opening with the key also checks that the export produced a readable encrypted file.
            db.version = version
            db.close()

            // Swap files
            if (!originalFile.delete()) {
                throw Exception("Failed to delete original file")
            }
            // A failed rename after the original was deleted leaves no cache file, so the next
            // open starts an empty cache.
            if (!newFile.renameTo(originalFile)) {
                throw Exception("Failed to rename encrypted file")
            }
        } catch (e: Exception) {
            Log.e("SQLCipher", "Encryption failed: ", e)
            if (newFile.exists()) newFile.delete()
            throw e
        } finally {
            // db refers to whichever handle was opened last, and the check avoids closing it
            // twice.
            if (db.isOpen) {
                db.close()
            }
        }
    }

    /**
     * Returns true if the database file starts with the unencrypted SQLite magic bytes
     * ("SQLite format 3\0"). SQLCipher encrypted databases start with a random salt that
     * does not contain this signature. Otherwise also tries to open the file with an empty
     * key, so an existing plaintext cache is encrypted instead of deleted.
     */
    private fun isDatabasePlaintext(dbFile: File): Boolean {
        // Reads the first 16 bytes. A shorter file or a read error falls through to the open test.
        try {
            FileInputStream(dbFile).use { fis ->
                val header = ByteArray(16)
                val bytesRead = fis.read(header)
                if (bytesRead == 16) {
                    val headerString = String(header, StandardCharsets.UTF_8)
                    if (headerString.startsWith("SQLite format 3")) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to read database header: ${e.message}")
        }
        // Signature check failed. Double check by opening with no password.
        var db: SQLiteDatabase? = null
        // The fallback opens the file read-only with the key argument shown and reads the version.
        // Any exception means the file is not plaintext.
        return try {
            // Try to open with empty password
            db = SQLiteDatabase.openDatabase(dbFile.absolutePath, "", null, SQLiteDatabase.OPEN_READONLY, null, null)
            // Reading the version makes the open actually touch the file's contents.
            db.version // Verify it's readable
            true
        } catch (e: Exception) {
            false
        } finally {
            db?.close()
        }
    }

    /**
     * Verify the database can be opened with the current static passphrase.
     * Returns true if the key works (database not corrupted), false if it fails (deletion required).
     */
    private fun canOpenDatabase(dbFile: File): Boolean {
        var db: SQLiteDatabase? = null
        return try {
            // The open is read-only and closed in finally, so the check changes nothing on disk.
            db = SQLiteDatabase.openDatabase(dbFile.absolutePath, DATABASE_PASSWORD, null, SQLiteDatabase.OPEN_READONLY, null, null)
            db.version // Read something to force decryption check
            true
        } catch (e: Exception) {
            Log.w(TAG, "Verify database key failed: ${e.message}")
            false
        } finally {
            db?.close()
        }
    }


    /**
     * Single-uid form of messageDeleteFromDbByUid.
     */
    fun messageDeleteFromDB(uid: Long, folder: FolderRecord?) {
        messageDeleteFromDbByUid(folder, longArrayOf(uid))
    }

    /**
     * Looks the folder up by id. When FolderManager has no record, a bare record holding only this
     * id is used for the delete.
     */
    fun messageDeleteFromDB(uid: Long, folderId: Long) {
        var folderRecord = FolderManager.singleton().getFolderData(folderId)
        if (folderRecord == null) {
            folderRecord = FolderRecord()
            folderRecord.mId = folderId
        }
        messageDeleteFromDbByUid(folderRecord, longArrayOf(uid))
    }

    // Puts every connection into WAL mode right after the key has been applied.
    private class CacheDatabaseHook : SQLiteDatabaseHook {
        override fun preKey(connection: SQLiteConnection) {}

        /**
         * Runs once the key has been applied and sets WAL on each connection the helper opens.
         */
        override fun postKey(connection: SQLiteConnection) {
            connection.executeForString("PRAGMA journal_mode = WAL;", null, null)
        }
    }

    /**
     * Holds the singleton, the table names, the search modes and the size limits.
     */
    companion object {
        @Volatile
        private var sSingleton: CacheManager? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the instance exists, and
         * the second check inside the lock stops two threads from both constructing it.
         */
        @JvmStatic
        fun singleton(): CacheManager = sSingleton ?: synchronized(this) {
            sSingleton ?: CacheManager().also { sSingleton = it }
        }
        /**
         * A file whose stored version differs from this value makes the open helper report an
         * upgrade or downgrade, which discards and rebuilds the cache.
         */
        private const val DB_VERSION = 4
        private const val DELETE_BATCH_SIZE = 25
        private const val TAG = "CacheManager"

        private const val FOLDERS_TABLE = "folders"
        private const val CONTACTS_TABLE = "contacts"
        private const val GROUPS_TABLE = "groups"

        // IMAP Tables
        private const val MSG_HEADERS_TABLE = "msg_headers"
        private const val MSG_TEXT_TABLE = "msg_text"
        private const val ATTACHMENTS_TABLE = "attachments"

        // FTS Tables
        private const val HEADER_FTS_TABLE = "header_fts"
        private const val BODY_FTS_TABLE = "body_fts"

        private const val DB_NAME = "earthlink.cache"
        /**
         * Search modes for messageSearchForMessages. SEARCH_NONE matches all header columns with
         * neither the body union nor the subject LIKE union.
         */
        const val SEARCH_NONE = 0
        const val SEARCH_FROM = 1
        const val SEARCH_TO = 2
        const val SEARCH_SUBJECT = 3
        const val SEARCH_BODY = 4
        const val SEARCH_ALL = 5

        // 300MB max database size
        private const val MAX_DB_SIZE = 300 * 1024 * 1024L
        // Chunk size for reading large BLOBs
        private const val BLOB_CHUNK_SIZE = 1_000_000

        /**
         * Single static key used by createCacheDBOpenHelper, encrypt and canOpenDatabase.
         */
        private const val DATABASE_PASSWORD = "DATABASE_PASSWORD_PLACEHOLDER"
    }

    /**
     * Chooses whether messageCountWithFlag counts rows with any of the given bits set, or with
     * none of them.
     */
    enum class FlagSet { FLAG_SET, FLAG_CLEAR }

    /**
     * Receives search results on the UI thread: a non-null chunk of up to 25 items per call, then
     * a null chunk that marks the end. firstChunk is true for the first call only.
     */
    interface SearchCallback {
        fun searchProgress(chunk: List<MessageManager.MessageListItemData?>?, firstChunk: Boolean)
    }
}
