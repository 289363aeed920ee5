package com.belrivik.myearthlink.presentation.mail.managers

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.ElnkNotificationManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.mail.core.ELFolderStatus
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ImapSessionManager.FolderInfo
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.ui.DrawerListAdapter
import com.belrivik.myearthlink.ui.DrawerListItem
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.MFUDataHandler
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.SortedInsertArrayList
import com.belrivik.myearthlink.util.SortedInsertUniqueArrayList
import java.io.Serializable
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.koin.java.KoinJavaComponent

/**
 * Keeps the local folder model (dbFolders) and the drawer and edit list items in step with the
 * IMAP folder listing and the SQLite cache. Any thread may change dbFolders, but only while
 * holding its lock. Adapter items are replaced on the main thread.
 */
class FolderManager {

    /**
     * One folder. mFolderName is the full path, for example "Folder.Cars.Jetta". Depth, root,
     * short name and parent are worked out from it by initialize(). Every constructor calls
     * initialize() last, so a rule added to initialize() applies to every way a record is built.
     */
    class FolderRecord : Serializable {
        @JvmField
        var mDepth: Int = 0
        @JvmField
        var mParentFolder: FolderRecord? = null
        @JvmField
        var mId: Long = -1
        @JvmField
        var mUidValidity: Long = -1
        @JvmField
        var mUidNext: Long = -1
        @JvmField
        var mFolderName: String = ""

        /**
         * Delimiter between folder and sub-folder.
         */
        @JvmField
        var mDelimiter: String = ""
        @JvmField
        var mRootFolder: String = ""
        @JvmField
        var mShortName: String = ""
        @JvmField
        var mFolderFlags: Int = 0
        @JvmField
        var mFolderMsgCount: Long = 0
        @JvmField
        var mFolderUnseenCount: Long = 0
        @JvmField
        var mFlags: Int = 0

        /**
         * Set while a purge is being recovered from; suspicious count drops are then ignored.
         */
        @JvmField
        var mIsRecoveringFromPurge: Boolean = false

        constructor() {
            mDelimiter = getDefaultDelimiter()
            initialize()
        }

        constructor(
            inID: Long, inUidValidity: Long, inUidNext: Long, inFolderFlags: Int,
            inFolderMsgCount: Long, inFolderUnseenCount: Long, inFolderName: String, inFlags: Int,
            delim: String
        ) {
            // Initialize our delimiters with correct defaults
            mDelimiter = getDefaultDelimiter()
            mId = inID
            mUidValidity = inUidValidity
            mUidNext = inUidNext
            mFolderFlags = inFolderFlags
            mFolderMsgCount = inFolderMsgCount
            mFolderUnseenCount = inFolderUnseenCount
            mFolderName = inFolderName
            mFlags = inFlags
            mDelimiter = delim
            initialize()
        }

        constructor(folder: FolderInfo) {
            mDelimiter = getDefaultDelimiter()
            mFolderName = folder.name
            mDelimiter = folder.delimiter.toString()
            mFolderFlags = folder.flags

            // A negative server count becomes 0 here. In updateStatus a negative count instead
            // leaves the old value in place.
            mFolderMsgCount = if (folder.messageCount >= 0) folder.messageCount.toLong() else 0
            mFolderUnseenCount = if (folder.unseenCount >= 0) folder.unseenCount.toLong() else 0
            mUidValidity = folder.uidValidity
            mUidNext = folder.uidNext

            initialize()
        }

        /**
         * With a null source only the delimiter is set. initialize() is not called, so every
         * derived field keeps its default.
         */
        constructor(folder: FolderRecord?) {
            mDelimiter = getDefaultDelimiter()

            folder?.let {
                mId = it.mId
                mUidValidity = it.mUidValidity
                mUidNext = it.mUidNext
                mFolderFlags = it.mFolderFlags
                mFolderMsgCount = it.mFolderMsgCount
                mFolderUnseenCount = it.mFolderUnseenCount
                mFolderName = it.mFolderName
                mFlags = it.mFlags
                mDelimiter = it.mDelimiter

                initialize()
            }
        }

        constructor(name: String) {
            mDelimiter = getDefaultDelimiter()
            // Full name of folder.  i.e. - Folder.Cars.Jetta.TDI
            mFolderName = name
            initialize()
        }

        /**
         * Checks if this folder is considered a top-level system folder that cannot be deleted,
         * renamed, or non-nested.
         *
         * @return boolean
         */
        val isSystemFolder: Boolean
            get() {
                for (systemFolderName in SYSTEM_FOLDERS) {
                    if (systemFolderName.equals(mFolderName, ignoreCase = true)) {
                        return true
                    }
                }
                return false
            }

        val isTrash: Boolean
            get() = mFolderName.isNotEmpty() && mFolderName.equals(FolderManager.TRASH, ignoreCase = true)

        /**
         * @return boolean If folder name is SENT folder
         */
        val isSent: Boolean
            get() = mFolderName.isNotEmpty() && mFolderName.equals(FolderManager.SENT, ignoreCase = true)

        /**
         * @return boolean If folder name is DRAFTS folder
         */
        val isDrafts: Boolean
            get() = mFolderName.isNotEmpty() && mFolderName.equals(FolderManager.DRAFTS, ignoreCase = true)

        val isOutbox: Boolean
            get() {
                // Equality is by name, so any record named "Outbox" counts as the outbox, not just
                // the shared sOutbox instance.
                return this == sOutbox
            }

        /**
         * Like it says, checks to see if the current folder is a SPAM folder.
         *
         * @return boolean
         */
        val isSPAMFolder: Boolean
            get() {
                for (sSpamFolderName in SPAM_FOLDERS) {
                    if (sSpamFolderName.equals(mFolderName, ignoreCase = true)) {
                        return true
                    }
                }
                return false
            }

        val isKnowSPAMFolder: Boolean
            get() = KNOWN_SPAM_FOLDER.equals(mFolderName, ignoreCase = true)

        val isSuspectMailFolder: Boolean
            get() = SUSPECT_EMAIL_FOLDER.equals(mFolderName, ignoreCase = true)

        /**
         * Update values from a recently fetched FolderInfo status object
         */
        fun updateStatus(status: FolderInfo) {
            // UIDVALIDITY and UIDNEXT are always overwritten. Counts change only when the status
            // carries a value of zero or more, so an unknown (negative) count keeps the previous
            // one.
            mUidValidity = status.uidValidity
            mUidNext = status.uidNext
            if (status.messageCount >= 0) {
                mFolderMsgCount = status.messageCount.toLong()
            }
            if (status.unseenCount >= 0) {
                mFolderUnseenCount = status.unseenCount.toLong()
            }
        }

        /**
         * Update values from a recently fetched ELFolderStatus object
         */
        fun updateStatus(status: ELFolderStatus) {
            mUidValidity = status.uidValidity()
            mUidNext = status.uidNext()
            if (status.messageCount() >= 0) {
                mFolderMsgCount = status.messageCount().toLong()
            }
            if (status.unseenCount() >= 0) {
                mFolderUnseenCount = status.unseenCount().toLong()
            }
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FolderRecord) return false
            // Equality and hashCode use the exact, case-sensitive name, but most lookups in this
            // class ignore case. "Inbox" and "INBOX" are therefore two different records in sets
            // and in indexOf.
            return mFolderName == other.mFolderName
        }

        /**
         * Null safe comparison by folder name.
         *
         * @param other FolderRecord
         * @return boolean
         */
        fun equals(other: FolderRecord?): Boolean {
            if (null == other) // Always false for null.
                return false
            return mFolderName == other.mFolderName
        }

        override fun hashCode(): Int {
            return mFolderName.hashCode()
        }

        fun initialize() {
            if (mFolderName.isEmpty()) {
                mDepth = 0
                mRootFolder = ""
                mShortName = ""
                mParentFolder = null
                return
            }

            // Calculate depth start/short name.
            val delim = mDelimiter

            // If it isn't already escaped, we need to escape it.
            val d = if (FolderManager.DELIMITERS_TO_ESCAPE.contains(delim)) {
                "\\$delim"
            } else {
                delim
            }

            // The delimiter is used as a regex. An unescaped "." would match every character,
            // which is why the delimiters in DELIMITERS_TO_ESCAPE get a backslash first. Kotlin's
            // split keeps trailing empty strings, so "Folder.Cars." gives ["Folder", "Cars", ""],
            // and the loop below trims that to depth 2.
            val split = mFolderName.split(Regex(d))
            val folderArray = if (split.isEmpty()) {
                null
            } else {
                // If every part is empty, this stays -1 and take(0) returns an empty array. The
                // record then falls into the depth 0 branch below.
                var lastNonEmptyIndex = -1

                // Find the last non-empty element
                var i = split.size - 1
                while (i >= 0) {
                    if (split[i].isNotEmpty()) {
                        lastNonEmptyIndex = i
                        break
                    }
                    i--
                }
                val l = split.take(lastNonEmptyIndex + 1).toTypedArray()
                l
            } // This is where we will pare off trailing empty string.


            if (folderArray.isNullOrEmpty()) {
                mDepth = 0
                mRootFolder = ""
                mShortName = ""
                mParentFolder = null
                return
            }
            // Example: "Folder.Cars.Jetta" gives depth 3, root "Folder" and short name "Jetta". A
            // name with no delimiter, such as "Trash", gives depth 1 with root and short name both
            // "Trash".
            mDepth = folderArray.size

            // Set root folder.  i.e., Folder.Cars.Cool.Super.Sweet.Hot.Delicious.Awesome
            // ROOT is Folder.  If we are in top level, this will be empty
            mRootFolder = folderArray[0]
            // Short Name.  i.e., Delicious
            mShortName = if (mFolderName == INBOX) "Inbox" else folderArray[mDepth - 1]

            // Parent defaults to top level until resolved.
            if (null == mParentFolder) {
                try {
                    mParentFolder = sTopLevel
                } catch (ignore: Exception) {

                }

            }

            // "Top Level" splits into a single part, so depth would be 1; it is forced back to 0.
            // The outbox gets Long.MAX_VALUE as its id so that getFolderData(id) can pick it out
            // before searching dbFolders.
            if (mFolderName == TOP_LEVEL_FOLDER_NAME) {
                // Top level is always depth 0.
                mDepth = 0
            } else if (mFolderName == OUTBOX_FOLDER_NAME) {
                mId = OUTBOX_FOLDER_ID
            }
        }

        /**
         * Call this after initialize(), because it relies on mShortName. The parent is found by
         * name through the manager. When that lookup fails, the parent falls back to the top-level
         * record.
         */
        fun resolveParent(manager: FolderManager?) {
            // No manager, empty name, INBOX or top level: parent is top level.
            if (null == manager || 0 == mFolderName.length
                || mFolderName == INBOX || mFolderName == TOP_LEVEL_FOLDER_NAME
            ) {
                mParentFolder = try {
                    sTopLevel
                } catch (ignore: Exception) {
                    null
                }
                return
            }

            // If same length as short name then we got a top level folder.  EASY!
            if (mFolderName.length == mShortName.length) {
                mParentFolder = try {
                    sTopLevel
                } catch (ignore: Exception) {
                    null
                }
                return
            }

            // Just take everything up to the final short name minus that delimiter.
            val end = mFolderName.length - mShortName.length - 1
            val pStr = mFolderName.substring(0, end)
            var newParent = manager.getFolderData(pStr)
            if (null == newParent) {
                newParent = try {
                    sTopLevel
                } catch (ignore: Exception) {
                    null
                }
            }
            mParentFolder = newParent
        }

        companion object {
            private const val TOP_LEVEL_FOLDER_NAME = "Top Level"
            private const val OUTBOX_FOLDER_NAME = "Outbox"
            /**
             * No real folder row should reach this id. getFolderData(Long) tests for it before
             * scanning the list.
             */
            private const val OUTBOX_FOLDER_ID = Long.MAX_VALUE
            @JvmField
            val sTopLevel: FolderRecord = FolderRecord(TOP_LEVEL_FOLDER_NAME)
            @JvmField
            val sOutbox: FolderRecord = FolderRecord(OUTBOX_FOLDER_NAME) // Fake helper folders
            @JvmField
            val sEmptyFolder: FolderRecord = FolderRecord("") // Fake helper folders
        }
    }

    private class FolderRecordComparator : Comparator<FolderRecord> {
        override fun compare(lhs: FolderRecord, rhs: FolderRecord): Int {
            // dbFolders is kept in case-insensitive name order. Sort order ignores case while
            // equality does not.
            return lhs.mFolderName.compareTo(rhs.mFolderName, ignoreCase = true)
        }
    }

    class FolderListItem(val mFolder: FolderRecord) : DrawerListItem() {
        @JvmField
        var mSortPriority: Int = 100

        init {
            mTitle = mFolder.mShortName
            mIcon = R.drawable.generic_folder
            mSortPriority = 100

            // Determine sort based on if it is a system or SPAM folder.
            for (i in SYSTEM_FOLDERS.indices) {
                if (mFolder.mRootFolder.equals(SYSTEM_FOLDERS[i], ignoreCase = true)) {
                    mSortPriority = i
                    if (mFolder.mDepth == 1) {
                        mIcon = SYSTEM_FOLDER_ICONS[i]
                    }
                    break
                }
            }

            // Spam roots sort after everything else (10000 and up). User folders default to 100
            // and the outbox is set to 50, so the drawer order is: system folders, then the
            // outbox, then user folders, then spam. This match is case-sensitive, unlike the
            // system folder match above.
            for (i in SPAM_FOLDERS.indices) {
                if (mFolder.mRootFolder == SPAM_FOLDERS[i]) {
                    mSortPriority = i + 10000
                    break
                }
            }

            if (mFolder == FolderRecord.sTopLevel) {
                mIcon = com.belrivik.myearthlink.R.drawable.ic_email_gray
            }
        }

        /**
         * System and spam folders cannot be renamed or deleted from the edit list. Matching
         * ignores case and uses the full name, so their subfolders remain editable.
         */
        val isEditable: Boolean
            get() {
                for (systemFolderName in SYSTEM_FOLDERS) {
                    if (mFolder.mFolderName.equals(systemFolderName, ignoreCase = true)) {
                        return false
                    }
                }

                for (spamFolderName in SPAM_FOLDERS) {
                    if (mFolder.mFolderName.equals(spamFolderName, ignoreCase = true)) {
                        return false
                    }
                }
                return true
            }

        // Folders listed in INVALID_PARENTS cannot be chosen as a parent folder.
        val isParentMaterial: Boolean
            get() {
                for (invalidParent in INVALID_PARENTS) {
                    if (mFolder.mFolderName.equals(invalidParent, ignoreCase = true)) {
                        return false
                    }
                }
                return true
            }
    }

    /**
     * Only HIDE is acted on: hidden folders are left out of the new listing in updateResult.
     */
    private enum class FolderStatus {
        HIDE,
        SYSTEM,
        USER
    }

    // Adapter for drawer list folders
    inner class FolderDrawerListAdapter(items: MutableList<DrawerListItem>) : DrawerListAdapter<DrawerListItem>(items) {
        private val sIconOffsetDPMultiplier = 10


        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view = convertView

            // Inflate if necessary
            if (null == view) {
                val context = MyEarthLink.appContext
                val inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

                view = inflater?.inflate(
                    R.layout.mail_folder_drawer_item,
                    parent, false
                )
            }

            // Populate
            view?.let { v ->
                // Get view elements
                val folderNameView = v.findViewById<TextView>(R.id.folder)
                val messageCountView = v.findViewById<TextView>(R.id.message_count)
                val iconView = v.findViewById<ImageView>(R.id.icon)

                // Get source item
                val item = getItem(position) as FolderListItem

                // Calculate indentation
                val margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    (item.mFolder.mDepth * sIconOffsetDPMultiplier).toFloat(),
                    MyEarthLink.appContext.resources.displayMetrics
                ).toInt()

                (iconView.layoutParams as LinearLayout.LayoutParams).leftMargin = margin

                // Bold text if unread or current.
                val isCurrFolder = item.mFolder.mFolderName.equals(mCurrentFolderPath, ignoreCase = true)
                // A row is bold when the folder has unseen mail or is the current folder. The
                // current-folder match ignores case.
                val boldFont = if (item.mFolder.mFolderUnseenCount > 0 || isCurrFolder) {
                    Typeface.BOLD
                } else {
                    Typeface.NORMAL
                }

                folderNameView.text = item.mTitle
                folderNameView.setTypeface(null, boldFont)

                // Update message count and style
                messageCountView.text = item.mFolder.mFolderMsgCount.toString()
                messageCountView.setTypeface(null, boldFont)

                // Set icon
                iconView.setImageResource(item.mIcon)

                // Set as active if this is the current folder
                if (item.mFolder.mFolderName.equals(mCurrentFolderPath, ignoreCase = true)) {
                    v.setBackgroundColor(Color.LTGRAY)
                } else {
                    v.setBackgroundColor(Color.WHITE)
                }
            }

            return view!!
        }
    }

    // Adapter for folder selectors (move, copy) drop-down.
    class FolderEditListAdapter(
        private val mItems: List<DrawerListItem>
    ) : BaseAdapter() {

        private val sIconOffsetDPMultiplier = 10
        private var mCurrentFolder: FolderRecord? = null
        private var mListForFolderParent = false

        fun setCurrentFolder(folder: FolderRecord?) {
            mCurrentFolder = folder
        }

        fun setListForFolderParent(forFolder: Boolean) {
            mListForFolderParent = forFolder
        }

        override fun getCount(): Int {
            // In parent-picking mode a synthetic "Top Level" row is placed at position 0 and every
            // real item moves down by one. getItem builds a new FolderListItem for that row on
            // each call.
            return if (mListForFolderParent)
                mItems.size + 1
            else
                mItems.size
        }

        override fun getItem(position: Int): Any {
            return if (mListForFolderParent) {
                if (position == 0)
                    FolderListItem(FolderRecord.sTopLevel)
                else
                    mItems[position - 1]
            } else {
                mItems[position]
            }
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var view = convertView

            // Inflate if necessary
            if (null == view) {
                val context = MyEarthLink.appContext
                val inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater

                view = inflater?.inflate(
                    R.layout.mail_folder_edit_list_item,
                    parent, false
                )
            }

            // Populate
            view?.let { v ->
                // Get view elements
                val iconView = v.findViewById<ImageView>(R.id.icon)
                val folderNameView = v.findViewById<TextView>(R.id.folder)

                // Get source item
                val item = getItem(position) as FolderListItem
                var parendFolderInt = 0

                // Calculate indentation
                if (mListForFolderParent) {
                    parendFolderInt = 1
                }

                // Determine if it should be enabled (clickable)
                val enabled: Boolean = mCurrentFolder?.let { currFolder ->
                    // If moving a folder then we don't want to allow putting a move into any
                    // of the current folder children.
                    if ((currFolder == FolderRecord.sEmptyFolder
                                || (if (mListForFolderParent) {
                                    !item.mFolder.mFolderName.startsWith(
                                        currFolder.mFolderName
                                    ) &&
                                            item.mFolder != currFolder.mParentFolder
                                } else {
                                    item.mFolder != currFolder
                                }))
                        && item.isParentMaterial
                    ) {
                        true
                    } else {
                        false
                    }

                } ?: item.isEditable

                // Parent mode adds one extra level to make room for the Top Level row. For
                // example, depth 2 becomes (2 + 1) * 10 = 30dp.
                val indentation =
                    ((item.mFolder.mDepth + parendFolderInt) *
                            sIconOffsetDPMultiplier).toFloat()

                val margin = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, indentation,
                    MyEarthLink.appContext.resources.displayMetrics
                ).toInt()

                // Set indentation
                val params = iconView.layoutParams as RelativeLayout.LayoutParams
                params.leftMargin = margin

                // Set icon
                iconView.setImageResource(item.mIcon)

                // Set text
                folderNameView.text = item.mTitle

                // Determine button colors based on enabled state
                folderNameView.setTextColor(if (enabled) Color.BLACK else Color.GRAY)

                // Set enabled state
                v.isEnabled = enabled
                v.isClickable = !enabled // Disabled rows consume the click
            }

            return view!!
        }
    }

    private class FolderItemComparator : Comparator<DrawerListItem> {
        override fun compare(lhs: DrawerListItem, rhs: DrawerListItem): Int {
            val lhsFolder = lhs as FolderListItem
            val rhsFolder = rhs as FolderListItem

            // Priorities are small values from 0 up to about 10000, so this subtraction cannot
            // overflow. Ties are broken by name, ignoring case.
            val out = lhsFolder.mSortPriority - rhsFolder.mSortPriority
            if (out != 0) {
                return out
            }
            return lhsFolder.mFolder.mFolderName.compareTo(rhsFolder.mFolder.mFolderName, ignoreCase = true)
        }
    }

    // Folder records known locally, kept sorted by name.
    val dbFolders: MutableList<FolderRecord> =
        Collections.synchronizedList(SortedInsertArrayList<FolderRecord>(FolderRecordComparator()))

    // Items shown by the folder drawer and the folder edit lists.
    private val mFolderList: MutableList<DrawerListItem> = SortedInsertUniqueArrayList<DrawerListItem>(FolderItemComparator())

    /**
     * Set by reset() and cleared only once updateResult receives a non-empty listing. While it is
     * set, cached folders are not loaded back into the model.
     */
    @Volatile
    private var mNeedsFullFolderReplace: Boolean = false

    // True while a folder list fetch is running.
    private var mIsFetchingFolders: Boolean = false

    private var mLastFolderFetchTime: Long = 0L
    private val folderFetchDebounceMs: Long = 10_000

    private var mOutboxItem: FolderListItem? = null

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Spam preference writes are compared with the last values seen, so rewriting the same value
     * does not start a refetch. The refetch is posted to the main thread and forced, which skips
     * the throttle and the in-progress guards.
     */
    private val mPrefsChangeListener by lazy {
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "spamblockerlevel", "sentspamfolderenabled" -> {
                    val level = PrefsManager.getSpamBlockerLevel()
                    val sentSpam = PrefsManager.getSentSpamFolderEnabled()
                    if (level != mLastSpamBlockerLevel || sentSpam != mLastSentSpamFolderEnabled) {
                        mLastSpamBlockerLevel = level
                        mLastSentSpamFolderEnabled = sentSpam
                        Log.i(TAG, "Spam folder prefs changed (level=$level, sentSpam=$sentSpam); refreshing folder list")
                        mainHandler.post { startFolderFetch(MyEarthLink.appContext, false, null, force = true) }
                    }
                }
            }
        }
    }

    /**
     * Syncs drawer items with the DB and refreshes both adapters.
     */
    private val notifyRunnable = Runnable {
        syncDrawerItemsWithDB()
        mFolderListAdapter?.notifyDataSetChanged()
        mWeakFolderList?.get()?.notifyDataSetChanged()
    }

    private var mFolderInfoList: List<FolderInfo> = ArrayList()
    private var mLastSpamBlockerLevel: Int = PrefsManager.getSpamBlockerLevel()
    private var mLastSentSpamFolderEnabled: Boolean = PrefsManager.getSentSpamFolderEnabled()
    @Volatile
    private var mPendingCountCallback: OperationCallback? = null
    /**
     * -1 means no per-folder count pass is running. Any value of 0 or more makes startFolderFetch
     * treat a fetch as already under way.
     */
    private var mFolderIndex = -1
    private var mCurrentFolderPath = INBOX
    private var mCurrentFolderShortName: String = "Inbox"

    // Skip a network folder fetch if folders were loaded this recently.
    private val FOLDER_FETCH_THROTTLE_MS = 30_000L

    // Folders being deleted — suppress re-adding from stale IMAP discovery callbacks.
    val mPendingDeletions: MutableSet<String> = ConcurrentHashMap.newKeySet()

    // Tracks consecutive syncs a cached folder was absent from server response.
    // Only removes a folder from UI after STALE_REMOVAL_STRIKES confirmations.
    // Reset whenever a folder reappears.
    private val mStaleStrikes: MutableMap<String, Int> = ConcurrentHashMap()
    private val STALE_REMOVAL_STRIKES = 2

    /**
     * Held weakly so the edit adapter can be collected when no list uses it.
     */
    private var mWeakFolderList: WeakReference<FolderEditListAdapter>? = null
    internal var mFolderListAdapter: FolderDrawerListAdapter? = null

    private val mDBFolders: MutableList<FolderRecord>
        get() = dbFolders

    /**
     * Every cached record is loaded before any parent is resolved, so each parent lookup by name
     * can find records that were loaded after the child.
     */
    fun initialize() {
        // Sorting is handled by the sorted list.
        val cacheManager = CacheManager.singleton()
        cacheManager.folderLoadDbInfo(mDBFolders)
        synchronized(mDBFolders) {
            for (folder in mDBFolders) {
                folder.resolveParent(this)
            }
        }

        PrefsManager.registerPrefsListener(mPrefsChangeListener)
        val outboxItem = FolderListItem(FolderManager.FolderRecord.sOutbox)
        // 50 places the outbox between the system folders (0 to 3) and user folders (100).
        outboxItem.mSortPriority = 50
        mOutboxItem = outboxItem
    }

    fun getCurrentFolderPath(): String {
        return mCurrentFolderPath
    }

    val currentFolderPath: String
        @JvmName("currentFolderPathValue") get() = getCurrentFolderPath()

    fun getCurrentFolderShortName(): String {
        // The stored name is "Known spam", but the title shown is "Known Spam".
        return if (mCurrentFolderShortName == "Known spam") {
            "Known Spam"
        } else {
            mCurrentFolderShortName
        }
    }

    val currentFolderShortName: String
        @JvmName("currentFolderShortNameValue") get() = getCurrentFolderShortName()

    fun setCurrentFolder(path: String, shortName: String) {
        mCurrentFolderPath = path
        mCurrentFolderShortName = shortName
        // Refresh drawer + lists handled by notifyDataChanges
        notifyDataChanges()
    }

    fun getDrawerListAdapter(context: Context?): DrawerListAdapter<*> {
        // Create the adapter lazily.
        if (mFolderListAdapter == null) {
            mFolderListAdapter = FolderDrawerListAdapter(mFolderList)
        }

        val items = mFolderListAdapter!!.items
        if (AILoginManager.isLoggedIn()) {
            // An empty drawer for a logged-in user is seeded with the four system folders. A
            // folder is reused from dbFolders when one matches ignoring case, otherwise a new
            // record is created, so the drawer never starts empty.
            if (items.size == 0) {
                // Seed the empty drawer with the system folders.
                synchronized(mDBFolders) {
                    for (name in SYSTEM_FOLDERS) {
                        var folder = mDBFolders.find { it.mFolderName.equals(name, ignoreCase = true) }
                        if (folder == null) {
                            folder = FolderRecord(name)
                            mDBFolders.add(folder)
                        }
                        items.add(FolderListItem(folder))
                    }
                }
            }
            syncDrawerItemsWithDB()
        }
        return mFolderListAdapter!!
    }

    fun getFolderEditListAdapter(context: Context?): FolderEditListAdapter {
        // The edit adapter is held only weakly. It is rebuilt on demand over the same shared
        // mFolderList.
        if (mWeakFolderList == null || mWeakFolderList!!.get() == null) {
            mWeakFolderList = WeakReference(FolderEditListAdapter(mFolderList))
        }
        return mWeakFolderList!!.get()!!
    }

    fun reset() {
        Log.i(TAG, "Deep Reset: Wiping all folder data and metadata")
        // After reset, loadCachedFolders and showCachedFolderData do not reload the cache. The
        // drawer is rebuilt from the next non-empty IMAP listing. Any pending count callback is
        // dropped without being called.
        mNeedsFullFolderReplace = true
        mIsFetchingFolders = false
        mLastFolderFetchTime = 0L
        mPendingDeletions.clear()
        // Clear in-memory structures.
        synchronized(mDBFolders) {
            mFolderListAdapter?.items?.clear()
            mFolderList.clear()
            mDBFolders.clear()

            // Start fresh with the inbox so current folder is valid.
            mDBFolders.add(FolderRecord("Inbox"))

            // Reset fetch state.
            mFolderInfoList = ArrayList()
            mFolderIndex = -1
            mCurrentFolderPath = "Inbox"
            mCurrentFolderShortName = "Inbox"
            mPendingCountCallback = null

            // Reset metadata
            val outboxItem = FolderListItem(FolderRecord.sOutbox)
            outboxItem.mSortPriority = 50
            mOutboxItem = outboxItem

            notifyDataChanges()
        }
    }

    fun loadCachedFolders() {
        // Loads folders from CacheManager (SQLite) into mDBFolders without any IMAP call.
        if (mNeedsFullFolderReplace) return  // After rebuild, drawer is synced from IMAP callbacks; don't show stale cache again.
        val cached = mutableListOf<FolderRecord>()
        CacheManager.singleton().folderLoadDbInfo(cached)
        if (cached.isNotEmpty()) {
            synchronized(mDBFolders) {
                // Build lookup of existing folders
                val existing = HashMap<String, FolderRecord>()
                for (f in mDBFolders) {
                    existing[f.mFolderName.lowercase()] = f
                }
                // Merge: fill in missing records and update stale IDs
                for (c in cached) {
                    val key = c.mFolderName.lowercase()
                    if (!existing.containsKey(key)) {
                        mDBFolders.add(c)
                    } else {
                        val e = existing[key]
                        // The mId in cache is the SQLite row ID.
                        e!!.mId = c.mId
                        e.mUidValidity = c.mUidValidity
                        e.mUidNext = c.mUidNext
                        // Prefer non-zero counts
                        if (e.mFolderMsgCount <= 0 && c.mFolderMsgCount > 0) {
                            e.mFolderMsgCount = c.mFolderMsgCount
                        }
                        if (e.mFolderUnseenCount <= 0 && c.mFolderUnseenCount > 0) {
                            e.mFolderUnseenCount = c.mFolderUnseenCount
                        }
                    }
                }
            }
            // Calculate message counts for folders that have 0 but messages are cached
            // Cache calculation while holding the lock
            synchronized(mDBFolders) {
                for (folder in mDBFolders) {
                    // Only fix count if we have a valid ID now.
                    if (folder.mId > 0 && folder.mFolderMsgCount <= 0) {
                        val cachedUids = CacheManager.singleton().messageGetUidsForFolder(folder)
                        if (!cachedUids.isEmpty()) {
                            folder.mFolderMsgCount = cachedUids.size.toLong()
                            folder.mFolderUnseenCount = CacheManager.singleton().messageCountWithFlag(
                                folder,
                                1,
                                CacheManager.FlagSet.FLAG_CLEAR
                            ).toLong()
                            CacheManager.singleton().folderUpdateStatusRecord(folder)
                            Log.d(TAG, "loadCachedFolders: Fixed count for ${folder.mFolderName}: ${cachedUids.size} cached msgs")
                        }
                    }
                }
            }
            notifyDataChanges()
            Log.i(TAG, "loadCachedFolders: Loaded ${cached.size} folders from DB")
        }
    }

    /**
     * Update Outbox folder count.
     */
    fun setOutboxCount(messageCount: Int) {
        // The outbox row is added to the drawer while it holds messages and removed when the count
        // reaches zero. All of this runs on the UI thread because it changes adapter items.
        AndroidUtils.runOnUIThread {
            mOutboxItem?.let { item ->
                val folderRecord = item.mFolder
                folderRecord.mFolderMsgCount = messageCount.toLong()
                mFolderListAdapter?.let { adapter ->
                    val items = adapter.items
                    if (messageCount > 0) {
                        if (!items.contains(item)) items.add(item)
                    } else {
                        items.remove(item)
                    }
                    notifyDataChanges()
                }
            }
        }
    }

    fun notifyDataChanges() {
        // Removing the pending runnable before posting it again merges a burst of calls into a
        // single refresh 50ms after the last one.
        mainHandler.removeCallbacks(notifyRunnable)
        mainHandler.postDelayed(notifyRunnable, 50)
    }

    /**
     * Only adds records, never removes them. Drawer membership is checked by record equality,
     * which is the exact name.
     */
    private fun syncDrawerItemsWithDB() {
        // Guard against calling this before the adapter is created
        val adapter = mFolderListAdapter ?: return
        val drawerItems = adapter.items

        // Set of folders already in the drawer
        val currentFolders = drawerItems.filterIsInstance<FolderListItem>().map { it.mFolder }.toSet()

        synchronized(mDBFolders) {
            for (folder in mDBFolders) {
                if (!currentFolders.contains(folder)) {
                    val newItem = FolderListItem(folder)
                    drawerItems.add(newItem)
                }
            }
        }
    }

    /**
     * Populates the drawer adapter from cached folder data without triggering a network fetch.
     */
    private fun showCachedFolderData(context: Context?) {
        // During a full replace, the cache is not merged back in. Only what IMAP callbacks have
        // already added is shown.
        if (mNeedsFullFolderReplace) {
            // New account sync in progress: don't repopulate mDBFolders from cache.
            // Drawer is updated from IMAP discovery callbacks.
            syncDrawerItemsWithDB()
            notifyDataChanges()
            return
        }
        val cached = mutableListOf<FolderRecord>()
        CacheManager.singleton().folderLoadDbInfo(cached)
        if (cached.isNotEmpty()) {
            synchronized(mDBFolders) {
                val existing = HashMap<String, FolderRecord>()
                for (f in mDBFolders) existing[f.mFolderName.lowercase()] = f
                for (c in cached) {
                    if (!existing.containsKey(c.mFolderName.lowercase())) mDBFolders.add(c)
                }
            }
            // Calculate message counts for folders that have 0 but messages are cached
            // Cache calculation while holding the lock
            synchronized(mDBFolders) {
                for (folder in mDBFolders) {
                    if (folder.mId > 0 && folder.mFolderMsgCount <= 0) {
                        val cachedUids = CacheManager.singleton().messageGetUidsForFolder(folder)
                        if (!cachedUids.isEmpty()) {
                            folder.mFolderMsgCount = cachedUids.size.toLong()
                            folder.mFolderUnseenCount = CacheManager.singleton().messageCountWithFlag(
                                folder,
                                1,
                                CacheManager.FlagSet.FLAG_CLEAR
                            ).toLong()
                            CacheManager.singleton().folderUpdateStatusRecord(folder)
                        }
                    }
                }
            }
        } else if (mDBFolders.isEmpty()) {
            for (name in SYSTEM_FOLDERS) {
                val folder = FolderRecord(name)
                mDBFolders.add(folder)
            }
        }
        val drawerListAdapter = getDrawerListAdapter(context)
        notifyDataChanges()
        Log.d(TAG, "showCachedFolderData: Drawer populated with ${drawerListAdapter.count} folders")
    }

    /**
     * Start Folder fetch operation asynchronously.
     *
     * @param context Context (Activity works)
     * @param updateCounts If true, callers wait for the background sync counts.
     * @param callback If non-null then will be called on success or failure of op.
     * @param preFetchedFolders If non-null, uses this list instead of fetching from server.
     * @param force Skip the throttle and in-progress guards.
     * @param expectedUsername Request is dropped if the logged in user differs.
     */
    fun startFolderFetch(
        context: Context?,
        updateCounts: Boolean,
        callback: OperationCallback?,
        preFetchedFolders: List<FolderInfo>? = null,
        force: Boolean = false,
        expectedUsername: String? = AILoginManager.getUsername()
    ) {
        // The request is dropped without calling the callback when the user has logged out or the
        // account changed after the call was made.
        if (!AILoginManager.isLoggedIn() || expectedUsername != AILoginManager.getUsername()) {
            Log.d(TAG, "startFolderFetch callback: stale session index — discarding request for $expectedUsername")
            return
        }

        // Throttle: skip network fetch if folders were refreshed recently.
        // Callbacks ARE still fired so callers don't stall waiting forever.
        val now = System.currentTimeMillis()
        // Throttled calls still report success to their callback. Requiring more than one folder
        // means a model holding only Inbox, as after reset, always fetches.
        if (!force && preFetchedFolders == null && mDBFolders.size > 1 && (now - mLastFolderFetchTime) < FOLDER_FETCH_THROTTLE_MS) {
            Log.d(TAG, "startFolderFetch throttled: folders already loaded ${now - mLastFolderFetchTime}ms ago")
            if (callback != null) {
                callback.succeeded()
            }
            return
        }

        // --- Guard: skip if a folder fetch is already in progress (prevents UI flicker) ---
        val bgSyncRunning = MailBackgroundSyncManager.isPhase1Syncing.get()
        // The caller is not run now. With updateCounts it is chained onto mPendingCountCallback,
        // so it fires after every earlier waiter when counts finish, or on failure. For example,
        // two skipped callers A and B are told in the order A then B.
        if (!force && preFetchedFolders == null && (mIsFetchingFolders || mFolderIndex >= 0)) {
            Log.d(TAG, "startFolderFetch skipped (fetch in progress): showing cached data")
            showCachedFolderData(context)
            // Even if skipped, we MUST chain the new callback to the existing one
            // so the caller doesn't stall forever.
            if (updateCounts) {
                val previous = mPendingCountCallback
                mPendingCountCallback = object : OperationCallback {
                    override fun succeeded() {
                        previous?.succeeded()
                        callback?.succeeded()
                    }
                    override fun failed(e: ELMailException) {
                        previous?.failed(e)
                        callback?.failed(e)
                    }
                }
            } else {
                callback?.succeeded()
            }
            return
        }

        // --- Guard: defer when background sync is running ---
        // Skip for callers with preFetchedFolders (background sync itself).
        if (!force && preFetchedFolders == null && bgSyncRunning) {
            Log.d(TAG, "startFolderFetch: background sync active, showing cached data while sync drives updates")
            showCachedFolderData(context)
            if (updateCounts) {
                // Chain callback so UI waits for indexing to finish
                val previous = mPendingCountCallback
                mPendingCountCallback = object : OperationCallback {
                    override fun succeeded() {
                        previous?.succeeded()
                        callback?.succeeded()
                    }
                    override fun failed(e: ELMailException) {
                        previous?.failed(e)
                        callback?.failed(e)
                    }
                }
            } else {
                callback?.succeeded()
            }
            return
        }

        // This stays true until the fetch callback or a listing arrives.
        mIsFetchingFolders = true

        MFUDataHandler.refreshMFUData()

        // Must kill the virus blocker before counting it as a normal folder.
        val iter = mDBFolders.listIterator()
        while (iter.hasNext()) {
            val folderItem = iter.next()
            if (folderItem.mFolderName.equals("Virus Blocker", ignoreCase = true)) iter.remove()
        }

        // Pre-populate mDBFolders from SQLite so the folders already known are kept.
        val cached = mutableListOf<FolderRecord>()
        CacheManager.singleton().folderLoadDbInfo(cached)
        if (cached.isNotEmpty()) {
            synchronized(mDBFolders) {
                val existing = HashMap<String, FolderRecord>()
                for (f in mDBFolders) existing[f.mFolderName.lowercase()] = f
                for (c in cached) {
                    val key = c.mFolderName.lowercase()
                    if (!existing.containsKey(key)) {
                        mDBFolders.add(c)
                    } else {
                        // Take IDs from the cache and merge counts if existing record is empty
                        val e = existing[key]
                        e!!.mId = c.mId
                        e.mUidValidity = c.mUidValidity
                        e.mUidNext = c.mUidNext
                        if (e.mFolderMsgCount <= 0 && c.mFolderMsgCount > 0) {
                            e.mFolderMsgCount = c.mFolderMsgCount
                        }
                        if (e.mFolderUnseenCount <= 0 && c.mFolderUnseenCount > 0) {
                            e.mFolderUnseenCount = c.mFolderUnseenCount
                        }
                    }
                }
            }
        }

        // Include existing folders in drawer immediately
        getDrawerListAdapter(context)
        val updatedItems = mutableListOf<FolderListItem>()
        // Collect existing drawer names while holding the lock
        synchronized(mDBFolders) {
            val cachedItemNames = mFolderListAdapter?.items?.filterIsInstance<FolderListItem>()
                ?.map { it.mFolder.mFolderName.lowercase() }?.toSet() ?: emptySet()
            for (f in mDBFolders) {
                if (f.mFolderName.lowercase() !in cachedItemNames) {
                    updatedItems.add(FolderListItem(f))
                }
            }
        }
        // The names are checked again on the main thread, because the drawer can change between
        // collecting the items and this post running.
        mainHandler.post {
            mFolderListAdapter?.let { adapter ->
                val listItems = adapter.items
                // Names already in the drawer
                val cachedListItemNames = listItems.filterIsInstance<FolderListItem>().map { it.mFolder.mFolderName.lowercase() }.toSet()
                for (item in updatedItems) {
                    if (item.mFolder.mFolderName.lowercase() !in cachedListItemNames) {
                        listItems.add(item)
                    }
                }
                mFolderListAdapter?.notifyDataSetChanged()
                mWeakFolderList?.get()?.notifyDataSetChanged()
            }
        }

        // If preFetchedFolders provided, skip the network fetch entirely — use the list directly.
        if (preFetchedFolders != null) {
            mFolderInfoList = preFetchedFolders
            if (!preFetchedFolders.isEmpty()) {
                mFolderInfoList = mFolderInfoList.filter { !it.name.equals("Virus Blocker", ignoreCase = true) }
            }
            updateResult(updateCounts, callback, force, expectedUsername)
            return
        }

        // When offline, only the local hierarchy is rebuilt. No fetch is started and the callback
        // is not called here.
        if (!NetworkUtils.isNetworkAvailable(context, false, false)) {
            resolveFolderParents()
            notifyDataChanges()
            return
        }

        val imapSession = MessageManager.singleton().imapSession()
        val fetchFoldersCallback: OperationCallback = object : OperationCallback {
            override fun failed(e: ELMailException) {
                mIsFetchingFolders = false
                if (e.errorCode() == ELMailException.ERROR_AUTH) {
                    Log.d("TAG_LOGIN_ERROR", "Huh? Should never get here:- $e")
                    MessageManager.singleton().showAuthErrorDialog()
                } else if (e.errorCode() == ELMailException.ERROR_CANCELLED) {
                    callback?.failed(e)
                } else {
                    Log.d(TAG, "Exception: ", e)
                    callback?.failed(e)
                }
            }

            override fun succeeded() {
                mIsFetchingFolders = false
                mLastFolderFetchTime = System.currentTimeMillis()
            }
        }

        // Fetch all folders
        imapSession.fetchFolders(
            fetchFoldersCallback,
            { folders: List<FolderInfo> ->
                // Filter out the virus blocker folder and update our last fetch timestamp.
                mIsFetchingFolders = false
                mLastFolderFetchTime = System.currentTimeMillis()
                // The session is checked again because the listing arrives asynchronously, and a
                // different user may have logged in meanwhile.
                if (AILoginManager.isLoggedIn() && expectedUsername == AILoginManager.getUsername()) {
                    mFolderInfoList = folders
                    if (!folders.isEmpty()) {
                        mFolderInfoList = mFolderInfoList.filterNot { it.name.equals("Virus Blocker", ignoreCase = true) }
                    }
                    updateResult(updateCounts, callback, force, expectedUsername)
                } else {
                    Log.d(TAG, "fetchFolders callback: stale session — discarding stale result")
                }
            }
        )
        Log.d(TAG, "Folder fetch operation started")
    }

    /**
     * Called when background sync's parallel discovery thread finishes.
     * Populates the UI immediately — no second fetch call.
     */
    fun onFolderDiscoveryResult(folders: List<FolderInfo>, expectedUsername: String? = AILoginManager.getUsername()) {
        Log.i(TAG, "Discovery: Received ${folders.size} folders from server.")
        mFolderInfoList = folders
        if (!folders.isEmpty()) {
            mFolderInfoList = mFolderInfoList.filterNot { it.name.equals("Virus Blocker", ignoreCase = true) }
        }
        mIsFetchingFolders = false
        mLastFolderFetchTime = System.currentTimeMillis()
        updateResult(
            updateCounts = true,
            callback = null,
            force = false,
            expectedUsername = expectedUsername
        )
    }

    private fun updateResult(
        updateCounts: Boolean,
        callback: OperationCallback?,
        force: Boolean = false,
        expectedUsername: String? = AILoginManager.getUsername()
    ) {
        val isLoggedIn = AILoginManager.isLoggedIn() && expectedUsername == AILoginManager.getUsername()
        if (!isLoggedIn) {
            Log.d(TAG, "updateResult: stale session — ignoring stale folder update")
            return
        }
        Log.d(TAG, "update result")

        // Refresh all folder counts based on current fetch result
        val newList = SortedInsertArrayList<DrawerListItem>(FolderItemComparator())
        for (folder in mFolderInfoList) {
            // Hidden spam folders never reach newList. They are not added to dbFolders, and any
            // drawer row for them counts as absent from the server when stale folders are pruned.
            if (checkFolderStatus(folder) == FolderStatus.HIDE) continue
            // Records carry display paths, e.g. "Sent" for the server's "INBOX.Sent".
            newList.add(FolderListItem(FolderRecord(folder.copy(name = getDisplayFolderPath(folder.name)))))
        }

        // Cache new names for sync logic
        val newFoldersMap = HashMap<String, FolderListItem>()
        for (i in newList.indices) {
            val item = newList[i] as FolderListItem
            newFoldersMap[item.mFolder.mFolderName.lowercase()] = item
        }

        // If full-replace mode (new account, DB was empty), clear in-memory lists
        // first so the IMAP callback can re-populate with real data from the new account.
        if (mNeedsFullFolderReplace && newList.isNotEmpty()) {
            synchronized(mDBFolders) { mDBFolders.clear() }
            mFolderListAdapter?.items?.clear()
            mNeedsFullFolderReplace = false
            Log.i(TAG, "Full folder replace: cleared in-memory lists for new-account sync")
        }

        // Update database
        synchronized(mDBFolders) {
            val dbExistingNames = HashMap<String, FolderRecord>()
            for (f in mDBFolders) dbExistingNames[f.mFolderName.lowercase()] = f
            for (i in newList.indices) {
                val listItem = newList[i] as FolderListItem
                // A name under pending deletion is not recreated in SQLite or in dbFolders, even
                // though the server still lists it.
                if (!dbExistingNames.containsKey(listItem.mFolder.mFolderName.lowercase())) {
                    if (mPendingDeletions.contains(listItem.mFolder.mFolderName.lowercase())) {
                        Log.d(TAG, "Skipping re-add of '${listItem.mFolder.mFolderName.lowercase()}' — pending deletion")
                    } else {
                        Log.i(TAG, "Discovery: New folder found: ${listItem.mFolder.mFolderName}")
                        CacheManager.singleton().folderCreateNewRecord(listItem.mFolder)
                        mDBFolders.add(listItem.mFolder)
                    }
                } else {
                    // Update existing record with fresh server data.
                    val existing = dbExistingNames[listItem.mFolder.mFolderName.lowercase()]
                    // Preserve cached UIDVALIDITY/UIDNEXT if the new record doesn't have them yet.
                    if (listItem.mFolder.mUidValidity <= 0 && existing!!.mUidValidity > 0) {
                        listItem.mFolder.mUidValidity = existing!!.mUidValidity
                    }
                    if (listItem.mFolder.mUidNext <= 0 && existing!!.mUidNext > 0) {
                        listItem.mFolder.mUidNext = existing!!.mUidNext
                    }

                    // Preserve the database ID.
                    if (existing!!.mId > 0) {
                        listItem.mFolder.mId = existing!!.mId
                    }

                    // Preserve local message count/unseen if the new record doesn't have them yet (-1).
                    if (listItem.mFolder.mFolderMsgCount < 0 && existing!!.mFolderMsgCount >= 0) {
                        listItem.mFolder.mFolderMsgCount = existing!!.mFolderMsgCount
                    }
                    if (listItem.mFolder.mFolderUnseenCount < 0 && existing!!.mFolderUnseenCount >= 0) {
                        listItem.mFolder.mFolderUnseenCount = existing!!.mFolderUnseenCount
                    }
                }
            }
        }

        // Sync drawer list
        mFolderListAdapter?.let { adapter ->
            val currentItems: MutableList<DrawerListItem> = adapter.items.toMutableList()
            val bgRunning = MailBackgroundSyncManager.isSyncing.get()
            val phase1Running = MailBackgroundSyncManager.isPhase1Syncing.get()

            // Pruning runs only when forced, or when no sync or fetch is running and the listing
            // has more than five visible folders. A short or partial listing therefore never
            // removes anything.
            if (force || (!bgRunning && !phase1Running && !mIsFetchingFolders && newList.size > 5)) {
                // Look for folders that are no longer on the server
                // SKIP System folders (INBOX, Drafts, Trash, etc.) as they are guaranteed to exist
                // SKIP the 'Outbox' folder which handles its own lifecycle.
                // Clear strike counters for folders that ARE present in the server response.
                for (key in newFoldersMap.keys) {
                    mStaleStrikes.remove(key)
                }

                // Only remove folders that have been absent for STALE_REMOVAL_STRIKES+ consecutive syncs.
                val iter = currentItems.listIterator()
                while (iter.hasNext()) {
                    val d = iter.next()
                    if (d is FolderListItem && d !== mOutboxItem) {
                        // System folders and the outbox row are never pruned.
                        if (SYSTEM_FOLDERS.any { it.equals(d.mFolder.mFolderName, ignoreCase = true) }) continue

                        val key = d.mFolder.mFolderName.lowercase()
                        if (!newFoldersMap.containsKey(key)) {
                            // Example with STALE_REMOVAL_STRIKES = 2: the first listing that lacks
                            // "Cars" records strike 1, and the second removes it. Any listing that
                            // includes the name clears the count again (see the loop above).
                            val strikes = (mStaleStrikes[key] ?: 0) + 1
                            if (strikes >= STALE_REMOVAL_STRIKES) {
                                mStaleStrikes.remove(key)
                                Log.d(TAG, "Sync: Removing stale folder: ${d.mFolder.mFolderName}")
                                iter.remove()
                                synchronized(mDBFolders) {
                                    val idx = mDBFolders.indexOf(d.mFolder)
                                    if (idx >= 0) CacheManager.singleton().folderDeleteDBInfo(mDBFolders[idx], mDBFolders)
                                }
                            } else {
                                mStaleStrikes[key] = strikes
                                Log.d(TAG, "Sync: folder '${d.mFolder.mFolderName}' absent (strike $strikes/$STALE_REMOVAL_STRIKES) — deferring removal")
                            }
                        }
                    }
                }
            }

            // Add new folders from server and update counts for existing ones
            val drawerFolderMap = HashMap<String, DrawerListItem>()
            for (i in currentItems.indices) {
                val d = currentItems[i]
                if (d is FolderListItem) {
                    drawerFolderMap[d.mFolder.mFolderName.lowercase()] = d
                }
            }
            for (i in newList.indices) {
                val item = newList[i] as FolderListItem
                val key = item.mFolder.mFolderName.lowercase()
                if (!drawerFolderMap.containsKey(key)) {
                    // A name under pending deletion is not shown again, even when the server still
                    // lists it.
                    if (mPendingDeletions.contains(key)) {
                        continue
                    }
                    currentItems.add(item)
                } else {
                    // Folder exists in drawer. Update its status if we have newer info.
                    val folderItem = drawerFolderMap[key] as FolderListItem?
                    if (folderItem != null) {
                        val existing = folderItem.mFolder
                        // Update status metadata
                        existing.mUidValidity = item.mFolder.mUidValidity
                        // Only use listing item counts if they are actually populated (not 0).
                        if (item.mFolder.mFolderMsgCount > 0) {
                            existing.mFolderMsgCount = item.mFolder.mFolderMsgCount
                        }
                        if (item.mFolder.mFolderUnseenCount > 0) {
                            existing.mFolderUnseenCount =
                                item.mFolder.mFolderUnseenCount
                        }
                    }
                }
            }

            // Update list and UI (sorted lists re-sort on add)
            val finalItems = ArrayList<DrawerListItem>(currentItems)
            mainHandler.post {
                adapter.items.clear()
                adapter.items.addAll(finalItems)
                mFolderList.clear()
                mFolderList.addAll(finalItems)
                mFolderListAdapter?.notifyDataSetChanged()
                mWeakFolderList?.get()?.notifyDataSetChanged()
            }
        }
        // Hierarchical Nesting: Calculate depth and parents for the new list
        resolveFolderParents()

        // Populate counts for display
        val folderInfo = HashMap<String, FolderInfo>()
        for (info in mFolderInfoList) {
            folderInfo[info.name.lowercase()] = info
            val name = info.name
            val lastDot = name.lastIndexOf('.')
            if (lastDot >= 0) {
                val shortName = name.substring(lastDot + 1).lowercase()
                if (!folderInfo.containsKey(shortName)) {
                    folderInfo[shortName] = info
                }
            }
            if (info.name.contains("EarthLink Services", ignoreCase = true)) {
                val parts = info.name.split('.')
                if (parts.isNotEmpty()) {
                    val simpleName = parts.last().lowercase()
                    if (!folderInfo.containsKey(simpleName)) {
                        folderInfo[simpleName] = info
                    }
                }
            }
        }
        synchronized(mDBFolders) {
            for (f in mDBFolders) {
                // The real path is tried first, so "Trash" finds "INBOX.Trash". After that the
                // display name is tried.
                val key = getRealFolderPath(f.mFolderName).lowercase()
                var info = folderInfo[key]
                if (info == null) {
                    // Try exact name or short name
                    info = folderInfo[f.mFolderName.lowercase()]
                    if (info == null) continue
                }

                // Update counts from server
                if (info!!.messageCount >= 0) {
                    val oldCount = f.mFolderMsgCount.toInt()
                    val newCount = info.messageCount

                    // --- SAFETY BUFFER ---
                    // Protect against server "Zero blips" or suspicious mass-deletions during a sync.
                    // 1. If server says 0 but we have messages indexed locally
                    // 2. If server count dropped by > 50%
                    val isSuspiciousZero = (newCount == 0 && oldCount > 0)
                    // A mass deletion needs more than 10 messages and a drop below half. For
                    // example, 40 falling to 19 is suspicious, while 40 falling to 20 is not. A
                    // drop is ignored only while background sync runs or the folder is recovering
                    // from a purge.
                    val isMassDeletion = (oldCount > 10 && newCount < (oldCount * 0.5))

                    if ((isSuspiciousZero || isMassDeletion) && (MailBackgroundSyncManager.isSyncing.get() || f.mIsRecoveringFromPurge)) {
                        Log.d(TAG, "Suppressed suspicious count drop (${oldCount} -> ${newCount}) for ${f.mFolderName} during active sync.")
                    } else {
                        f.mFolderMsgCount = newCount.toLong()
                        f.mFolderUnseenCount = info.unseenCount.toLong()
                    }
                }

                // Unseen is applied whenever the server reports it, even if the total count change
                // above was suppressed.
                if (info.unseenCount >= 0) f.mFolderUnseenCount = info.unseenCount.toLong()
                if (info.uidValidity > 0) f.mUidValidity = info.uidValidity
                if (info.uidNext > 0) f.mUidNext = info.uidNext

                // Every matched folder's status is written back to SQLite, whether or not its
                // count changed.
                CacheManager.singleton().folderUpdateStatusRecord(f)
            }
        }
        notifyDataChanges()

        if (updateCounts && !MailBackgroundSyncManager.isSyncing.get()) {
            Log.d(TAG, "Global folder fetch complete, counts populated inline.")
        }

        callback?.succeeded()
    }

    /**
     * Performs the message count operation using the internal folder info status.
     *
     * @param callback OperationCallback
     */
    private fun updateMessageCounts(callback: OperationCallback?) {
        if (!AILoginManager.isLoggedIn()) {
            callback?.succeeded()
            return
        }

        // This walks the drawer items one per call. Each step fetches one folder's status and
        // skips the outbox by calling itself again. Reaching the end resets the index to -1 and
        // releases the chained count callback, unless background sync is still running.
        if (mFolderIndex < 0) mFolderIndex = 0 // Boundary check

        val count = getDrawerListAdapter(MyEarthLink.appContext).count

        if (mFolderIndex < 0 || mFolderIndex >= count) {
            // Done
            Log.d(TAG, "Folder fetch operation complete")
            mFolderIndex = -1
            callback?.succeeded()
            if (!MailBackgroundSyncManager.isSyncing.get()) {
                val cb = mPendingCountCallback
                mPendingCountCallback = null
                cb?.succeeded()
            }
            return
        }

        // Find next folder to fetch status for.
        val listAdapter = mFolderListAdapter!!
        val folder = listAdapter.getItem(mFolderIndex++) as FolderListItem
        if (folder.mFolder != FolderRecord.sOutbox) {
            updateFolderStatus(folder.mFolder, callback)
            return
        }

        // Skip outbox
        updateMessageCounts(callback)
    }

    /**
     * Hides the spam folders according to the spam blocker preferences (non-migrated accounts only).
     *
     * @param folder FolderInfo
     * @return FolderStatus
     */
    private fun checkFolderStatus(folder: FolderInfo): FolderStatus {

        val folderName = folder.name
        val lowerName = folderName.lowercase()

        // Migrated accounts show every folder, whatever the spam preferences say.
        if (AILoginManager.isMigrated()) {
            return FolderStatus.USER
        }

        // Hide Known Spam folder if level is "Disable" (0).
        if ((folderName == "Known spam" || lowerName.endsWith(".known spam")) && PrefsManager.getSpamBlockerLevel() == 0) {
            return FolderStatus.HIDE
        }

        // Hide Suspect Email folder if level is below 2.
        if ((folderName == "Suspect Email" || lowerName.endsWith(".suspect email")) && PrefsManager.getSpamBlockerLevel() < 2) {
            return FolderStatus.HIDE
        }

        if ((folderName == (SENT_SPAM) || lowerName.endsWith(".sent spam")) && !PrefsManager.getSentSpamFolderEnabled()) {
            return FolderStatus.HIDE
        }
        return FolderStatus.USER
    }


    /**
     * Updates counts for a specific folder from SQLite efficiently.
     */
    fun updateMessageCountsByName(folderName: String) {
        updateCountsFromDB(folderName)
    }

    /**
     * Both counts are rebuilt from cached messages and saved. Only the first folder matching the
     * name, ignoring case, is updated.
     */
    fun updateCountsFromDB(folderName: String) {
        synchronized(mDBFolders) {
            for (f in mDBFolders) {
                if (f.mFolderName.equals(folderName, ignoreCase = true)) {
                    val unread = CacheManager.singleton().messageCountWithFlag(
                        f, 1, CacheManager.FlagSet.FLAG_CLEAR
                    ).toInt()
                    val total = CacheManager.singleton().messageGetUidsForFolder(f).size
                    f.mFolderUnseenCount = unread.toLong()
                    f.mFolderMsgCount = total.toLong()
                    CacheManager.singleton().folderUpdateStatusRecord(f)
                    notifyDataChanges()
                    break
                }
            }
        }
    }

    /**
     * Releases the callbacks chained by startFolderFetch while background sync was running. This
     * runs on the main thread after a redraw is scheduled.
     */
    fun onBackgroundSyncCountsComplete() {
        Handler(Looper.getMainLooper()).post {
            Log.d(TAG, "Background sync counts complete — hiding spinner")
            notifyDataChanges()
            mPendingCountCallback?.succeeded()
            mPendingCountCallback = null
        }
    }

    fun updateFolderStatus(folder: FolderRecord, callback: OperationCallback?) {
        updateFolderStatus(folder, callback, 0)
    }

    internal fun updateFolderStatus(folder: FolderRecord, callback: OperationCallback?, retryCount: Int) {
        // Fetch the folder status to update the folder UI display (read/unread counts) asynchronously.
        if (!AILoginManager.isLoggedIn()) {
            callback?.succeeded()
            return
        }

        val path = getRealFolderPath(folder.mFolderName)
        // When offline, this returns without calling the callback. The status success path reports
        // through handleFolderStatus, not through the operation callback.
        if (!NetworkUtils.isNetworkAvailable(null, false, false)) return
        val imapSession = MessageManager.singleton().imapSession()
        imapSession?.fetchFolderStatus(
            path,
            object : OperationCallback {
                override fun succeeded() {
                }

                override fun failed(e: ELMailException) {
                    callback?.failed(e)
                }
            },
            handleFolderStatus(folder, this, callback)
        )
    }

    /**
     * Returns the handler for the folder status. It saves the status to SQLite against the shared
     * folder list, schedules a redraw and then reports success.
     */
    private fun handleFolderStatus(
        folder: FolderRecord, fm: FolderManager, callback: OperationCallback?
    ): (FolderInfo) -> Unit = { status: FolderInfo ->
        val folderStatus = ELFolderStatus.fromFolderInfo(status)
        CacheManager.singleton().folderUpdateInfo(folder, folderStatus, fm.mDBFolders)
        fm.notifyDataChanges()
        callback?.succeeded()
    }

    /**
     * Maps a display folder path to its real IMAP path.
     */
    fun getRealFolderPath(folderPath: String): String {
        // Examples: "Trash" maps to "INBOX.Trash", "Trash.foo" maps to "INBOX.Trash.foo", and an
        // unmapped path comes back unchanged. The prefix test always uses ".", while the mapped
        // values use the current delimiter.
        var path = folderPath
        // 1. Check exact mapping (Top-level folders like "Trash")
        REAL_PATH_MAPPINGS[path]?.let { return it }

        // 2. Check if it starts with a known prefix (e.g. "Trash.foo" -> "INBOX.Trash.foo")
        for ((key, value) in REAL_PATH_MAPPINGS) {
            if (path.startsWith("$key.")) {
                val suffix = path.substring(key.length)
                return value + suffix
            }
        }
        return path
    }

    /**
     * The reverse of getRealFolderPath: "INBOX.Trash" gives "Trash" and "INBOX.Trash.foo" gives
     * "Trash.foo"; an unmapped path comes back unchanged.
     */
    fun getDisplayFolderPath(realPath: String): String {
        for ((key, value) in REAL_PATH_MAPPINGS) {
            if (realPath == value) return key
            if (realPath.startsWith("$value.")) return key + realPath.substring(value.length)
        }
        return realPath
    }

    /**
     * Each folder's own initialize() runs just before its resolveParent(), which relies on the
     * short name. A parent is found by name lookup, so processing parents before children is not
     * required.
     */
    private fun resolveFolderParents() {
        synchronized(mDBFolders) {
            for (folder in mDBFolders) {
                // Initialize depth and parents
                folder.initialize()
                folder.resolveParent(this)
            }
        }
    }

    /**
     * Create a new folder on the server and add it locally.
     */
    fun createNewFolder(newPath: String, callback: OperationCallback?) {
        // Creating a name that was recently deleted must not be blocked by the stale-deletion
        // guard.
        mPendingDeletions.remove(newPath.lowercase())
        MessageManager.singleton().imapSession()
            .createFolder(
                newPath,
                object : OperationCallback {
                    override fun succeeded() {
                        synchronized(mDBFolders) {
                            if (mDBFolders.none { it.mFolderName.equals(newPath, ignoreCase = true) }) {
                                val folder = FolderRecord(newPath)
                                CacheManager.singleton().folderCreateNewRecord(folder)
                                mDBFolders.add(folder)
                                folder.resolveParent(this@FolderManager)
                            }
                        }
                        notifyDataChanges()
                        callback?.succeeded()
                    }

                    override fun failed(e: ELMailException) {
                        callback?.failed(e)
                    }
                }
            )
    }

    /**
     * Rename a folder optimistically and commit to DB.
     */
    fun renameFolder(oldPath: String, newPath: String, callback: OperationCallback?) {
        mPendingDeletions.remove(newPath.lowercase())
        MessageManager.singleton().imapSession().renameFolder(oldPath, newPath, object : OperationCallback {
            override fun succeeded() {
                // Prevent re-adding of old path via stale IMAP discovery.
                mPendingDeletions.add(oldPath.lowercase())
                synchronized(mDBFolders) {
                    // 1. Normalize and find all affected folders
                    val oldPrefix = "$oldPath."
                    val affected = ArrayList<FolderRecord>()
                    val affectedNames = LinkedHashSet<String>()

                    // Matching records are taken out and added back after their names change,
                    // because the list's sort position depends on the name. For example, renaming
                    // "Cars" to "Autos" turns "Cars.Jetta" into "Autos.Jetta". The prefix match
                    // ignores case and uses ".".
                    val dbFolderIter = mDBFolders.iterator()
                    while (dbFolderIter.hasNext()) {
                        val f = dbFolderIter.next()
                        if (f.mFolderName.equals(oldPath, ignoreCase = true) ||
                            f.mFolderName.startsWith(oldPrefix, ignoreCase = true)) {
                            affected.add(f)
                            affectedNames.add(f.mFolderName)
                            dbFolderIter.remove()
                        }
                    }

                    // 2. Remove affected from the drawer items
                    mFolderListAdapter?.let { adapter ->
                        val drawerIt = adapter.items.iterator()
                        while (drawerIt.hasNext()) {
                            val item = drawerIt.next()
                            // Drawer rows are matched on the exact old names collected above.
                            if (item is FolderListItem && affectedNames.contains(item.mFolder.mFolderName)) {
                                drawerIt.remove()
                            }
                        }
                    }

                    // 3. Rename in memory
                    for (f in affected) {
                        val oldFullPath = f.mFolderName
                        if (oldFullPath.equals(oldPath, ignoreCase = true)) {
                            f.mFolderName = newPath
                        } else if (oldFullPath.startsWith(oldPrefix, ignoreCase = true)) {
                            val suffix = oldFullPath.substring(oldPrefix.length)
                            f.mFolderName = "$newPath.$suffix"
                        }
                        f.initialize()
                        mDBFolders.add(f)
                    }

                    // 4. Update SQLite for all (root and children)
                    CacheManager.singleton().folderRenameRecord(oldPath, newPath)

                    // 5. Resolve hierarchy map
                    for (f in mDBFolders) {
                        f.resolveParent(this@FolderManager)
                    }

                    // 6. Add them back to the drawer items (automatically sorted if using sorted list)
                    mFolderListAdapter?.let { adapter ->
                        for (f in affected) {
                            adapter.items.add(FolderListItem(f))
                        }
                    }
                }
                Log.i(TAG, "Optimistic Update: Renamed '$oldPath' tree to '$newPath' (sorted).")
                notifyDataChanges()
                callback?.succeeded()
            }
            override fun failed(e: ELMailException) {
                callback?.failed(e)
            }
        })
    }

    /**
     * Removes a folder and all of its children.
     */
    fun deleteFolder(path: String, callback: OperationCallback?) {
        val pathsToDelete = ArrayList<String>()
        val foldersToRemove = ArrayList<FolderRecord>()

        synchronized(mDBFolders) {
            val rootFolder = mDBFolders.find { it.mFolderName.equals(path, ignoreCase = true) }
            val delim = rootFolder?.mDelimiter ?: getDefaultDelimiter()
            // The prefix uses the root's own delimiter, so "Cars" matches "Cars.Jetta" but not
            // "Carsale". If no such root is found, the default delimiter is used.
            val prefix = path + delim
            Log.d(TAG, "Delete request for path: $path. Current DB size: ${mDBFolders.size}")
            for (f in mDBFolders) {
                if (f.mFolderName.equals(path, ignoreCase = true) ||
                    f.mFolderName.startsWith(prefix, ignoreCase = true)) {
                    pathsToDelete.add(f.mFolderName)
                    foldersToRemove.add(f)
                    Log.d(TAG, "Delete: Matched folder for deletion: ${f.mFolderName}")
                }
            }

            if (foldersToRemove.isNotEmpty()) {
                // Guard against re-adding from stale syncs until IMAP confirms.
                for (f in foldersToRemove) mPendingDeletions.add(f.mFolderName.lowercase())

                // 1. Remove from mDBFolders (the CACHE/MODEL)
                mDBFolders.removeAll(foldersToRemove)

                // 2. Remove from mFolderList (the VIEW)
                // Use a Set of strings for reliable matching even if objects change identity
                val namesToRemove = foldersToRemove.map { it.mFolderName.lowercase() }.toSet()
                val listIter = mFolderList.iterator()
                while (listIter.hasNext()) {
                    val item = listIter.next()
                    if (item is FolderListItem &&
                        namesToRemove.contains(item.mFolder.mFolderName.lowercase())) {
                        listIter.remove()
                    }
                }

                for (f in foldersToRemove) {
                    CacheManager.singleton().folderDeleteDBInfo(f, mDBFolders)
                }
            }
        }

        if (pathsToDelete.isNotEmpty()) {
            Log.i(TAG, "Optimistic Update: Removed '${pathsToDelete.size}' folders starting with '$path' (tree).")
            notifyDataChanges()
            // Reverse sort so children come before their parents.
            pathsToDelete.sort()
            pathsToDelete.reverse()
            deleteFolderTree(pathsToDelete, callback)
        } else {
            // Nothing to delete
            callback?.succeeded()
        }
    }

    internal fun deleteFolderTree(pathList: MutableList<String>, callback: OperationCallback?) {
        if (pathList.isNotEmpty()) {
            // Deletes go one at a time, and the first failure stops the batch. Paths not yet sent
            // stay in mPendingDeletions.
            val nextPath = pathList.removeAt(0)
            Log.d(TAG, "IMAP Delete: Sending request for '$nextPath'. Remaining in batch: ${pathList.size}")
            MessageManager.singleton().imapSession().deleteFolder(
                nextPath,
                object : OperationCallback {
                    override fun succeeded() {
                        mPendingDeletions.remove(nextPath.lowercase())
                        deleteFolderTree(pathList, callback)
                    }

                    override fun failed(e: ELMailException) {
                        callback?.failed(e)
                    }
                }
            )
        } else {
            // Done
            callback?.succeeded()
        }
    }

    fun getFolderData(folderId: Long): FolderRecord? {
        // Checked before the list scan because the outbox is not stored in dbFolders.
        if (folderId == FolderRecord.sOutbox.mId) {
            return FolderRecord.sOutbox
        }
        synchronized(mDBFolders) {
            for (folder in mDBFolders) {
                if (folder.mId == folderId) return folder
            }
        }
        return null
    }

    fun getFolderData(folderName: String?): FolderRecord? {
        if (folderName == null) return null
        if (FolderRecord.sOutbox.mFolderName.equals(folderName, ignoreCase = true)) {
            return FolderRecord.sOutbox
        }
        synchronized(mDBFolders) {
            for (folder in mDBFolders) {
                if (folder.mFolderName.equals(folderName, ignoreCase = true)) return folder
            }
        }
        return null
    }

    fun getCurrentFolderData(): FolderRecord? {
        return getFolderData(mCurrentFolderPath)
    }

    val currentFolderData: FolderRecord?
        @JvmName("currentFolderDataValue") get() = getCurrentFolderData()

    /**
     * Posts the unread mail notification when the Inbox holds more unseen messages than at the
     * last check, and removes it when nothing is unseen. The count is stored for the next check.
     */
    fun updateUnreadCountNotification() {
        val context = MyEarthLink.getAppContext()
        val inbox = getFolderData(INBOX) ?: return
        val unseenCount = inbox.mFolderUnseenCount
        val previousCount = PrefsManager.getPreviousUnreadMailNotificationCount(0L)
        PrefsManager.setUnreadMailNotificationCount(unseenCount)
        if (unseenCount <= 0L) {
            ElnkNotificationManager.cancelMailNotification(context)
            return
        }
        if (unseenCount <= previousCount || !PrefsManager.getUnreadMailNotification(true)) return

        val intent = Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            context, ElnkNotificationManager.MAIL_NOTIFICATION_ID, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(context, ElnkNotificationManager.COMMON_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_small)
            .setContentTitle(context.getString(R.string.app_name))
            .setContentText(if (unseenCount == 1L) "1 unread message" else "$unseenCount unread messages")
            .setNumber(unseenCount.toInt())
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
        try {
            NotificationManagerCompat.from(context).notify(ElnkNotificationManager.MAIL_NOTIFICATION_ID, notification)
        } catch (e: SecurityException) {
            // Notification permission not granted: the notice is dropped.
        }
    }

    companion object {
        private const val TAG = "FolderManager"
        const val EDIT_ACTION_NEW = 0
        const val EDIT_ACTION_EDIT = 1
        const val KNOWN_SPAM_FOLDER = "Known spam"
        const val SUSPECT_EMAIL_FOLDER = "Suspect Email"

        // Constants
        const val INBOX = "INBOX"
        private const val DRAFTS = "Drafts"
        private const val SENT = "Sent"
        private const val TRASH = "Trash"
        private const val SENT_SPAM = "Sent Spam"
        private const val BLOCKED_EMAIL = "Blocked Email"
        private const val ANTI_VIRUS = "AntiVirus"
        private const val QUARANTINE = "Quarantine"
        private const val DEFAULT_DELIMITER = "."

        @JvmField
        val SPAM_FOLDERS = arrayOf(KNOWN_SPAM_FOLDER, SENT_SPAM)
        /**
         * Folders in this list are disabled as targets in the parent-picking list.
         */
        private val INVALID_PARENTS = arrayOf(DRAFTS, SUSPECT_EMAIL_FOLDER, SENT_SPAM)

        // Mapping of virtual/display paths to real IMAP paths
        private val REAL_PATH_MAPPINGS = hashMapOf(
            DRAFTS to "INBOX$DEFAULT_DELIMITER$DRAFTS",
            SENT to "INBOX$DEFAULT_DELIMITER$SENT",
            TRASH to "INBOX$DEFAULT_DELIMITER$TRASH",
            BLOCKED_EMAIL to "EarthLink Services${DEFAULT_DELIMITER}spamBlocker${DEFAULT_DELIMITER}$BLOCKED_EMAIL",
            SUSPECT_EMAIL_FOLDER to "EarthLink Services${DEFAULT_DELIMITER}spamBlocker${DEFAULT_DELIMITER}$SUSPECT_EMAIL_FOLDER",
            KNOWN_SPAM_FOLDER to "EarthLink Services${DEFAULT_DELIMITER}spamBlocker${DEFAULT_DELIMITER}$KNOWN_SPAM_FOLDER",
            ANTI_VIRUS to "EarthLink Services${DEFAULT_DELIMITER}$ANTI_VIRUS",
            QUARANTINE to "EarthLink Services${DEFAULT_DELIMITER}$ANTI_VIRUS${DEFAULT_DELIMITER}$QUARANTINE",
            SENT_SPAM to "EarthLink Services${DEFAULT_DELIMITER}$SENT_SPAM"
        )

        @JvmField
        val SYSTEM_FOLDERS = arrayOf(
            INBOX, DRAFTS, SENT, TRASH
        )

        private val SYSTEM_FOLDER_ICONS = intArrayOf(
            R.drawable.inbox,
            R.drawable.empty_box,
            R.drawable.sent,
            R.drawable.ic_trash_folder
        )

        /**
         * These are regex metacharacters. initialize() escapes them before splitting.
         */
        private val DELIMITERS_TO_ESCAPE = hashSetOf(".", "|", "/", "\\")

        // Manager set up.
        @JvmStatic
        fun singleton(): FolderManager {
            // Resolved through Koin, so every caller gets the instance registered there.
            return KoinJavaComponent.get(FolderManager::class.java)
        }

        @JvmStatic
        fun getDefaultDelimiter(): String = defaultDelimiter


        private var defaultDelimiter = "."

        /**
         * Rewrites the real-path mappings and every stored record's delimiter. Depth, short names
         * and parents are not recomputed until initialize() runs again.
         */
        @JvmStatic
        fun setDefaultDelimiter(delimiter: String) {
            defaultDelimiter = delimiter

            // Update REAL_PATH_MAPPINGS with the new delimiter
            REAL_PATH_MAPPINGS[DRAFTS] = "${INBOX}${delimiter}$DRAFTS"
            REAL_PATH_MAPPINGS[SENT] = "${INBOX}${delimiter}$SENT"
            REAL_PATH_MAPPINGS[TRASH] = "${INBOX}${delimiter}$TRASH"
            REAL_PATH_MAPPINGS[BLOCKED_EMAIL] = "EarthLink Services${delimiter}spamBlocker${delimiter}${BLOCKED_EMAIL}"
            REAL_PATH_MAPPINGS[SUSPECT_EMAIL_FOLDER] = "EarthLink Services${delimiter}spamBlocker${delimiter}${SUSPECT_EMAIL_FOLDER}"
            REAL_PATH_MAPPINGS[KNOWN_SPAM_FOLDER] = "EarthLink Services${delimiter}spamBlocker${delimiter}${KNOWN_SPAM_FOLDER}"
            REAL_PATH_MAPPINGS[ANTI_VIRUS] = "EarthLink Services${delimiter}${ANTI_VIRUS}"
            REAL_PATH_MAPPINGS[QUARANTINE] = "EarthLink Services${delimiter}${ANTI_VIRUS}${delimiter}${QUARANTINE}"
            REAL_PATH_MAPPINGS[SENT_SPAM] = "EarthLink Services${delimiter}${SENT_SPAM}"

            // Propagate new delimiter to all folders in DB to enforce consistency
            val manager = singleton()
            synchronized(manager.mDBFolders) {
                for (f in manager.mDBFolders) {
                    if (f.mDelimiter != delimiter) {
                        f.mDelimiter = delimiter
                    }
                }
            }
        }
    }


}
