/*
 * Coordinates the mail list, message actions and sending through one shared manager instance. A
 * refresh first shows rows from the local cache, then fetches the folder's UID and flag list over
 * IMAP. syncWithServerList diffs that list against the cache and the list adapter, and
 * fetchMessages streams in only the missing messages. Delete, move, flag and spam actions update
 * the in-memory UID lists, folder counts and adapter at once, then run the IMAP call and update
 * the cache on success. Outgoing mail waits in the outbox table until checkOutbox sends it, and a
 * timer runs checkOutbox every five minutes; sent messages are copied to Sent when that folder
 * exists.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.util.Pair
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.core.di.env.EnvironmentUtils
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.managers.messageAddOrUpdateTextParts
import com.belrivik.myearthlink.presentation.mail.adapters.MessageListFilterAdapter
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager
import com.belrivik.myearthlink.presentation.mail.core.MailFlag
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.core.SmtpSessionManager
import com.belrivik.myearthlink.presentation.mail.mailsync.MailOperationCallback
import com.belrivik.myearthlink.presentation.mail.mailsync.MailSyncManager
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportNotSpam
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportSpam
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.models.MessageModels
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.SortedInsertUniqueArrayList
import com.belrivik.myearthlink.util.events.LogoutEvent
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import jakarta.mail.internet.MimeMessage
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import org.greenrobot.eventbus.EventBus

/**
 * Singleton that connects the mail UI with the IMAP and SMTP sessions and the local message cache.
 */
class MessageManager : DefaultLifecycleObserver {
    
    /**
     * Set true while a move's IMAP call is in flight, and set false in either of its callbacks.
     */
    var isMoving: Boolean = false
    /**
     * Keeps startFetchMessages from starting a second fetch. It stays true from the UID request
     * through syncWithServerList and fetchMessages; the success, failure and cancellation paths of
     * fetchMessages set it false again.
     */
    internal var mIsFetchingMessages: Boolean = false
    /**
     * Cleared by notifyInitialDataLoaded.
     */
    @JvmField
    var mIsInitialSyncing: Boolean = false
    /**
     * True while a fetch runs for a list that was empty when it started. It clears once rows
     * appear, either from the first streamed batch or from the sorted list in syncWithServerList,
     * and on finish or failure. It is volatile because fetch jobs write it on IO threads.
     */
    @Volatile
    var isLoadingFirstPage: Boolean = false
        internal set
    
    /**
     * Reports any of four activities: a foreground fetch, the body-caching loop, a background sync
     * flagged through setBackgroundSyncing, or a cache load job that is still active.
     */
    fun isRefreshing(): Boolean {
        return mIsFetchingMessages || mBodyFetchRunning || mIsBackgroundSyncing || (mCachedMessageLoaderJob?.isActive == true)
    }
    
    /**
     * Only records the flag that isRefreshing reads; it starts or stops nothing.
     */
    fun setBackgroundSyncing(isSyncing: Boolean) {
        mIsBackgroundSyncing = isSyncing
    }
    
    /**
     * Ends the initial-sync state and asks the main activity, if one exists, to redraw its
     * dashboard.
     */
    fun notifyInitialDataLoaded() {
        mIsInitialSyncing = false
        MainActivity.getsInstance()?.refreshDashboard()
    }
    
    /**
     * Three volatile inputs feed updateSkeleton: the foreground load, the folder a background sync
     * is loading, and the combined result, which is kept for adapters created later.
     */
    @Volatile
    private var mForegroundLoading = false

    @Volatile
    private var mBackgroundLoadingFolder: String? = null

    @Volatile
    private var mPendingSkeleton = false

    /**
     * Shows the skeleton if a foreground load runs or if the background load targets the open
     * folder, compared without case. Example: a background load of 'Inbox' while 'INBOX' is open
     * shows it. The result is stored so that getMessageListAdapter can apply it to a new adapter.
     */
    private fun updateSkeleton() {
        mPendingSkeleton = mForegroundLoading || mBackgroundLoadingFolder?.equals(FolderManager.singleton().currentFolderPath, ignoreCase = true) == true
        mMessageListAdapter?.showSkeletonLoader(mPendingSkeleton)
    }

    fun setForegroundLoadingSkeleton(loading: Boolean) {
        mForegroundLoading = loading
        updateSkeleton()
    }

    /**
     * Only one background folder is tracked; a call with loading set to false clears it whatever
     * folderName is passed.
     */
    fun setBackgroundFolderLoadingSkeleton(folderName: String?, loading: Boolean) {
        mBackgroundLoadingFolder = if (loading) folderName else null
        updateSkeleton()
    }
    
    /**
     * The message opened for reading and its index in the list or search adapter; -1 means none.
     * The previous message is disposed whenever it is replaced or cleared.
     */
    private var mCurrentMessage: Message? = null
    private var mCurrentMessageIndex = -1
    
    /**
     * Created on first use by getMessageListAdapter; reset(true) drops it so the next getter call
     * builds a fresh one.
     */
    @JvmField
    var mMessageListAdapter: MessageListAdapter? = null
    @JvmField
    var mMessageSearchListAdapter: MessageSearchListAdapter? = null
    
    /**
     * Cancelled before each new search, so only the latest query keeps running.
     */
    private var mSearchJob: Job? = null
    @JvmField
    var mFilterAdapter: MessageListFilterAdapter? = null
    /**
     * UI-facing jobs run here on the main dispatcher. reset cancels and replaces this scope, which
     * stops every job launched in it.
     */
    internal var mManagerScope = CoroutineScope(Dispatchers.Main + Job())
    /**
     * Moves and outbox work run here. With a SupervisorJob, one failing child does not cancel the
     * others; only reset(true) replaces this scope.
     */
    internal var mOperationScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    
    /**
     * The fetch job whose end may hide the skeleton; forced refreshes and cancelActiveTasks cancel
     * and clear it.
     */
    internal var mServerFetchJob: Job? = null

    /**
     * Name of the folder last refreshed; a refresh for another folder first cancels the running
     * loads.
     */
    private var mCurrentRefreshingFolder: String = ""
    /**
     * Callbacks waiting for the next refresh result. Because it is a set, registering the same
     * callback twice during one refresh yields one notification. The invoke methods empty it each
     * time they fire.
     */
    private val mRefreshCallbacks = mutableSetOf<OperationCallback>()
    
    private var mImapSessionManager: ImapSessionManager? = null
    private var mSmtpSessionManager: SmtpSessionManager? = null
    
    private var mIsBackgroundSyncing = false
    private var mCurrentBatchStart = 0
    private var mCurrentBatchEnd = 0
    private var mBodyFetchRunning = false
    
    /**
     * Maps a source folder name, in lower case, to the UIDs being moved out of it.
     * syncWithServerList skips these UIDs so a pending move does not bring its messages back.
     */
    internal val mMovingUids = mutableMapOf<String, MutableSet<Long>>()
    
    /**
     * Guards the UID lists, mMovingUids and the body-fetch flag, which the main thread and IO
     * threads both touch.
     */
    internal val mLock = Any()

    internal var mUidList = mutableListOf<Pair<Long, Int>>() // List of Pair<UID, Flags>
    
    /**
     * The last UID and flag list fetched from the server. It is replaced whole on each fetch and
     * trimmed by local deletes and moves.
     */
    internal val mServerUIDs = mutableListOf<Pair<Long, Int>>()
    
    // Folder whose UIDs mServerUIDs currently holds.
    private var mServerUIDsFolder: String? = null
    
    /**
     * UIDs and flags of the first page read from the cache; syncWithServerList deletes those the
     * server no longer has.
     */
    internal val mCachedUids = mutableListOf<Pair<Long, Int>>()
    
    /**
     * Server UIDs with no row in the adapter. syncWithServerList writes them, and fetchMessages
     * reads them as the list to download.
     */
    private val mNewUIDs = mutableListOf<Pair<Long, Int>>()
    
    /**
     * The job that loads the cached list; while it runs, a new refresh only starts the server
     * fetch.
     */
    private var mCachedMessageLoaderJob: Job? = null
    
    private val mBodiesUidList = SortedInsertUniqueArrayList<Long>()
    
    private val mCancellablePrimaryOperations = mutableListOf<MessageModels.Operation>()
    private val mCancellableSecondaryOperations = mutableListOf<MessageModels.Operation>()
    
    // ─── Outbox retry ────────────────────────────────────────────────────────
    // Tracks UIDs currently being sent; excluded from the retry scan so a slow
    // send is not duplicated by the 5-minute periodic checkOutbox tick.
    internal val mActiveSendUids: ConcurrentHashMap.KeySetView<Long, Boolean> =
        ConcurrentHashMap.newKeySet()
    // Lets only one checkOutbox pass run at a time.
    private val mOutboxLock = Mutex()
    
    /**
     * Builds both sessions at once when credentials exist. Also registers a listener for the
     * authentication dialog that sends the user back to login.
     */
    init {
        createIMAPSession()
        createSMTPSession()
        
        // Only the positive button acts. It marks login as needed with a new password, starts
        // MainActivity in a new task and closes the current task's activities. Then it allows the
        // dialog to show again.
        DialogFragmentReceiver.registerDialogListener(ACTION_FOR_AUTH_DIALOG_LISTENER) { intent ->
            if (intent.getIntExtra("ButtonPressed", 0) == DialogInterface.BUTTON_POSITIVE) {
                PrefsManager.setShouldShowLoginLayout(true)
                PrefsManager.setIsNewPasswordNeeded(true)
                val activity = MyEarthLink.getCurrentActivity()
                val loginIntent = Intent(activity, MainActivity::class.java)
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                MyEarthLink.getAppContext().startActivity(loginIntent)
                activity?.finishAffinity()
                isAuthDialogShown = false
            }
        }
    }
    
    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this executor
     * must be declared before the init block that schedules it.
     */
    private val mOutboxExecutor = Executors.newScheduledThreadPool(3) as ScheduledThreadPoolExecutor
    
    init {
        // The first run is immediate and later runs come every five minutes. Each run only
        // launches a coroutine in mOperationScope; checkOutbox needs mOperationScope and
        // mOutboxLock, both declared above.
        mOutboxExecutor.scheduleAtFixedRate({
            checkOutbox()
        }, 0, 5, TimeUnit.MINUTES)
    }

    val displayName: String?
        get() = PrefsManager.getDisplayName()
    
    /**
     * Converts line breaks to HTML breaks, so 'Hi\nBob' becomes 'Hi<br/>Bob'; a null preference
     * gives an empty string.
     */
    val signature: String
        get() = PrefsManager.getMailSignature(MyEarthLink.getAppContext().getString(R.string.pref_mail_signature_default))?.replace("\n", "<br/>") ?: ""
    
    val moveToNextOnDelete: Boolean
        get() = PrefsManager.getMailDisplayNext()
    
    private var mCurrentBatchSize = MESSAGE_BATCH_SIZE_START
    
    /**
     * Cancels the IMAP session's operations, disconnects both sessions and builds new ones from
     * the current login. With no username the fields stay null, and imapSession or smtpSession
     * then throw.
     */
    fun createSessionsAgain() {
        mImapSessionManager?.apply {
            cancelAllOperations()
            disconnect()
        }
        mImapSessionManager = null

        mSmtpSessionManager?.disconnect()
        mSmtpSessionManager = null

        createIMAPSession()
        createSMTPSession()
    }
    
    /**
     * Returns without calling back when not logged in. Past that check, the callback is queued
     * before any early exit, so a refresh already in flight also reports to it.
     */
    fun refreshMessageList(
        cacheOnly: Boolean,
        isForSort: Boolean,
        callback: OperationCallback?,
        force: Boolean = false
    ) {
        if (!AILoginManager.isLoggedIn()) {
            return
        }
        
        callback?.let {
            synchronized(mRefreshCallbacks) {
                mRefreshCallbacks.add(it)
            }
        }
        
        // A missing folder record fails every queued callback, including those queued by earlier
        // calls.
        val folderRecord = FolderManager.singleton().currentFolderData
        if (folderRecord == null) {
            Log.w(TAG, "refreshMessageList: folderRecord is null for folder ${FolderManager.singleton().currentFolderPath}. Aborting refresh.")
            invokeRefreshCallbacksFailed(ELMailException("Folder not found", -1, null))
            return
        }
        
        // Switching folders cancels the old folder's loader and fetch, so their results cannot
        // land in the new list.
        if (folderRecord.mFolderName != mCurrentRefreshingFolder) {
            cancelActiveTasks()
            mCurrentRefreshingFolder = folderRecord.mFolderName
        }
        
        // Forcing drops the running jobs and the fetching flag, so a fresh cache load and fetch
        // start below.
        if (force) {
            mCachedMessageLoaderJob?.cancel()
            mCachedMessageLoaderJob = null
            mServerFetchJob?.cancel()
            mServerFetchJob = null
            mIsFetchingMessages = false
        }
        
        // While the cache loader still runs, only a server fetch is added, and startFetchMessages
        // returns at once if one is already active. The queued callback fires when one of the
        // running loads reports.
        if (mCachedMessageLoaderJob != null && !mCachedMessageLoaderJob!!.isCompleted) {
            if (!cacheOnly && !folderRecord.isOutbox) {
                startFetchMessages(folderRecord.mFolderName, force)
            }
            return
        }
        
        // The cache load runs first so stored rows show before the network answers.
        mCachedMessageLoaderJob = mManagerScope.launch {
            try {
                val cacheLoaded = loadMessageListFromCache(folderRecord.mFolderName)
                // Callbacks fire early when cached rows are already on screen and no fetch runs.
                // The set is emptied then, so the later server fetch reports to no callback from
                // this call.
                if (cacheLoaded && !force && !mIsFetchingMessages && (mMessageListAdapter?.count ?: 0) > 0) {
                    invokeRefreshCallbacksSuccess()
                }
                
                // Outbox rows exist only locally, so the outbox is never fetched from the server
                // here; cache-only calls also stop at this point.
                if (cacheOnly || folderRecord.isOutbox) {
                    if (!mIsFetchingMessages) {
                        invokeRefreshCallbacksSuccess()
                    }
                    return@launch
                }
                
                startFetchMessages(folderRecord.mFolderName, force)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                invokeRefreshCallbacksFailed(MessageModels.MailException(e.message ?: "Unknown error", -1))
            }
        }
    }
    
    /**
     * Reads up to MESSAGES_PER_LOAD rows from offset 0 and replaces mCachedUids and mUidList with
     * them. The rows go to the adapter on the main thread. Returns false for an unknown folder,
     * leaving the adapter untouched, and also when the cache has no rows.
     */
    private suspend fun loadMessageListFromCache(folderName: String): Boolean = withContext(Dispatchers.IO) {
        val folderRecord = FolderManager.singleton().getFolderData(folderName) ?: return@withContext false
        val cachedItems = mutableListOf<MessageListItemData>()
        CacheManager.singleton().messageLoadListDataFromDB(cachedItems, folderRecord, 0, MESSAGES_PER_LOAD)
        synchronized(mLock) {
            mCachedUids.clear()
            cachedItems.mapTo(mCachedUids) { Pair.create(it.mMessage.mUid, it.mMessage.mFlags) }
            // A separate copy, so later removals from one list do not change the other.
            mUidList = ArrayList(mCachedUids)
        }
        withContext(Dispatchers.Main) {
            // Copied into a list of the base item type that the adapter takes.
            mMessageListAdapter?.setItems(ArrayList<com.belrivik.myearthlink.presentation.mail.models.MessageListItemData>(cachedItems))
        }
        cachedItems.isNotEmpty()
    }
    
    /**
     * Rows are appended on the main dispatcher because fetchMessages calls this from inside its IO
     * block; an empty batch changes nothing.
     */
    fun appendSyncedBatchToCurrentList(messages: List<Message>) {
        if (messages.isEmpty()) return
        val newItemsData = messages.map { MessageListItemData(it) }
        mManagerScope.launch {
            mMessageListAdapter?.appendItems(newItemsData)
        }
    }
    
    /**
     * Starts the server side of a refresh and returns its job. It returns null when a fetch
     * already runs or the folder is the outbox. A forced call cancels the old fetch first, so a
     * running fetch cannot make it return null.
     */
    internal fun startFetchMessages(folderName: String, force: Boolean = false): Job? {
        if (force) {
            mServerFetchJob?.cancel()
            mServerFetchJob = null
            mIsFetchingMessages = false
            mCurrentBatchStart = 0
        }
        if (mIsFetchingMessages) return null
        if (folderName.equals(FolderManager.FolderRecord.sOutbox.mFolderName, ignoreCase = true)) return null
        
        mIsFetchingMessages = true
        // An empty adapter means no cached rows are shown, so the skeleton covers the list until
        // rows arrive.
        isLoadingFirstPage = (mMessageListAdapter?.items?.size ?: 0) == 0
        if (isLoadingFirstPage) {
            setForegroundLoadingSkeleton(true)
        }


        val startTime = System.currentTimeMillis()

        // Declared before launch so the finally block can compare its own job with
        // mServerFetchJob.
        var fetchJob: Job? = null
        fetchJob = mManagerScope.launch(Dispatchers.IO) {
            try {
                // Turns the callback API into a suspend call. The result lambda resumes with the
                // UID list and a failure resumes with the exception, so succeeded is left empty.
                val serverUids = suspendCancellableCoroutine<List<ImapSessionManager.UidFlagInfo>> { cont ->
                    imapSession().fetchMessageUIDs(
                        FolderManager.singleton().getRealFolderPath(folderName),
                        object : OperationCallback {
                            override fun succeeded() {}
                            override fun failed(e: ELMailException) {
                                cont.resumeWithException(e)
                            }
                        },
                        { result -> cont.resume(result.uids) }
                    )
                }
                // mServerUIDsFolder records which folder this list belongs to.
                // removeMessagesFromDisplay trusts mServerUIDs for counts only when it matches the
                // open folder.
                synchronized(mLock) {
                    mServerUIDs.clear()
                    serverUids.mapTo(mServerUIDs) { Pair.create(it.uid, it.flags) }
                    mServerUIDsFolder = folderName
                }
                Log.d(TAG, "Fetched ${serverUids.size} UIDs for $folderName in ${System.currentTimeMillis() - startTime} ms")
                syncWithServerList(folderName)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The callbacks receive the original ELMailException when there is one, otherwise
                // one built from the message.
                isLoadingFirstPage = false
                mIsFetchingMessages = false
                invokeRefreshCallbacksFailed(e as? ELMailException ?: ELMailException(e.message ?: "Fetch failed"))
            } finally {
                // Only the job still stored in mServerFetchJob, or a job cancelled with no
                // replacement, hides the skeleton. A fetch
                // replaced by a forced refresh must not hide the skeleton that its replacement is
                // showing. The check runs on the manager's scope, where the replacement is set.
                mManagerScope.launch {
                    if (mServerFetchJob === fetchJob || mServerFetchJob == null) setForegroundLoadingSkeleton(false)
                }
            }
        }
        mServerFetchJob = fetchJob
        return fetchJob
    }

    /**
     * Compares the server list with the cache and the adapter. It drops rows the server no longer
     * has, copies changed flags and recounts the folder. It then shows the sorted list and hands
     * missing UIDs to fetchMessages. A missing folder record ends the fetch as a success.
     */
    internal suspend fun syncWithServerList(folderName: String) {
        val folderRecord = FolderManager.singleton().getFolderData(folderName)
        if (folderRecord == null) {
            isLoadingFirstPage = false
            mIsFetchingMessages = false
            invokeRefreshCallbacksSuccess()
            return
        }

        val serverUids = mutableSetOf<Long>()
        val serverFlagsMap = mutableMapOf<Long, Int>()
        val serverUidsToDelete = mutableListOf<Long>()
        
        synchronized(mLock) {
            val dest = folderRecord.mFolderName.lowercase()

            val movingUids = mMovingUids[dest]

            // UIDs still being moved out of this folder are left out, so they are neither counted
            // nor fetched again. Example: server UIDs 10, 11 and 12, with 11 moving, give a set of
            // 10 and 12.
            for (pair in mServerUIDs) {
                if (movingUids != null && movingUids.contains(pair.first)) {
                    continue
                }
                serverUids.add(pair.first)
                serverFlagsMap[pair.first] = pair.second
            }
            // Cached UIDs absent from that set are deleted. Example: a cache of 10 and 13 against
            // a server set of 10 and 12 removes 13.
            for (cachedEntry in mCachedUids) {
                if (!serverUids.contains(cachedEntry.first)) {
                    serverUidsToDelete.add(cachedEntry.first)
                }
            }
        }
        
        // Example: two server messages with flags 1 and 0 give a count of 2 and an unseen count of
        // 1. The record is written and listeners are told only when either number changed.
        val msgCount = serverUids.size
        // Bit 1 is the seen flag
        val unseenCount = serverFlagsMap.values.count { (it and 1) == 0 }.toLong()
        val countChanged = folderRecord.mFolderMsgCount != msgCount.toLong() || folderRecord.mFolderUnseenCount != unseenCount
        folderRecord.mFolderMsgCount = msgCount.toLong()
        folderRecord.mFolderUnseenCount = unseenCount
        if (countChanged) {
            CacheManager.singleton().folderUpdateStatusRecord(folderRecord)
            FolderManager.singleton().notifyDataChanges()
        }
        
        // These UIDs leave both in-memory lists under the lock before their database rows are
        // deleted.
        if (serverUidsToDelete.isNotEmpty()) {
            synchronized(mLock) {
                mCachedUids.removeAll { serverUidsToDelete.contains(it.first) }
                mUidList.removeAll { serverUidsToDelete.contains(it.first) }
            }
            serverUidsToDelete.forEach { uid ->
                CacheManager.singleton().messageDeleteFromDB(uid, folderRecord.mId.toLong())
            }
        }
        
        // Rows already on screen, keyed by UID; this map decides both which rows stay and which
        // UIDs must be fetched.
        val itemsMap = mutableMapOf<Long, com.belrivik.myearthlink.presentation.mail.models.MessageListItemData>()
        val currentItems = mMessageListAdapter?.items ?: mutableListOf()
        for (item in currentItems) {
            itemsMap[item.message.uid] = item
        }
        
        if (serverUidsToDelete.isNotEmpty()) {
            serverUidsToDelete.forEach { itemsMap.remove(it) }
        }
        
        // Flags are compared only for cached UIDs. A cached UID whose server flags differ gets the
        // server value in the row's message, mCachedUids and mUidList. Each Pair is replaced whole
        // because it is immutable.
        val flagUpdates = mutableListOf<Pair<Long, Int>>()
        synchronized(mLock) {
            for (pair in mCachedUids) {
                val serverFlag = serverFlagsMap[pair.first]
                if (serverFlag != null && serverFlag != pair.second) {
                    flagUpdates.add(Pair.create(pair.first, serverFlag))
                }
            }
            
            for (update in flagUpdates) {
                val itemData = itemsMap[update.first]
                if (itemData != null && itemData.message != null) {
                    itemData.message.setFlags(update.second)
                }
                
                val cachedIdx = mCachedUids.indexOfFirst { it.first == update.first }
                if (cachedIdx != -1) mCachedUids[cachedIdx] = update
                
                val uidListIdx = mUidList.indexOfFirst { it.first == update.first }
                if (uidListIdx != -1) mUidList[uidListIdx] = update
            }
        }
        
        // The changed flags are written to the database outside the lock.
        if (flagUpdates.isNotEmpty()) {
            CacheManager.singleton().messageUpdateFlags(flagUpdates, folderRecord)
        }
        
        // Server UIDs with no row on screen are fetched, even if the database already holds them.
        val uidsToFetch = mutableListOf<Long>()
        for (uid in serverUids) {
            if (!itemsMap.containsKey(uid)) {
                uidsToFetch.add(uid)
            }
        }
        
        synchronized(mLock) {
            mNewUIDs.clear()
            for (uid in uidsToFetch) {
                mNewUIDs.add(Pair.create(uid, serverFlagsMap[uid] ?: 0))
            }
        }
        
        // Sorted with the list comparator because the map's values carry no order.
        val finalItems = ArrayList(itemsMap.values)
        finalItems.sortWith(MessageModels.MessageListSortComparator())
        
        // The adapter is set on the main thread. fetchMessages also starts from here and switches
        // to IO itself. With nothing to fetch, the refresh ends here as a success.
        withContext(Dispatchers.Main) {
            mMessageListAdapter?.setItems(ArrayList(finalItems))
            if (finalItems.isNotEmpty()) {
                isLoadingFirstPage = false
            }
            if (uidsToFetch.isNotEmpty()) {
                fetchMessages(folderName)
            } else {
                isLoadingFirstPage = false
                mIsFetchingMessages = false
                invokeRefreshCallbacksSuccess()
            }
        }
    }

    /**
     * Downloads the UIDs left in mNewUIDs, stores each batch in the cache, appends it to the list
     * and then reports the refresh result. An empty list reports success at once.
     */
    private suspend fun fetchMessages(folderName: String) {
        val uids = synchronized(mLock) { mNewUIDs.map { it.first } }
        if (uids.isEmpty()) {
            isLoadingFirstPage = false
            mIsFetchingMessages = false
            invokeRefreshCallbacksSuccess()
            return
        }
        
        mIsFetchingMessages = true
        try {
            // For each batch handed to the lambda, the messages get the folder's id, are saved and
            // are appended. The first batch also ends first-page loading.
            withContext(Dispatchers.IO) {
                imapSession().streamMessagesByUID(
                    FolderManager.singleton().getRealFolderPath(folderName),
                    uids.toLongArray(),
                    MESSAGE_BATCH_SIZE_START,
                    MESSAGE_BATCH_SIZE_SUBSEQUENT
                ) { batch ->
                    val folderRecord = FolderManager.singleton().getFolderData(folderName)
                    val messages = batch.map { fetched ->
                        Message(fetched, folderName).also { it.mFolderId = folderRecord?.mId }
                    }
                    CacheManager.singleton().messageAddToDbList(messages, folderName)
                    appendSyncedBatchToCurrentList(messages)
                    if (isLoadingFirstPage) {
                        isLoadingFirstPage = false
                    }
                }
            }
            isLoadingFirstPage = false
            mIsFetchingMessages = false
            invokeRefreshCallbacksSuccess()
        } catch (e: CancellationException) {
            mIsFetchingMessages = false
            throw e
        } catch (e: Exception) {
            Log.e(TAG, "Batch fetch failed", e)
            isLoadingFirstPage = false
            mIsFetchingMessages = false
            invokeRefreshCallbacksFailed(ELMailException(e.message ?: "Fetch failed"))
        }
    }
    
    /**
     * Creates the adapter on first use and reapplies the stored skeleton state, so a list created
     * during a load still shows the skeleton.
     */
    fun getMessageListAdapter(context: Context? = null): MessageListAdapter? {
        if (mMessageListAdapter == null) {
            mMessageListAdapter = MessageListAdapter(mutableListOf())
        }
        mMessageListAdapter?.showSkeletonLoader(mPendingSkeleton)
        return mMessageListAdapter
    }
    
    fun getMessageSearchListAdapter(context: Context? = null): MessageSearchListAdapter? {
        if (mMessageSearchListAdapter == null) {
            mMessageSearchListAdapter = MessageSearchListAdapter(mutableListOf())
        }
        return mMessageSearchListAdapter
    }
    
    fun getMessageListAdapter(): MessageListAdapter? = getMessageListAdapter(null)
    
    /**
     * Created on first use; reset(false) clears its filter and reset(true) discards it.
     */
    fun getFilterAdapter(): MessageListFilterAdapter? {
        if (mFilterAdapter == null) {
            mFilterAdapter = MessageListFilterAdapter()
        }
        return mFilterAdapter
    }
    
    fun getMessageListFilterAdapter(): MessageListFilterAdapter? = getFilterAdapter()
    
    /**
     * Builds the session only when none exists and a username is stored. It runs under the
     * instance lock so two threads cannot create two sessions. A null password is passed as an
     * empty string.
     */
    private fun createIMAPSession() {
        synchronized(this) {
            if (mImapSessionManager == null) {
                if (AILoginManager.getUsername() != null) {
                    val session = ImapSessionManager()
                    session.configure(EnvironmentUtils.imapHost(), 143,
                        AILoginManager.getUsername()!!, AILoginManager.getPassword() ?: "", true, IMAP_TIMEOUT, 3)
                    mImapSessionManager = session
                }
            }
        }
    }
    
    private fun createSMTPSession() {
        synchronized(this) {
            if (mSmtpSessionManager == null) {
                if (AILoginManager.getUsername() != null) {
                    val session = SmtpSessionManager()
                    // The fifth configure argument is true only outside the QA and development
                    // environments.
                    val isProd = !EnvironmentUtils.isQaEnv() && !EnvironmentUtils.isDevEnv()
                    session.configure(EnvironmentUtils.smtpHost(), 587,
                        AILoginManager.getUsername()!!, AILoginManager.getPassword() ?: "", isProd, SMTP_TIMEOUT)
                    mSmtpSessionManager = session
                }
            }
        }
    }

    /**
     * Recreates the session if needed. Throws IllegalStateException when no username is stored, so
     * callers must be logged in.
     */
    fun imapSession(): ImapSessionManager {
        createIMAPSession()
        return mImapSessionManager
            ?: throw IllegalStateException("IMAP session unavailable (User potentially logged out)")
    }

    fun smtpSession(): SmtpSessionManager {
        createSMTPSession()
        return mSmtpSessionManager
            ?: throw IllegalStateException("SMTP session unavailable (User potentially logged out)")
    }
    
    /**
     * Groups the messages by folder id and handles each group on its own, so the callback receives
     * one result per group.
     */
    fun deleteMessages(messages: List<Message>, callback: OperationCallback?) {
        val messagesByFolder = messages.groupBy { it.folderId }
        messagesByFolder.forEach { (folderId, folderMessages) ->
            val folderRecord = FolderManager.singleton().getFolderData(folderId!!)
            if (folderRecord != null) {
                deleteMessages(folderMessages, folderRecord, callback)
            } else {
                callback?.failed(ELMailException("Folder not found", -1))
            }
        }
    }
    
    /**
     * Outbox messages are only local. They are removed from the list and the database, the outbox
     * check runs again, and success is reported without any server call.
     */
    fun deleteMessages(messages: List<Message>, fromFolder: FolderManager.FolderRecord?, callback: OperationCallback?) {
        if (fromFolder?.isOutbox == true) {
            removeMessagesFromDisplay(messages, fromFolder)
            messages.forEach { msg ->
                CacheManager.singleton().messageDeleteFromDB(msg.uid, fromFolder)
            }
            checkOutbox()
            callback?.succeeded()
            return
        }

        // Messages outside Trash and the spam folders are moved to Trash when a Trash record
        // exists. Messages in Trash or a spam folder, or with no Trash record or no folder, are
        // deleted on the server.
        if (fromFolder != null && !fromFolder.isTrash && !fromFolder.isSPAMFolder
                && !fromFolder.isKnowSPAMFolder && !fromFolder.isSuspectMailFolder) {
            val trashFolder = FolderManager.singleton().getFolderData("Trash")
            if (trashFolder != null) {
                moveMessages(messages, fromFolder, trashFolder, callback)
                return
            }
        }
        
        // The rows leave the list before the server answers. Database rows go only after the
        // server delete succeeds, and only when a folder record was given.
        removeMessagesFromDisplay(messages, fromFolder)
        
        val uids = messages.map { it.uid }.toLongArray()
        val folderName = fromFolder?.mFolderName ?: ""
        
        mManagerScope.launch(Dispatchers.IO) {
            imapSession().deleteMessages(
                FolderManager.singleton().getRealFolderPath(folderName),
                uids,
                object : OperationCallback {
                    override fun succeeded() {
                        if (fromFolder != null) {
                            uids.forEach { CacheManager.singleton().messageDeleteFromDB(it, fromFolder) }
                        }
                        callback?.succeeded()
                    }

                    override fun failed(e: ELMailException) {
                        callback?.failed(e)
                    }
                }
            )
        }
    }
    
    /**
     * Removes the messages from the three UID lists, adjusts the source folder's message count and
     * filters the adapter rows on the main dispatcher. Unseen counts are not touched here.
     */
    private fun removeMessagesFromDisplay(messages: List<Message>, fromFolder: FolderManager.FolderRecord?) {
        // The in-memory UID lists and the adapter rows are both matched on uid.
        val uidSet = messages.map { it.uid }.toSet()
        
        synchronized(mLock) {
            mServerUIDs.removeAll { uidSet.contains(it.first) }
            mCachedUids.removeAll { uidSet.contains(it.first) }
            mUidList.removeAll { uidSet.contains(it.first) }
        }
        
        if (fromFolder != null) {
            val currentFolder = FolderManager.singleton().currentFolderData
            // For the open folder, when mServerUIDs holds its UIDs, the count is recomputed from
            // mServerUIDs after removal. Otherwise the count is decremented instead, with a floor
            // of 0: a count of 3 minus 5 messages gives 0.
            if (fromFolder.mFolderName.equals(currentFolder?.mFolderName, ignoreCase = true)
                    && fromFolder.mFolderName.equals(mServerUIDsFolder, ignoreCase = true)) {
                fromFolder.mFolderMsgCount = mServerUIDs.size.toLong()
            } else {
                fromFolder.mFolderMsgCount = maxOf(0L, fromFolder.mFolderMsgCount - messages.size)
            }
        }
        
        FolderManager.singleton().notifyDataChanges()
        
        // The filtered copy replaces the adapter items, so all removed rows vanish in one update.
        mManagerScope.launch(Dispatchers.Main) {
            val removedUids = messages.map { it.uid }.toSet()
            mMessageListAdapter?.let { adapter ->
                adapter.setItems(ArrayList(adapter.items.filterNot { item -> removedUids.contains(item.message.uid) }))
            }
        }
    }
    
    /**
     * Flags change in memory and on screen at once; the server call and the database write follow
     * in updateFlagData. Example: flags 2 with flag 1 set become 3.
     */
    fun setMessagesFlag(messages: List<Message>, flag: Int, callback: OperationCallback?) {
        val messagesByFolder = messages.groupBy { it.folderId }
        messagesByFolder.forEach { (folderId, folderMessages) ->
            setMessagesFlag(folderMessages, flag, FolderManager.singleton().getFolderData(folderId!!), callback)
        }
    }
    
    private fun setMessagesFlag(messages: List<Message>, flag: Int, folder: FolderManager.FolderRecord?, callback: OperationCallback?) {
        for (msg in messages) {
            msg.setFlags(msg.flags or flag)
        }
        mMessageListAdapter?.notifyDataSetChanged()
        mMessageSearchListAdapter?.notifyDataSetChanged()
        updateFlagData(messages, flag, 0, folder, callback)
    }
    
    /**
     * Example: flags 3 with flag 1 cleared become 2.
     */
    fun clearMessagesFlag(messages: List<Message>, flag: Int, callback: OperationCallback?) {
        val messagesByFolder = messages.groupBy { it.folderId }
        messagesByFolder.forEach { (folderId, folderMessages) ->
            clearMessagesFlag(folderMessages, flag, FolderManager.singleton().getFolderData(folderId!!), callback)
        }
    }
    
    private fun clearMessagesFlag(messages: List<Message>, flag: Int, folder: FolderManager.FolderRecord?, callback: OperationCallback?) {
        for (msg in messages) {
            msg.setFlags(msg.flags and flag.inv())
        }
        mMessageListAdapter?.notifyDataSetChanged()
        mMessageSearchListAdapter?.notifyDataSetChanged()
        updateFlagData(messages, flag, 1, folder, callback)
    }
    
    /**
     * op is 0 to set and 1 to clear, and is passed through to storeFlags. The flags are captured
     * after the local change, so on success the database and UID lists get the new values. A null
     * folder fails without a server call.
     */
    private fun updateFlagData(messages: List<Message>, flag: Int, op: Int, folder: FolderManager.FolderRecord?, callback: OperationCallback?) {
        if (folder == null) {
            callback?.failed(ELMailException("Folder is null", ELMailException.ERROR_INTERNAL))
            return
        }
        
        val uids = messages.map { it.uid }.toLongArray()
        val currentFlagsList = messages.map { Pair.create(it.uid, it.flags) }
        
        mManagerScope.launch(Dispatchers.IO) {
            imapSession().storeFlags(
                FolderManager.singleton().getRealFolderPath(folder.mFolderName),
                uids,
                flag,
                op,
                object : OperationCallback {
                    override fun succeeded() {
                        CacheManager.singleton().messageUpdateFlags(currentFlagsList, folder)
                        updateInMemoryUids(currentFlagsList)
                        callback?.succeeded()
                    }

                    override fun failed(e: ELMailException) {
                        callback?.failed(e)
                    }
                }
            )
        }
    }
    
    /**
     * Applies new flags to all three UID lists under the lock; a UID present in several lists is
     * updated in each.
     */
    internal fun updateInMemoryUids(updatedMessages: List<Pair<Long, Int>>) {
        synchronized(mLock) {
            val updateMap = mutableMapOf<Long, Int>()
            for (msg in updatedMessages) updateMap[msg.first] = msg.second
            
            updateInMemoryUidsList(updateMap, mUidList)
            updateInMemoryUidsList(updateMap, mCachedUids)
            updateInMemoryUidsList(updateMap, mServerUIDs)
        }
    }
    
    /**
     * Replaces matching entries in place and keeps list order; UIDs not in the map are left alone.
     * Example: a map of 7 to 1 turns entry (7, 0) into (7, 1).
     */
    private fun updateInMemoryUidsList(updateMap: Map<Long, Int>, uidList: MutableList<Pair<Long, Int>>) {
        val size = uidList.size
        for (i in 0 until size) {
            val msg = uidList[i]
            val flags = updateMap[msg.first]
            if (flags != null) {
                uidList[i] = Pair.create(msg.first, flags)
            }
        }
    }
    
    /**
     * The target resolves to the stored record with the same name when one exists, so count
     * changes land on the shared record. Source groups whose folder cannot be found are skipped
     * and get no callback.
     */
    fun moveMessages(messages: List<Message>, toFolder: FolderManager.FolderRecord?, callback: OperationCallback?) {
        if (toFolder == null) {
            callback?.failed(MessageModels.MailException("Target folder is null", ELMailException.ERROR_INTERNAL))
            return
        }
        val targetFolder = FolderManager.singleton().getFolderData(toFolder.mFolderName) ?: toFolder
        
        val messagesByFolder = messages.groupBy { it.folderId }
        messagesByFolder.forEach { (folderId, folderMessages) ->
            val fromFolder = FolderManager.singleton().getFolderData(folderId!!)
            if (fromFolder != null) {
                moveMessages(folderMessages, fromFolder, targetFolder, callback)
            }
        }
    }
    
    /**
     * Counts change before the server call. Example: moving three messages, one of them unread,
     * adds 3 to the target's count and 1 to its unseen count, and takes 1 from the source's unseen
     * count. The source's message count drops in removeMessagesFromDisplay.
     */
    private fun moveMessages(messages: List<Message>, fromFolder: FolderManager.FolderRecord, toFolder: FolderManager.FolderRecord, callback: OperationCallback?) {
        val uids = messages.map { it.uid }.toLongArray()
        
        val totalCount = messages.size
        // Bit 1 is the seen flag
        val unreadCount = messages.count { (it.mFlags and 1) == 0 }
        
        removeMessagesFromDisplay(messages, fromFolder)
        
        toFolder.mFolderMsgCount = maxOf(0L, toFolder.mFolderMsgCount + totalCount)
        toFolder.mFolderUnseenCount = maxOf(0L, toFolder.mFolderUnseenCount + unreadCount)
        fromFolder.mFolderUnseenCount = maxOf(0L, fromFolder.mFolderUnseenCount - unreadCount)
        FolderManager.singleton().notifyDataChanges()
        
        mOperationScope.launch {
            // UIDs stay on the server in the source folder until the move completes; sync skips them meanwhile
            val movingKey = fromFolder.mFolderName.lowercase()
            // The lower-case source name matches the key syncWithServerList looks up for the
            // folder it syncs.
            synchronized(mLock) {
                mMovingUids.getOrPut(movingKey) { mutableSetOf() }.addAll(uids.toList())
            }
            isMoving = true
            imapSession().moveMessages(
                FolderManager.singleton().getRealFolderPath(fromFolder.mFolderName),
                uids,
                FolderManager.singleton().getRealFolderPath(toFolder.mFolderName),
                object : OperationCallback {
                    // On success the source rows leave the database. On either outcome the UIDs
                    // leave the moving set, so later syncs see them again.
                    override fun succeeded() {
                        synchronized(mLock) { mMovingUids[movingKey]?.removeAll(uids.toSet()) }
                        isMoving = false
                        messages.forEach { CacheManager.singleton().messageDeleteFromDB(it.uid, fromFolder) }
                        callback?.succeeded()
                    }

                    override fun failed(e: ELMailException) {
                        synchronized(mLock) { mMovingUids[movingKey]?.removeAll(uids.toSet()) }
                        isMoving = false
                        callback?.failed(e)
                    }
                }
            )
        }
    }
    
    /**
     * Sends a not-spam report that names the messages by UID for the logged-in user, then
     * refreshes the open folder. The caller's callback is handed to that refresh, so it fires when
     * the refresh finishes.
     */
    fun notSpamMessages(messages: List<Message>, callback: OperationCallback?) {
        val report = ReportNotSpam()
        report.report = true
        report.isuuid = false
        report.isUid = true
        report.messages = messages.map { it.uid.toString() }
        report.from = AILoginManager.getUsername()
        
        MailSyncManager.getInstance().reportNotSpam(report, object : OperationCallback {
            override fun succeeded() {
                refreshMessageList(false, false, callback, false)
            }
            
            override fun failed(e: ELMailException) {
                callback?.failed(e)
            }
        })
    }
    
    fun spamMessages(messages: List<Message>, newFolderRecord: FolderManager.FolderRecord, callback: OperationCallback?) {
        // The report is filled only for known-spam or suspect targets; the list is refreshed once
        // the server has answered it.
        val report = ReportSpam()
        if (newFolderRecord.isKnowSPAMFolder || newFolderRecord.isSuspectMailFolder) {
            report.report = true
            report.isuuid = false
            report.isUid = true
            report.messages = messages.map { it.uid.toString() }
            report.from = AILoginManager.getUsername()
        }
        // The report is sent for every target, filled or not, with INBOX as the folder argument.
        // On success the caller's callback waits for the refresh.
        MailSyncManager.getInstance().reportSpam(report, "INBOX", object : OperationCallback {
            override fun succeeded() {
                refreshMessageList(false, false, callback, false)
            }
            
            override fun failed(e: ELMailException) {
                callback?.failed(e)
            }
        })
    }
    
    fun getMailQuota(callback: MailOperationCallback) {
        MailSyncManager.getInstance().checkMailQuota(callback)
    }
    
    fun getMailPrefs(callback: MailOperationCallback) {
        MailSyncManager.getInstance().checkMailPreferences(callback)
    }
    
    /**
     * An empty query clears the search adapter and returns without calling the callback. Any other
     * query runs on IO in a new job that replaces the old one.
     */
    fun searchMessages(searchString: String, searchType: Int, callback: CacheManager.SearchCallback) {
        mSearchJob?.cancel()
        
        if (searchString.isEmpty()) {
            mMessageSearchListAdapter?.apply {
                setSearchString(null)
                setSearchType(0)
                clearMessages()
            }
            return
        }
        
        mSearchJob = mManagerScope.launch(Dispatchers.IO) {
            searchMessagesImpl(searchType, searchString, callback)
        }
    }
    
    /**
     * Runs a forced refresh that cancels the loads in progress; nothing happens when no folder is
     * open.
     */
    fun forceRefreshCurrentFolder(callback: OperationCallback? = null) {
        if (FolderManager.singleton().currentFolderPath.isNotEmpty()) {
            refreshMessageList(false, false, callback, true)
        }
    }
    
    /**
     * The cache is cleared on IO before the refresh, so the refresh does not see old rows; the
     * refresh then fetches the folder from the server again.
     */
    fun refreshMailDataFromScratch(callback: OperationCallback?) {
        mManagerScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    CacheManager.singleton().clearDbForMail()
                }
                refreshMessageList(false, true, callback, false)
            } catch (e: Exception) {
                callback?.failed(ELMailException("Failed to refresh from scratch", -1, e))
            }
        }
    }
    
    /**
     * Cancels every job in mManagerScope and replaces the scope. Then it clears fetch state, the
     * UID lists, the open message, queued callbacks and list contents. With resetAll it also stops
     * operation jobs, closes both sessions and drops the adapters, so the next use starts from
     * nothing.
     */
    fun reset(resetAll: Boolean) {
        synchronized(mLock) {
            mManagerScope.cancel()
            mManagerScope = CoroutineScope(Dispatchers.Main + Job())
            mBodyFetchRunning = false
            cancelActiveTasks()
            
            if (resetAll) {
                mOperationScope.cancel()
                mOperationScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
                mImapSessionManager?.disconnect()
                mImapSessionManager = null
                mSmtpSessionManager?.disconnect()
                mSmtpSessionManager = null
            }
            
            mIsFetchingMessages = false
            mIsBackgroundSyncing = false
            mBodyFetchRunning = false
            isMoving = false
            mForegroundLoading = false
            mBackgroundLoadingFolder = null
            mPendingSkeleton = false
            
            mCurrentMessage?.dispose()
            mCurrentMessage = null
            mCurrentMessageIndex = -1
            
            // Queued refresh callbacks are dropped without being called.
            mRefreshCallbacks.clear()
            mUidList.clear()
            mServerUIDs.clear()
            mServerUIDsFolder = null
            mCachedUids.clear()
            mNewUIDs.clear()
            mMovingUids.clear()
            
            mMessageListAdapter?.apply {
                clearMessages()
                clearCheckedMessages()
                notifyDataSetChanged()
            }
            
            mFilterAdapter?.resetFilter()
            
            if (resetAll) {
                mMessageListAdapter = null
                mFilterAdapter = null
                mMessageSearchListAdapter = null
                mCurrentRefreshingFolder = ""
            }
        }
    }
    
    /**
     * MESSAGE_BATCH_SIZE_START and MESSAGE_BATCH_SIZE_SUBSEQUENT are passed to
     * streamMessagesByUID, and MESSAGES_PER_LOAD bounds the cache read.
     */
    companion object {
        private const val TAG = "MessageManager"
        private const val IMAP_TIMEOUT = 15
        private const val SMTP_TIMEOUT = 15
        private const val MESSAGE_BATCH_SIZE_START = 25
        private const val MESSAGE_BATCH_SIZE_SUBSEQUENT = 100
        private const val MESSAGES_PER_LOAD = 500L
        private const val ACTION_FOR_AUTH_DIALOG_LISTENER = "dialogListenerForAuthListener"
        private var MESSAGE_BATCH_SIZE = 100
        
        @Volatile
        private var sInstance: MessageManager? = null
        
        @JvmStatic
        fun singleton(): MessageManager {
            // Double-checked creation: the volatile read skips the lock once the instance exists.
            return sInstance ?: synchronized(this) {
                sInstance ?: MessageManager().also { sInstance = it }
            }
        }
        
        /**
         * Replaces the shared instance, so later singleton calls return the given manager.
         */
        @JvmStatic
        fun setInstance(manager: MessageManager) {
            sInstance = manager
        }
        
        /**
         * Returns true whenever it returns; the check's result arrives through the callback. It
         * throws when no username is stored, because imapSession does.
         */
        @JvmStatic
        fun checkCredentials(callback: OperationCallback): Boolean {
            singleton().imapSession().checkCredentials(callback)
            return true
        }
    }
    

    /**
     * Stops the cache loader and the server fetch and clears the fetch flag. Setting
     * mBodyFetchRunning to false makes fetchBodiesForCaching stop before its next part.
     */
    fun cancelActiveTasks() {
        mCachedMessageLoaderJob?.cancel()
        mCachedMessageLoaderJob = null
        mServerFetchJob?.cancel()
        mServerFetchJob = null
        mIsFetchingMessages = false
        mCurrentBatchStart = 0
        mCurrentBatchEnd = 0
        synchronized(mLock) { mBodyFetchRunning = false }
    }
    
    /**
     * Runs the folder manager's unread notification update off the main thread.
     */
    fun updateInboxUnreadCountNotification() {
        mManagerScope.launch(Dispatchers.IO) {
            FolderManager.singleton().updateUnreadCountNotification()
        }
    }
    
    /**
     * Returns at once when the part's data is already loaded. Otherwise it fetches the part,
     * stores the data in the part and the cache, then reports success. An authentication failure
     * opens the login dialog instead of calling the callback.
     */
    fun downloadAttachment(attachmentInfo: Message.ELMailPartInfo, callback: OperationCallback) {
        if (attachmentInfo.mData != null) {
            callback.succeeded()
            return
        }
        
        val folderRecord = FolderManager.singleton().getFolderData(attachmentInfo.mFolderId)
        if (folderRecord != null) {
            imapSession().fetchMessagePartByUID(
                FolderManager.singleton().getRealFolderPath(folderRecord.mFolderName),
                attachmentInfo.mUid,
                attachmentInfo.mPartId,
                object : OperationCallback {
                    override fun succeeded() {}
                    override fun failed(e: ELMailException) {
                        // 5 is the authentication error code
                        if (e.errorCode() == ELMailException.ERROR_AUTH) {
                            showAuthErrorDialog()
                        } else {
                            callback.failed(e)
                        }
                    }
                },
                { data ->
                    attachmentInfo.mData = data
                    CacheManager.singleton().messageAddOrUpdateAttachmentsSync(listOf(attachmentInfo))
                    callback.succeeded()
                }
            )
        } else {
            callback.failed(ELMailException("Folder not found", -1))
        }
    }
    
    /**
     * Builds the message data on IO, then sends it with a copy to Sent. The Saved-flag update uses
     * pendingMessage's own UID and flags.
     */
    fun sendMessageNow(pendingMessage: Message, pendingUid: Int, callback: OperationCallback) {
        mManagerScope.launch(Dispatchers.IO) {
            sendAndAppendMessage(
                pendingMessage,
                Pair.create(pendingMessage.mUid, pendingMessage.mFlags),
                pendingMessage.getRFC822Data(true),
                callback
            )
        }
    }

    /**
     * Stores the message in the outbox table first, so the send pass reads it back from the
     * database.
     */
    fun queueMessageInOutbox(message: Message, uid: Int) {
        mOperationScope.launch(Dispatchers.IO) {
            CacheManager.singleton().messageAddToDbList(listOf(message), FolderManager.FolderRecord.sOutbox.mFolderName)
            checkOutbox()
        }
    }
    
    /**
     * Loads up to 1000 outbox rows and updates the outbox display on the main thread. When the
     * network is available, it then sends the rows one by one.
     */
    internal fun checkOutbox() {
        mOperationScope.launch(Dispatchers.IO) {
            // tryLock does not wait, so a pass that finds another one running just ends. It
            // returns before the try, so it never unlocks a lock it does not hold.
            if (!mOutboxLock.tryLock()) {
                return@launch
            }
            try {
                val preparedMessages = mutableListOf<MessageListItemData>()
                CacheManager.singleton().messageLoadListDataFromDB(preparedMessages, FolderManager.FolderRecord.sOutbox, 0, 1000)

                // Runs before the empty and network checks, so the outbox display updates even
                // when nothing is sent.
                withContext(Dispatchers.Main) { applyOutboxCount(preparedMessages) }

                if (preparedMessages.isEmpty()) return@launch
                if (!NetworkUtils.isNetworkAvailable(null, false, false)) return@launch

                for (itemData in preparedMessages) {
                    sendOutboxItem(itemData)
                }
            } finally {
                mOutboxLock.unlock()
            }
        }
    }

    /**
     * Sends one outbox row unless it is marked send-failed or another pass is already sending it.
     * The finally block releases the entry in mActiveSendUids on every path.
     */
    private suspend fun sendOutboxItem(itemData: MessageListItemData) {
        val message = itemData.mMessage
        val uid = message.mUid
        // 0x80000: send failed, 0x20000: sending, 0x10000: saved
        if ((message.mFlags and MailFlag.MessageFlagSendFailed) != 0) return
        if (!mActiveSendUids.add(uid)) return
        try {
            // The row is marked as sending in the database before any other check.
            CacheManager.singleton().messageUpdateFlags(
                listOf(Pair.create(uid, message.mFlags or MailFlag.MessageFlagSending)),
                FolderManager.FolderRecord.sOutbox
            )
            val dataSet = message.getRFC822Data(true)

            // A row carrying the saved flag, which sendAndAppendMessage sets after the copy to
            // Sent succeeds, is removed without being sent again.
            if ((message.mFlags and MailFlag.MessageFlagSaved) != 0) {
                Log.i(TAG, "Message $uid already marked as Saved. Deleting from outbox.")
                CacheManager.singleton().messageDeleteFromDB(uid, FolderManager.FolderRecord.sOutbox)
                return
            }

            // 25 MB size limit
            if (dataSet != null && dataSet.size > Constants.MAX_MESSAGE_SIZE) {
                // Oversized messages are marked failed, so later passes skip them.
                Log.w(TAG, "Message $uid exceeds MAX_MESSAGE_SIZE (${dataSet.size} bytes); marking send-failed")
                CacheManager.singleton().messageUpdateFlags(
                    listOf(Pair.create(uid, message.mFlags or MailFlag.MessageFlagSendFailed)),
                    FolderManager.FolderRecord.sOutbox
                )
                return
            }

            // The data is parsed as a MIME message only to read its recipients; any parse error
            // counts as having no recipients.
            val toRecipients = try {
                dataSet?.let {
                    MimeMessage(null, ByteArrayInputStream(it)).allRecipients
                }
            } catch (e: Throwable) {
                null
            }
            val hasValidRecipients = toRecipients != null && toRecipients.isNotEmpty()

            // Missing data or no recipients also mark the row failed, with no SMTP attempt.
            if (dataSet == null || !hasValidRecipients) {
                Log.w(TAG, "Skipping send: Message $uid has no recipients or invalid data")
                CacheManager.singleton().messageUpdateFlags(
                    listOf(Pair.create(uid, message.mFlags or MailFlag.MessageFlagSendFailed)),
                    FolderManager.FolderRecord.sOutbox
                )
                return
            }

            try {
                // Waits for the send and the copy to Sent before deleting the row, so sends within
                // one pass run one at a time.
                suspendCancellableCoroutine<Unit> { cont ->
                    sendAndAppendMessage(message, Pair.create(uid, message.mFlags), dataSet, object : OperationCallback {
                        override fun succeeded() { cont.resume(Unit) }
                        override fun failed(e: ELMailException) {
                            cont.resumeWithException(e)
                        }
                    })
                }
                CacheManager.singleton().messageDeleteFromDB(uid, FolderManager.FolderRecord.sOutbox)
                withContext(Dispatchers.Main) {
                    removeMessagesFromDisplay(listOf(message), FolderManager.FolderRecord.sOutbox)
                }
            } catch (e: Exception) {
                // Only ERROR_SEND_PERMANENT marks the row failed. Other errors write back the
                // flags as loaded, without the sending mark added above, so the next pass retries
                // the row.
                val permanent = e is ELMailException && e.errorCode() == ELMailException.ERROR_SEND_PERMANENT
                Log.e(TAG, "Failed to send message $uid from outbox (permanent=$permanent)", e)

                val newFlags = if (permanent)
                    message.mFlags or MailFlag.MessageFlagSendFailed
                else
                    message.mFlags
                CacheManager.singleton().messageUpdateFlags(listOf(Pair.create(uid, newFlags)), FolderManager.FolderRecord.sOutbox)
            }
        } finally {
            mActiveSendUids.remove(uid)
        }
    }
    
    /**
     * Reads the SMTP session field directly instead of calling smtpSession, so a missing login
     * fails the callback rather than throwing.
     */
    fun sendMessage(message: ByteArray, callback: OperationCallback) {
        createSMTPSession()
        val session = mSmtpSessionManager
        if (session != null) {
            session.sendMessage(message, callback)
            return
        }
        Log.e(TAG, "sendMessage: SMTP session unavailable — cannot send")
        callback.failed(MessageModels.MailException("SMTP session unavailable", -1))
    }

    /**
     * Sends the message, then appends a copy to Sent and marks the outbox row saved. Null data
     * fails at once. Success is reported when there is no Sent folder, and also when the append
     * fails, since the message already went out; only a send failure reaches callback.failed.
     */
    internal fun sendAndAppendMessage(message: Message, currentFlagsCopy: Pair<Long, Int>, messageData: ByteArray?, callback: OperationCallback) {
        if (messageData == null) {
            callback.failed(ELMailException("Message data unavailable", -1))
            return
        }
        sendMessage(messageData, object : OperationCallback {
            override fun succeeded() {
                val sentFolder = FolderManager.singleton().getFolderData("Sent")
                if (sentFolder == null) {
                    callback.succeeded()
                    return
                }
                // The copy stored in Sent is marked as seen
                appendMessage(message, messageData, sentFolder, MailFlag.MessageFlagSeen, object : OperationCallback {
                    override fun succeeded() {
                        CacheManager.singleton().messageUpdateFlags(
                            listOf(Pair.create(currentFlagsCopy.first, currentFlagsCopy.second or MailFlag.MessageFlagSaved)),
                            FolderManager.FolderRecord.sOutbox
                        )
                        callback.succeeded()
                    }

                    override fun failed(e: ELMailException) {
                        callback.succeeded()
                    }
                })
            }

            override fun failed(e: ELMailException) {
                callback.failed(e)
            }
        })
    }

    /**
     * On success the folder's message count rises by one and listeners are notified. As in
     * sendMessage, a missing session fails the callback rather than throwing.
     */
    fun appendMessage(message: Message, messageData: ByteArray, folder: FolderManager.FolderRecord, flags: Int, callback: OperationCallback) {
        createIMAPSession()
        val session = mImapSessionManager
        if (session == null) {
            Log.e(TAG, "appendMessage: IMAP session unavailable — cannot append to ${folder.mFolderName}")
            callback.failed(MessageModels.MailException("IMAP session unavailable", -1))
            return
        }
        session.appendMessage(
            FolderManager.singleton().getRealFolderPath(folder.mFolderName),
            messageData,
            flags,
            object : OperationCallback {
                override fun succeeded() {
                    folder.mFolderMsgCount = folder.mFolderMsgCount + 1
                    FolderManager.singleton().notifyDataChanges()
                    callback.succeeded()
                }

                override fun failed(e: ELMailException) {
                    callback.failed(e)
                }
            }
        )
    }
    
    /**
     * The flag lets only one dialog show at a time. The lambda passed to the activity clears the
     * flag and posts a LogoutEvent. If no activity exists or the dialog is not shown, the flag
     * clears at once so a later error can try again.
     */
    fun showAuthErrorDialog() {
        if (isAuthDialogShown) return
        isAuthDialogShown = true
        mManagerScope.launch(Dispatchers.Main) {
            val shown = MainActivity.getsInstance()?.showAuthErrorDialog {
                isAuthDialogShown = false
                EventBus.getDefault().post(LogoutEvent())
            } ?: false
            if (!shown) isAuthDialogShown = false
        }
    }

    /**
     * Its initializer runs after both init blocks; the dialog listener registered there writes it
     * only later, when a button is pressed.
     */
    private var isAuthDialogShown = false
    
    /**
     * Restores an index saved by onDestroy into the main list, then clears the saved value; an
     * index beyond the list is ignored.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        if (PrefsManager.getSaveCurrentMessageIndex() != -1) {
            setCurrentMessageIndex(PrefsManager.getSaveCurrentMessageIndex(), false)
            PrefsManager.setSaveCurrentMessageIndex(-1)
        }
    }
    
    /**
     * Saves the open message's index, or -1 when none is open, for onStart to restore.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        PrefsManager.setSaveCurrentMessageIndex(mCurrentMessageIndex)
    }
    
    fun clearCurrentMessage() {
        mCurrentMessage?.dispose()
        mCurrentMessage = null
        mCurrentMessageIndex = -1
    }
    
    /**
     * Accepts only indexes inside the chosen adapter's size. Example: with five rows, 4 selects a
     * message and 5 returns false, leaving the current message as it was. On success the old
     * message is disposed and the row's message is taken.
     */
    fun setCurrentMessageIndex(index: Int, forSearch: Boolean): Boolean {
        val listSize = if (forSearch) mMessageSearchListAdapter?.count ?: 0 else mMessageListAdapter?.count ?: 0
        return if (index in 0 until listSize) {
            mCurrentMessageIndex = index
            mCurrentMessage?.dispose()
            mCurrentMessage = if (forSearch) {
                mMessageSearchListAdapter?.getItem(index)?.message
            } else {
                mMessageListAdapter?.getItem(index)?.message
            }
            true
        } else {
            false
        }
    }
    
    /**
     * After a removal the following message moves up into the current index, so fromRemovedMessage
     * reselects the same index. Example: at index 2 in a list now holding 4 rows, row 2 is the
     * next message. Otherwise the index advances while a row exists after it.
     */
    fun setNextMessage(fromRemovedMessage: Boolean, forSearch: Boolean): Boolean {
        val listSize = if (forSearch) mMessageSearchListAdapter?.count ?: 0 else mMessageListAdapter?.count ?: 0
        return when {
            mCurrentMessageIndex < 0 -> false
            fromRemovedMessage && mCurrentMessageIndex < listSize -> setCurrentMessageIndex(mCurrentMessageIndex, forSearch)
            mCurrentMessageIndex + 1 < listSize -> setCurrentMessageIndex(++mCurrentMessageIndex, forSearch)
            else -> false
        }
    }
    
    /**
     * The range includes listSize, so after the last row is removed, index 4 in a list of 4 rows
     * still steps back to 3.
     */
    fun setPreviousMessage(fromRemovedMessage: Boolean, forSearch: Boolean): Boolean {
        val listSize = if (forSearch) mMessageSearchListAdapter?.count ?: 0 else mMessageListAdapter?.count ?: 0
        return if (mCurrentMessageIndex in 1..listSize) {
            setCurrentMessageIndex(--mCurrentMessageIndex, forSearch)
        } else {
            false
        }
    }
    
    fun hasPreviousMessage(): Boolean = mCurrentMessageIndex > 0
    
    /**
     * True when a row follows the current one. Example: with five rows, index 3 gives true and 4
     * gives false; an empty list gives an empty range.
     */
    fun hasNextMessage(forSearch: Boolean): Boolean {
        val listSize = if (forSearch) mMessageSearchListAdapter?.count ?: 0 else mMessageListAdapter?.count ?: 0
        return mCurrentMessageIndex in 0 until listSize - 1
    }
    
    fun getCurrentMessage(): Message? = mCurrentMessage

    /**
     * A Kotlin property view of getCurrentMessage, renamed on the JVM so it does not clash with
     * that method's signature.
     */
    val currentMessage: Message?
        @JvmName("currentMessageValue") get() = getCurrentMessage()

    /**
     * Reloads the open folder's list from the cache after a background sync changed flags or
     * removed messages. The reason is only logged.
     */
    fun reloadMessagesInBackground(reason: String) {
        Log.d(TAG, "Reloading message list from cache: $reason")
        refreshMessageListAfterSync()
    }

    /**
     * Keeps the message in an mMessage field typed as Message; the cache loader and the outbox
     * code read rows through it.
     */
    class MessageListItemData(message: Message) : com.belrivik.myearthlink.presentation.mail.models.MessageListItemData(message) {
        @JvmField
        var mMessage: Message = message
    }

    /**
     * Fills the cache with message text and inline parts in the background. The flag, set under
     * the lock, lets only one run go at a time. The finally block clears it on every exit,
     * including the early return when the database is full.
     */
    internal suspend fun fetchBodiesForCaching() {
        if (!AILoginManager.isLoggedIn()) return
        synchronized(mLock) {
            if (mBodyFetchRunning) return
            mBodyFetchRunning = true
        }
        
        try {
            CacheManager.singleton().messageMakeSpaceIfNeeded()
            
            if (CacheManager.singleton().cacheDBIsFull()) return
            
            // Text parts are cached before inline parts. Each part is fetched and saved on its
            // own, so a failure is logged and skipped without stopping the rest.
            val uncachedTextParts = ArrayList<Message.ELMailPartInfo>()
            val uncachedInlineParts = ArrayList<Message.ELMailPartInfo>()
            
            CacheManager.singleton().messageGetNextPartsToCache(uncachedTextParts, uncachedInlineParts)
            
            if (uncachedTextParts.isNotEmpty() || uncachedInlineParts.isNotEmpty()) {
                for (part in uncachedTextParts) {
                    // A flag cleared by cancelActiveTasks or reset stops the loop before the next
                    // part.
                    if (!mBodyFetchRunning) {
                        Log.d(TAG, "Body fetch aborted.")
                        break
                    }
                    
                    val folderRecord = FolderManager.singleton().getFolderData(part.mFolderId)
                    if (folderRecord != null) {
                        try {
                            val data = fetchPartData(folderRecord, part)
                            part.mData = data
                            CacheManager.singleton().messageAddOrUpdateTextParts(listOf(part))
                            Log.d(TAG, "Cached text part ${part.mPartId} for UID ${part.mUid}")
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to cache text part for UID ${part.mUid}", e)
                        }
                    }
                }
                
                for (part in uncachedInlineParts) {
                    if (!mBodyFetchRunning) {
                        Log.d(TAG, "Inline body fetch aborted.")
                        break
                    }
                    
                    val folderRecord = FolderManager.singleton().getFolderData(part.mFolderId)
                    if (folderRecord != null) {
                        try {
                            val data = fetchPartData(folderRecord, part)
                            part.mData = data
                            CacheManager.singleton().messageAddOrUpdateAttachmentsSync(listOf(part))
                            Log.d(TAG, "Cached inline part ${part.mPartId} for UID ${part.mUid}")
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to cache inline part for UID ${part.mUid}", e)
                        }
                    }
                }
            } else {
                Log.d(TAG, "Body fetch complete.")
            }
        } finally {
            synchronized(mLock) {
                mBodyFetchRunning = false
            }
        }
    }

    /**
     * Suspending wrapper around fetching one part; it resumes with the data or with the failure's
     * exception.
     */
    private suspend fun fetchPartData(folderRecord: FolderManager.FolderRecord, part: Message.ELMailPartInfo): ByteArray? =
        suspendCancellableCoroutine { cont ->
            imapSession().fetchMessagePartByUID(
                FolderManager.singleton().getRealFolderPath(folderRecord.mFolderName),
                part.mUid,
                part.mPartId,
                object : OperationCallback {
                    override fun succeeded() {}
                    override fun failed(e: ELMailException) {
                        cont.resumeWithException(e)
                    }
                },
                { data -> cont.resume(data) }
            )
        }
    
    /**
     * Refreshes the given folders one after another on IO, then caches bodies; a null or empty
     * array does nothing.
     */
    @JvmOverloads
    fun backgroundOpRefreshFoldersSequentially(context: Context, specificFolders: Array<String>? = null) {
        if (specificFolders?.isNotEmpty() == true) {
            mManagerScope.launch(Dispatchers.IO) {
                for (folderName in specificFolders) {
                    backgroundOpRefreshMessagesInFolder(context, folderName)
                }
                fetchBodiesForCaching()
            }
        }
    }
    
    /**
     * Syncs one folder without touching the refresh callbacks. For the open folder, the server
     * list goes through syncWithServerList so the screen updates; for other folders only the
     * database changes. Errors are logged and never reported.
     */
    internal suspend fun backgroundOpRefreshMessagesInFolder(context: Context, folderName: String) {
        if (!AILoginManager.isLoggedIn()) return
        
        Log.d(TAG, "Starting background refresh for $folderName")
        
        try {
            val folderRecord = FolderManager.singleton().getFolderData(folderName)
            if (folderRecord == null) {
                // An unknown folder starts a fetch of the folder list and is skipped for now.
                FolderManager.singleton().startFolderFetch(context, true, null)
                return
            }

            val uids = suspendCancellableCoroutine<List<ImapSessionManager.UidFlagInfo>> { cont ->
                imapSession().fetchMessageUIDs(
                    FolderManager.singleton().getRealFolderPath(folderName),
                    object : OperationCallback {
                        override fun succeeded() {}
                        override fun failed(e: ELMailException) {
                            cont.resumeWithException(e)
                        }
                    },
                    { result -> cont.resume(result.uids) }
                )
            }.map { Pair.create(it.uid, it.flags) }
            
            // The comparison is exact and case-sensitive. The open-folder branch runs on the main
            // dispatcher because syncWithServerList updates the adapter.
            if (FolderManager.singleton().currentFolderPath == folderName) {
                withContext(Dispatchers.Main) {
                    synchronized(mLock) {
                        mServerUIDs.clear()
                        mServerUIDs.addAll(uids)
                        mServerUIDsFolder = folderName
                    }
                    syncWithServerList(folderName)
                }
                updateInboxUnreadCountNotification()
            } else {
                val folderData = FolderManager.singleton().getFolderData(folderName) ?: return

                val uidsToDelete = mutableListOf<Long>()
                // Other folders compare database UIDs with the server's. UIDs missing on the
                // server are deleted, and server UIDs missing from the database are fetched in a
                // single request and stored.
                val currentCachedUids = CacheManager.singleton().messageGetUidsForFolder(folderData)

                val serverUids = uids.map { it.first }.toSet()
                
                for (uid in currentCachedUids) {
                    if (!serverUids.contains(uid)) {
                        uidsToDelete.add(uid)
                    }
                }
                
                uidsToDelete.forEach { uid ->
                    CacheManager.singleton().messageDeleteFromDB(uid, folderData.mId.toLong())
                }
                
                val uidsToAdd = uids.filter { !currentCachedUids.contains(it.first) }

                // With nothing new, only the unread notification updates.
                if (uidsToAdd.isEmpty()) {
                    updateInboxUnreadCountNotification()
                    return
                }

                val uidsToAddLongs = uidsToAdd.map { it.first }.toLongArray()
                val newMessagesInfo = suspendCancellableCoroutine<List<ImapSessionManager.FetchedMessage>> { cont ->
                    imapSession().fetchMessagesByUID(
                        FolderManager.singleton().getRealFolderPath(folderName),
                        uidsToAddLongs,
                        object : OperationCallback {
                            override fun succeeded() {}
                            override fun failed(e: ELMailException) {
                                cont.resumeWithException(e)
                            }
                        },
                        { result -> cont.resume(result) }
                    )
                }

                val newMessages = mutableListOf<Message>()
                for (info in newMessagesInfo) {
                    val msg = Message(info, folderName)
                    msg.mFolderId = folderData.mId
                    newMessages.add(msg)
                }
                
                CacheManager.singleton().messageAddToDbList(newMessages, folderName)
                updateInboxUnreadCountNotification()
            }
            
        } catch (e: Exception) {
            Log.e(TAG, "Background sync failed for folder $folderName", e)
        }
    }
    
    /**
     * The queue is copied and emptied under its lock, so each callback fires once per
     * registration; callbacks added afterwards wait for the next result. Delivery uses a new main
     * scope, which reset does not cancel.
     */
    private fun invokeRefreshCallbacksSuccess() {
        val callbacks = synchronized(mRefreshCallbacks) {
            val callbacksCopy = ArrayList(mRefreshCallbacks)
            mRefreshCallbacks.clear()
            callbacksCopy
        }
        
        if (callbacks.isNotEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                callbacks.forEach { it.succeeded() }
            }
        }
    }
    
    /**
     * Delivers the same way as the success path, passing the same exception to each callback.
     */
    internal fun invokeRefreshCallbacksFailed(e: ELMailException) {
        val callbacks = synchronized(mRefreshCallbacks) {
            val callbacksCopy = ArrayList(mRefreshCallbacks)
            mRefreshCallbacks.clear()
            callbacksCopy
        }
        
        if (callbacks.isNotEmpty()) {
            CoroutineScope(Dispatchers.Main).launch {
                callbacks.forEach { it.failed(e) }
            }
        }
    }
    
    interface FilteringCompleteListener : com.belrivik.myearthlink.presentation.mail.models.FilteringCompleteListener
    /**
     * Both this list adapter and the search adapter below add no members to the adapters they
     * extend.
     */
    class MessageListAdapter(messageListData: MutableList<com.belrivik.myearthlink.presentation.mail.models.MessageListItemData>) : com.belrivik.myearthlink.presentation.mail.adapters.MessageListAdapter(messageListData)
    class MessageSearchListAdapter(messageListData: MutableList<com.belrivik.myearthlink.presentation.mail.models.MessageListItemData>) : com.belrivik.myearthlink.presentation.mail.adapters.MessageSearchListAdapter(messageListData)
}
