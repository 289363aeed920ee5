/*
 * Shows the message list of the mail folder chosen in the drawer and turns user gestures into
 * MessageManager and FolderManager calls: pull-to-refresh, row taps, swipe actions, multi-select
 * menu actions, sorting and moves between folders. Destructive and spam actions first show a
 * dialog through UIUtils. They finish in listeners registered with DialogFragmentReceiver in
 * onCreate under the companion's action strings, and onDestroy unregisters them. setupUiAfterLogin
 * builds the views from onCreateView and runs again from showPrimaryContent while mIsDataLoaded is
 * false. The quota bar is drawn from PrefsManager values and redrawn on QuotaUpdatedEvent while
 * the fragment is started.
 */
package com.belrivik.myearthlink.presentation.mail.view

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ABWrapperBase
import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Contact
import com.belrivik.myearthlink.presentation.login.RequireLoginFragment
import com.belrivik.myearthlink.presentation.mail.adapter.ISortingCallback
import com.belrivik.myearthlink.presentation.mail.adapter.SortByAdapter
import com.belrivik.myearthlink.presentation.mail.adapters.MessageListAdapter
import com.belrivik.myearthlink.presentation.mail.adapters.MessageListFilterAdapter
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.models.MessageListItemData
import com.belrivik.myearthlink.presentation.mail.models.toReportNotSpam
import com.belrivik.myearthlink.presentation.mail.models.toReportSpam
import com.belrivik.myearthlink.presentation.mail.viewmodel.MailSyncViewModel
import com.belrivik.myearthlink.presentation.settings.ui.SettingsMainActivity
import com.belrivik.myearthlink.ui.ELSpinnerAdapter
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.events.QuotaUpdatedEvent
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver

import java.io.Serializable
import java.util.Collections
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements ISortingCallback so the SortByAdapter built in openSortPopUp can report the chosen
 * row through onSortingSelected. Most view fields below are found in setupUiAfterLogin and used
 * through safe calls, so handlers that run before the views exist do nothing.
 */
class MailFragment : RequireLoginFragment(), ISortingCallback {
    /**
     * Taken from the MessageManager singleton rather than created here, so its checked messages,
     * filter and swipe state are the ones every handler in this fragment reads and changes. It
     * stays null when the account has no mail address.
     */
    internal var mMessageListAdapter: MessageListAdapter? = null
    internal var mSpinner: ELSwipeRefreshLayout? = null
    private var mEmptyView: RelativeLayout? = null
    private var mMessageList: ListView? = null
    internal var mSyncLayout: View? = null

    /**
     * Timeout that ends a manual pull-to-refresh after ten seconds even if the server callbacks
     * never arrive. It is kept in a field so stopManualRefresh and a new pull can remove the
     * pending copy.
     */
    private var mRefreshTimeoutRunnable: Runnable? = null
    /**
     * True from the start of a pull-to-refresh until stopManualRefresh runs;
     * shouldShowToolbarSpinner and mUpdateRunnable read it to decide whether the spinners stay on.
     */
    internal var mIsManualRefreshing = false

    /**
     * Count of showPrimaryContent calls to skip after opening a message. The row click sets it to
     * 4, and each call made while it is above zero only decrements it. Example: after one open,
     * calls one to four bring it from 4 down to 0, and the fifth call behaves normally again.
     */
    private var isBackFromMessageView = 0

    /**
     * Chooses the branch showPrimaryContent takes: false means full setup plus a server refresh,
     * and true means only reapplying the filter. Pull-to-refresh, a folder change,
     * hidePrimaryContent and onDestroy clear it.
     */
    private var mIsDataLoaded = false

    /**
     * Messages chosen for a move before FolderEditActivity is launched. A swipe move stores the
     * single swiped message here, so onActivityResult moves that one instead of the checked
     * selection. It is reset to null whenever a CHOOSE_MOVE_FOLDER result arrives.
     */
    private var mPendingMoveMessages: List<Message>? = null

    /**
     * Set after the first full display so the saved drawer state is applied only once;
     * hidePrimaryContent clears it again.
     */
    private var mInitializationComplete = false

    /**
     * Tracked by the drawer callbacks, saved in onSaveInstanceState and read back in
     * setupUiAfterLogin so the first full showPrimaryContent can reopen the drawer.
     */
    private var mDrawerOpen = false
    private var mSearchButton: LinearLayout? = null

    private var sortByText: TextView? = null
    private var popupWindowCompat: PopupWindow? = null
    private var mainView: View? = null
    /**
     * Kept because setupUiAfterLogin runs again later from showPrimaryContent and needs the same
     * saved filter checks and drawer flag.
     */
    private var onCreateViewSavedInstance: Bundle? = null
    private var mailQuotaProgress: ProgressBar? = null
    private var mailQuotaText: TextView? = null

    /**
     * Koin-provided view model tied to this fragment. It fetches quota and preferences and sends
     * spam reports, and setupViewModelObservers collects its results.
     */
    internal val mailSyncViewModel: MailSyncViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true) // enable our menu

        // Registered in onCreate rather than onCreateView, so the listeners are added once per
        // fragment instance and survive view recreation; onDestroy removes the same six actions.
        setupDialogListeners()

        // Saves the current message index when this fragment goes away and restores it on start.
        lifecycle.addObserver(MessageManager.singleton())
    }

    // onQuotaUpdatedEvent is delivered while the fragment is started.
    override fun onStart() {
        super.onStart()
        // EventBus throws if the same subscriber registers twice, hence the check. onStop undoes
        // the registration, so quota events arrive only while the fragment is started.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        // A later showPrimaryContent on this instance takes the full setup path again.
        mIsDataLoaded = false

        // Unregister for notifying when we want to show a dialog.
        DialogFragmentReceiver.unregisterDialogListener(EMPTY_TRASH_CONFIRMATION_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(KNOWN_SPAM_DELETE_MESSAGE_CONFIRMATION_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(DELETE_MESSAGE_CONFIRMATION_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(MOVE_TO_TRASH_CONFIRMATION_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(SPAM_CONFIRMATION_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(NOT_SPAM_CONFIRMATION_ACTION)
    }

    override fun currentFragment(): Fragment = this

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        try {
            // Filter checks exist only for accounts with mail, because mFilterAdapter is assigned
            // only on that branch of setupUiAfterLogin. The two keys written here are the ones
            // read back there.
            if (AILoginManager.hasElnkEmail) {
                mFilterAdapter?.mChecks?.let {
                    outState.putBooleanArray("checkedItems", it)
                }
                outState.putBoolean("drawerOpen", isDrawerOpen)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated root and the bundle are stored because showPrimaryContent calls
        // setupUiAfterLogin again with them once login content is shown.
        mainView = inflater.inflate(R.layout.mail_fragment, container, false)
        onCreateViewSavedInstance = savedInstanceState
        mainView?.let { setupUiAfterLogin(it, savedInstanceState) }
        return mainView
    }

    /**
     * Ends a manual refresh from three paths: the ten-second timeout, or success or failure of the
     * server refresh. Calling it twice is harmless, because it only clears the flag, removes a
     * timeout that may already be gone and hides the spinner again. The spinner change is posted
     * through the view's queue, so it runs on the UI thread whatever thread the callback came
     * from. The toolbar spinner is checked after the flag is false, so it turns off.
     */
    internal fun stopManualRefresh() {
        mIsManualRefreshing = false

        mRefreshTimeoutRunnable?.let {
            mSpinner?.removeCallbacks(it)
        }
        mRefreshTimeoutRunnable = null

        mSpinner?.apply {
            post {
                mSpinner?.isRefreshing = false
                setActionBarSmallSpinnerActive(shouldShowToolbarSpinner())
            }
        }
    }

    /**
     * The toolbar spinner is only shown while this fragment is the current fragment and a manual
     * refresh is running.
     *
     * @return true if the toolbar spinner for the Mail Fragment should be shown
     */
    private fun shouldShowToolbarSpinner(): Boolean {
        // Compared by identity, so only this instance drives the toolbar spinner.
        if (sCurrentFragment !== this) {
            return false
        }
        return mIsManualRefreshing
    }

    /**
     * Finds the views and wires every listener. It runs from onCreateView and again from
     * showPrimaryContent while data is not loaded, so the same views get their adapter, listeners
     * and update runnable assigned again.
     */
    private fun setupUiAfterLogin(
        mainView: View,
        savedInstanceState: Bundle?
    ) {
        // initialize UI elements
        // Find the content view

        mSpinner = mainView.findViewById(R.id.progressSpinner)
        mailQuotaProgress = mainView.findViewById(R.id.mailQuotaProgress)
        mailQuotaText = mainView.findViewById(R.id.totalMailQuota)
        sortByText = mainView.findViewById(R.id.sortByTv)
        sortByText?.apply {
            setOnClickListener {
                openSortPopUp()
            }
        }

        // Pull-to-refresh. Without a network the spinner is dropped at once. With a network, the
        // data is marked unloaded so the next showPrimaryContent runs full setup, the
        // manual-refresh state starts, and a fresh ten-second timeout is armed before the server
        // refresh is requested.
        mSpinner?.apply {
            setOnRefreshListener {
                if (NetworkUtils.isNetworkAvailable(
                        MyEarthLink.getAppContext(),
                        true,
                        true
                    )
                ) {
                    mIsDataLoaded = false

                    mIsManualRefreshing = true
                    isRefreshing = true
                    // The small toolbar spinner follows the pull only while this fragment is the
                    // current one.
                    setActionBarSmallSpinnerActive(sCurrentFragment === this@MailFragment)

                    // Queues the spinner-state update. With no update runnable, the pull spinner
                    // is turned off instead of being left spinning.
                    mUpdateRunnable?.let {
                        mSpinner?.post(it)
                    } ?: run { mSpinner?.isRefreshing = false }

                    // Removing an earlier timeout first means a second pull within ten seconds
                    // gets its own full ten seconds instead of being ended by the first timer.
                    mRefreshTimeoutRunnable?.let {
                        mSpinner?.removeCallbacks(it)
                    }

                    mRefreshTimeoutRunnable = Runnable { stopManualRefresh() }

                    mSpinner?.postDelayed(mRefreshTimeoutRunnable!!, 10000)

                    // A server refresh without force. Both callbacks end the manual refresh, and
                    // only success reapplies the filter.
                    MessageManager.singleton().refreshMessageList(
                        cacheOnly = false,
                        isForSort = false,
                        callback = object : OperationCallback {
                            override fun succeeded() {
                                stopManualRefresh()
                                mMessageListAdapter?.reapplyFilter()
                            }

                            override fun failed(e: ELMailException) {
                                stopManualRefresh()
                            }
                        },
                        force = false
                    )
                    // Each pull also refetches quota and mail preferences through the view model.
                    fetchMailSyncData()
                } else {
                    mSpinner?.isRefreshing = false
                }
            }
        }

        // Brings the spinners in line with login and list state. It is posted after setup, after a
        // pull, on a folder switch and in showPrimaryContent. When there is no login, no mail
        // address, or a new password is required, the toolbar spinner is forced off and nothing
        // else changes.
        mUpdateRunnable = Runnable {
            mSpinner?.apply {
                if (!AILoginManager.isLoggedIn() || !AILoginManager.hasElnkEmail || PrefsManager.getIsNewPasswordNeeded()) {
                    setActionBarSmallSpinnerActive(false)
                    return@Runnable
                }

                setActionBarSmallSpinnerActive(shouldShowToolbarSpinner())

                // While a skeleton is showing, stop the spinner unless a manual refresh is running.
                if (mMessageListAdapter?.isSkeletonShowing() == true) {
                    // If the pull spinner is not showing there is nothing to stop. Otherwise only
                    // a non-manual refresh is stopped, so a skeleton never hides a pull the user
                    // started.
                    if (!isRefreshing) return@Runnable

                    if (!mIsManualRefreshing) isRefreshing = false
                }
            }
        }
        // Posted rather than run inline, so it runs on the UI thread after this setup returns.
        mSpinner?.post(mUpdateRunnable!!)

        mSearchButton = mainView.findViewById(R.id.search_button)
        mSearchButton?.setOnClickListener {
            val searchIntent = Intent(activity, MailSearchActivity::class.java)
            // Request code 32 equals AUTH_ERROR_CODE, so an AUTH_ERROR_RESULT_CODE returned by
            // search is handled as a login error in onActivityResult, just as for compose, message
            // view and the folder editor.
            startActivityForResult(searchIntent, 32)
        }

        if (AILoginManager.hasElnkEmail) {
            // Message-list wiring happens only for accounts with mail. Otherwise the adapter stays
            // null, and the list below is given a null adapter.
            mMessageListAdapter =
                MessageManager.singleton().getMessageListAdapter(MyEarthLink.getAppContext()) as MessageListAdapter?

            mMessageListAdapter?.setOnCheckboxListener {
                (activity as? AppCompatActivity)?.apply {
                    invalidateOptionsMenu()
                    setActionBarForSelections(this)
                }
            }

            // Swipe buttons carry their action name in the plain tag and the row index under
            // R.id.list_item_position. A missing tag, a missing index, an index at or past
            // getCount, or a row with no message is ignored.
            mMessageListAdapter?.setOnSwipeItemsClickListener { v ->
                if (v.tag != null) {
                    val action: String = v.tag as String
                    val position = v.getTag(R.id.list_item_position) as? Int
                    if (position != null && position < mMessageListAdapter!!.getCount()) {
                        val viewHolder = mMessageListAdapter!!.getItem(position)
                        viewHolder?.message?.let { msg ->
                            when {
                                action.equals("read_unread", ignoreCase = true) -> {
                                    // Toggles bit 1 of mFlags, the bit the read and unread menu
                                    // actions set and clear. Example: mFlags 5 has bit 1 set, so
                                    // the swipe clears it; mFlags 4 does not, so the bit is set.
                                    // No callback is passed, so failures here are not reported.
                                    if ((msg.mFlags and 1) == 0) {
                                        MessageManager.singleton().setMessagesFlag(
                                            java.util.Collections.singletonList(msg),
                                            1,
                                            null
                                        )
                                    } else {
                                        MessageManager.singleton().clearMessagesFlag(
                                            java.util.Collections.singletonList(msg),
                                            1,
                                            null
                                        )
                                    }
                                }

                                action.equals("flag_unflag", ignoreCase = true) -> {
                                    // The same toggle on bit 4, the bit the flag and remove-flag
                                    // menu actions use. Example: mFlags 5 has it and is cleared,
                                    // while mFlags 1 lacks it and gets it set.
                                    if ((msg.mFlags and 4) == 0) {
                                        MessageManager.singleton().setMessagesFlag(
                                            java.util.Collections.singletonList(msg),
                                            4,
                                            null
                                        )
                                    } else {
                                        MessageManager.singleton().clearMessagesFlag(
                                            java.util.Collections.singletonList(
                                                msg
                                            ), 4, null
                                        )
                                    }
                                }

                                action.equals("move", ignoreCase = true) -> {
                                    // startActivityForResult needs an attached fragment, so a
                                    // swipe that arrives after detachment does nothing.
                                    if (isAdded) {
                                        val choosingIntent = Intent(
                                            MyEarthLink.getAppContext(),
                                            FolderEditActivity::class.java
                                        )
                                        choosingIntent.action = "choose_for_message"
                                        choosingIntent.putExtra(
                                            "CurrentFolder",
                                            FolderManager.singleton().getCurrentFolderData() as Serializable?
                                        )
                                        // Storing the single swiped message makes onActivityResult
                                        // move it rather than whatever is checked at that moment.
                                        mPendingMoveMessages =
                                            java.util.Collections.singletonList(msg)

                                        startActivityForResult(choosingIntent, CHOOSE_MOVE_FOLDER)
                                    }
                                }

                                action.equals("trash", ignoreCase = true) -> {
                                    // Follows the same rules as the trash menu action, so in
                                    // Trash, Outbox or a known-spam folder even a single swipe
                                    // asks for confirmation.
                                    trashMessages(java.util.Collections.singletonList(msg))
                                }
                            }

                            // Runs for any action on a valid row, right after the call is started
                            // and before any asynchronous operation above has finished.
                            mMessageListAdapter?.reapplyFilter()
                        }
                    }
                }
            }
        }

        // Message list under drawer
        mEmptyView = mainView.findViewById(R.id.empty_list)
        mMessageList = mainView.findViewById(R.id.message_list)
        mMessageList?.apply {
            mMessageList?.setAdapter(mMessageListAdapter)
            mMessageList?.isFastScrollEnabled = true

            // Slow the fling velocity down to 1/3 normal.
            mMessageList?.setFriction(3 * ViewConfiguration.getScrollFriction())

            // Don't show the fast scroll bar unless this list view is actually used.
            mMessageList?.isFastScrollAlwaysVisible = false

            // Row tap. It records the tapped index in MessageManager, logs an age-bucket event,
            // sets bit 1 on the message, then opens drafts and outbox items in ComposeActivity and
            // everything else in MessageViewActivity. A row without a message only records the
            // index.
            mMessageList?.setOnItemClickListener(OnItemClickListener { parent: AdapterView<*>?, view: View, position: Int, id: Long ->
                val msgManager = MessageManager.singleton()

                msgManager.setCurrentMessageIndex(position, false)

                val messageData = mMessageListAdapter?.getItem(position)

                messageData?.let {
                    val message = messageData.message

                    message?.let { msg ->
                        val now = System.currentTimeMillis()
                        // Buckets are tested from the oldest down, so each message lands in
                        // exactly one. Example: a message older than FORTY_FIVE_DAYS_MILLIS but
                        // not older than SIXTY_DAYS_MILLIS fails the first three tests and yields
                        // Mail_ReadOlderThan45Days.
                        val timeDiff = now - msg.mTimestamp

                        val readTimeEvent = when {
                            timeDiff > Constants.ONE_TWENTY_DAYS_MILLIS -> "Mail_ReadOlderThan120Days"
                            timeDiff > Constants.NINETY_DAYS_MILLIS -> "Mail_ReadOlderThan90Days"
                            timeDiff > Constants.SIXTY_DAYS_MILLIS -> "Mail_ReadOlderThan60Days"
                            timeDiff > Constants.FORTY_FIVE_DAYS_MILLIS -> "Mail_ReadOlderThan45Days"
                            timeDiff > Constants.THIRTY_DAYS_MILLIS -> "Mail_ReadOlderThan30Days"
                            else -> "Mail_ReadWithin30Days"
                        }

                        // Each tap fires one analytics event with value 1 through a newly created
                        // queue object.
                        ApplicationFirebaseEventQueue().fireEvent(readTimeEvent, 1)

                        // Bit 1 is set on every tap, whatever the folder. It happens before the
                        // drafts and outbox branch, and no callback is passed.
                        msgManager.setMessagesFlag(
                            Collections.singletonList(msg),
                            1,
                            null
                        )

                        val currentFolder = FolderManager.singleton().getCurrentFolderData()

                        // If this is drafts or outbox, open the message in an editor
                        if (currentFolder != null && (currentFolder.isDrafts || currentFolder.isOutbox)) {
                            val editIntent = Intent(view.context, ComposeActivity::class.java)

                            val composeType: Int =
                                if (currentFolder.isDrafts) 4 else 5

                            editIntent.putExtra("compose_type", composeType)
                            editIntent.putExtra(
                                "source_type",
                                1
                            )
                            startActivityForResult(editIntent, 32)
                            // The editor branch returns before isBackFromMessageView is set, so
                            // coming back from ComposeActivity goes through the normal
                            // showPrimaryContent path.
                            return@OnItemClickListener
                        }

                        // Open a message view activity
                        val messageViewIntent = Intent(view.context, MessageViewActivity::class.java)

                        messageViewIntent.putExtra(
                            "source_type",
                            1
                        )
                        // Set only for the message view. The next four showPrimaryContent calls
                        // therefore skip both setup and refresh.
                        isBackFromMessageView = 4
                        startActivityForResult(messageViewIntent, 32)
                    }
                }
            })
        }
        mSpinner?.setViewToTrack(mMessageList)

        // Set up the drop down.
        if (AILoginManager.hasElnkEmail) {
            // Also taken from the MessageManager singleton, so its check states outlive this
            // fragment's views.
            mFilterAdapter = MessageManager.singleton().getFilterAdapter()

            // Restore filtering values and drawer open state.
            if (savedInstanceState != null) {
                // Saved checks are copied position by position, only up to the current filter list
                // length. A longer saved array drops its extra entries, and a shorter one leaves
                // the remaining checks untouched.
                val checks = savedInstanceState.getBooleanArray("checkedItems")

                checks?.let {
                    mFilterAdapter?.mChecks?.let { filterChecks ->
                        var i = 0

                        for (tf in it) {
                            if (i < filterChecks.size) filterChecks[i] = tf
                            i++
                        }

                    }
                }

                mDrawerOpen = savedInstanceState.getBoolean("drawerOpen")
            }

            // The filter adapter also serves as the action-bar drop-down adapter, hence the cast
            // to ELSpinnerAdapter.
            setActionBarDropDownAdapter(mFilterAdapter as ELSpinnerAdapter?)
            // On a filter change the message adapter's Filter runs, and then the empty view is
            // attached only while filtering. An unfiltered empty folder therefore shows no
            // empty-state view. onDestroyView removes this listener.
            mFilterAdapter?.setOnFilterChangedListener(object : MessageListFilterAdapter.OnFilterChangedListener {
                override fun onFilterChanged(filterString: String) {
                    mMessageListAdapter?.apply {
                        val filter = getFilter()
                        filter?.filter(filterString)
                    }

                    requireActivity().runOnUiThread {
                        mMessageList?.apply {
                            val newEmptyView =
                                if (mFilterAdapter != null && mFilterAdapter!!.isFiltering) mEmptyView else null

                            setEmptyView(newEmptyView)
                        }
                    }
                }
            })

            mFilterAdapter?.apply {
                // The filter adapter is registered to hear when the message adapter finishes
                // filtering.
                mMessageListAdapter?.addFilteringCompleteListener(this)
            }

            mMessageList?.setEmptyView(if (mFilterAdapter != null && mFilterAdapter!!.isFiltering) mEmptyView else null)
            setActionBarSelectAllCheckboxChecked(mMessageListAdapter != null && mMessageListAdapter!!.allMessagesChecked())
            // The select-all box checks or clears every message according to its new state. The
            // menu and action bar are then rebuilt for the new selection.
            setActionBarSelectAllCheckboxListener(View.OnClickListener { v: View? ->
                val checkbox = v as CheckBox

                if (checkbox.isChecked) {
                    mMessageListAdapter?.checkAllMessages()
                    Log.d(TAG, "Select them all")
                } else {
                    mMessageListAdapter?.clearCheckedMessages()
                    Log.d(TAG, "Deselect them all")
                }
                (activity as? AppCompatActivity)?.apply {
                    invalidateOptionsMenu()
                    setActionBarForSelections(this)
                }
            })
        }
        mSyncLayout = mainView.findViewById(R.id.mail_sync_layout)
        mSyncLayout?.visibility = View.GONE

        // A full download from scratch runs only when the user is logged in with mail, no new
        // password is required and the size info has not been stored yet. The flag is set only on
        // success, so a failed attempt is tried again the next time setup runs. The sync layout
        // stays visible until either callback hides it.
        if (AILoginManager.isLoggedIn() && AILoginManager.hasElnkEmail && !PrefsManager.getIsMailSizeInfoDownloaded() && !PrefsManager.getIsNewPasswordNeeded()) {
            mSyncLayout?.visibility = View.VISIBLE
            MessageManager.singleton()
                .refreshMailDataFromScratch(object : OperationCallback {
                    override fun succeeded() {
                        mSyncLayout?.visibility = View.GONE
                        PrefsManager.setIsMailSizeInfoDownloaded(true)
                    }

                    override fun failed(e: ELMailException) {
                        mSyncLayout?.visibility = View.GONE
                    }
                })
        }

        setupViewModelObservers()
        fetchMailSyncData()
    }

    private fun setupViewModelObservers() {
        // The collectors live in the view's lifecycle scope. They restart each time the view
        // reaches STARTED and are cancelled when it stops, so results never reach a destroyed
        // view.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Quota (stored, then shown), spam / not-spam results and the sync state.
                launchViewModelObservers(this)
            }
        }
    }

    /**
     * A null consumer UUID becomes an empty string, and both requests are then skipped.
     */
    private fun fetchMailSyncData() {
        if (AILoginManager.isLoggedIn() && AILoginManager.hasElnkEmail) {
            val consumerUUID = AILoginManager.getConsumerUUID() ?: ""
            if (consumerUUID.isNotEmpty()) {
                mailSyncViewModel.getMailQuota(consumerUUID)
                mailSyncViewModel.getMailPreferences(consumerUUID)
            }
        }
    }

    /**
     * A new popup is built each time. The field keeps the latest one so onSortingSelected can
     * dismiss it, and being focusable lets it take input while shown.
     */
    private fun openSortPopUp() {
        popupWindowCompat = PopupWindow(requireContext())

        val view: View = layoutInflater.inflate(R.layout.sorting_layout, null)
        val sortingRecycler = view.findViewById<RecyclerView>(R.id.sortingRecycler)
        sortingRecycler.layoutManager = LinearLayoutManager(requireContext())
        sortingRecycler.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        val sortAdapter = SortByAdapter(this)
        // Passes the stored sort position to the adapter so the current choice is marked.
        sortAdapter.getCurrentSelectedPosition(PrefsManager.getCurrentSelectedSortMail())
        sortingRecycler.adapter = sortAdapter


        popupWindowCompat?.elevation = 10.0F
        popupWindowCompat?.contentView = view
        popupWindowCompat?.isFocusable = true
        // Shown below sortByText and shifted 70 pixels to the left; with no text view, nothing
        // appears.
        sortByText?.let { popupWindowCompat?.showAsDropDown(it, -70, 0, Gravity.START) }
    }

    /**
     * Draws the quota bar from two PrefsManager values in KB. Example: 460800 used of 1048576
     * total gives round(43.95) = 44 percent and 1048576 / 1024 = 1024 MB, so the text reads 44% of
     * 1024 MB used. The bar max is fixed at 100, so its position is the same percent.
     */
    internal fun setUpMailQuotaData() {
        try {
            val totalQuota = PrefsManager.getMailTotalQuota() //in KB
            val usedQuota = PrefsManager.getMailUsedQuota() //in KB

            // A total of zero or less falls back to the 0% display, which also avoids dividing by
            // zero; any exception takes the same fallback.
            if (totalQuota > 0) {
                val quotaUsedKB = usedQuota.toFloat()
                val quotaTotalKB = totalQuota.toFloat()

                val percent = Math.round(quotaUsedKB / quotaTotalKB * 100)
                mailQuotaProgress?.max = 100
                mailQuotaProgress?.progress = percent
                setMailQuotaColor(percent)

                val str = "$percent% of ${Math.round(quotaTotalKB / 1024)} MB used"
                val span = SpannableString(str)

                val color = getQuotaColor(percent)
                // The span ends one past the first percent sign, so it covers the number and the
                // sign for any digit count. In the example above it covers 0..3, the text 44%.
                val end = str.indexOf("%") + 1
                span.setSpan(ForegroundColorSpan(color), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                span.setSpan(StyleSpan(Typeface.BOLD), 0, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

                mailQuotaText?.text = span
            } else {
                setEmptyQuota()
            }
        } catch (ex: Exception) {
            setEmptyQuota()
        }
    }

    /**
     * Fixed zero display; the span covers 0..2, the characters 0%.
     */
    private fun setEmptyQuota() {
        mailQuotaProgress?.max = 100
        mailQuotaProgress?.progress = 0
        setMailQuotaColor(0)

        val nullSpan = SpannableString("0% of 0 MB used")

        val nullColor = getQuotaColor(0)
        nullSpan.setSpan(ForegroundColorSpan(nullColor), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        nullSpan.setSpan(StyleSpan(Typeface.BOLD), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        mailQuotaText?.text = nullSpan
    }

    /**
     * Three tint bands by percent: above 97, above 90, and 90 or below. Both tests are strict, so
     * 98 takes the first color, 95 the second, and exactly 90 the third.
     */
    private fun getQuotaColor(percent: Int): Int {
        return when {
            percent > 97 -> Color.parseColor("#e85d6b")
            percent > 90 -> Color.parseColor("#eda76d")
            else -> Color.parseColor("#a4d396")
        }
    }

    private fun setMailQuotaColor(percent: Int) {
        mailQuotaProgress?.progressTintList = ColorStateList.valueOf(getQuotaColor(percent))
    }

    /**
     * Called when this fragment becomes the active page. The toolbar is shown only when logged in,
     * and the hamburger only for accounts with mail.
     */
    override fun onFragmentActivated() {
        super.onFragmentActivated()

        // Re-use the behavior of onResume to adjust the custom layout.
        if (AILoginManager.isLoggedIn()) {
            setToolbarVisibility(true)
        }

        setActionBarHamburgerVisible(AILoginManager.hasElnkEmail)

        adjustLayoutForLoginState()
    }

    /**
     * Leaving the page restores the plain title, hides every other action-bar element this
     * fragment uses and stops its small spinner.
     */
    override fun onFragmentDisactivated() {
        super.onFragmentDisactivated()

        setActionBarTitleVisible(true)
        setActionBarHamburgerVisible(false)
        setActionBarSelectAllGroupVisible(false)
        setActionBarDropDownVisible(false)
        setActionBarSmallSpinnerActive(false)
    }

    /**
     * Each listener receives the dialog's result intent. ButtonPressed holds the DialogInterface
     * button, and UserData holds the list given to UIUtils.showDialog, if any. Only
     * BUTTON_POSITIVE performs the action.
     */
    private fun setupDialogListeners() {
        // Register for notifying when we want to show a dialog.
        DialogFragmentReceiver.registerDialogListener(
            KNOWN_SPAM_DELETE_MESSAGE_CONFIRMATION_ACTION
        ) { intent ->
            val id = intent.getIntExtra("ButtonPressed", 0)

            // Clear the list of checked messages.
            mMessageListAdapter?.clearCheckedMessages()

            (activity as? AppCompatActivity)?.apply {
                invalidateOptionsMenu()
                setActionBarForSelections(this)
            }

            val data = intent.getSerializableExtra("UserData") as? ArrayList<*>

            if (id == DialogInterface.BUTTON_POSITIVE && data != null) {
                // Deletion happens only if the folder shown is still a known-spam folder. It
                // targets the folder record named Known spam, which must exist, or the non-null
                // assertion throws.
                val folder = FolderManager.singleton().getCurrentFolderData()

                if (folder != null && folder.isKnowSPAMFolder) {
                    MessageManager.singleton().deleteMessages(
                        data as List<Message>,
                        FolderManager.singleton().getFolderData("Known spam")!!,
                        BatchOperationCallback()
                    )
                }
            }
        }

        // Register for notifying when we want to show a dialog.
        DialogFragmentReceiver.registerDialogListener(
            EMPTY_TRASH_CONFIRMATION_ACTION
        ) { intent ->
            val id = intent.getIntExtra("ButtonPressed", 0)

            if (id == DialogInterface.BUTTON_POSITIVE) {
                // Clear the list of checked messages.
                mMessageListAdapter?.clearCheckedMessages()

                (activity as? AppCompatActivity)?.apply {
                    invalidateOptionsMenu()
                    setActionBarForSelections(this)
                }

                try {
                    val currentFolder = FolderManager.singleton().getCurrentFolderData()

                    // Emptying collects every row the list's adapter reports at that moment,
                    // skipping rows that are not MessageListItemData, and deletes them from the
                    // Trash folder record. Both callbacks reapply the filter and redraw, so the
                    // list updates either way.
                    if (currentFolder != null && currentFolder.isTrash) {
                        val trash = FolderManager.singleton().getFolderData("Trash")
                        val messagesToEmpty = ArrayList<Message>()

                        mMessageList?.let { list ->
                            val mCount = list.adapter.count
                            for (i in 0 until mCount) {
                                val data = list.adapter.getItem(i) as? MessageListItemData
                                if (data != null) {
                                    messagesToEmpty.add(data.message)
                                }
                            }
                        }

                        MessageManager.singleton().deleteMessages(
                            messagesToEmpty,
                            trash,
                            object : OperationCallback {
                                override fun succeeded() {
                                    mMessageListAdapter?.reapplyFilter()
                                    mMessageListAdapter?.notifyDataSetChanged()
                                }

                                override fun failed(e: ELMailException) {
                                    mMessageListAdapter?.reapplyFilter()
                                    mMessageListAdapter?.notifyDataSetChanged()
                                }
                            }
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        DialogFragmentReceiver.registerDialogListener(
            DELETE_MESSAGE_CONFIRMATION_ACTION
        ) { intent ->
            val id = intent.getIntExtra("ButtonPressed", 0)
            val data = intent.getSerializableExtra("UserData") as? List<Message>

            // No, a missing list or an empty list does nothing. Delete errors reach
            // BatchOperationCallback.
            if (id == DialogInterface.BUTTON_POSITIVE && data != null && data.isNotEmpty()) {
                // Asked in the Trash and in the Outbox: the messages go from the folder shown.
                MessageManager.singleton().deleteMessages(
                    data,
                    FolderManager.singleton().getCurrentFolderData(),
                    BatchOperationCallback()
                )
            }
        }

        DialogFragmentReceiver.registerDialogListener(
            MOVE_TO_TRASH_CONFIRMATION_ACTION
        ) { intent ->
            val id = intent.getIntExtra("ButtonPressed", 0)
            val data = intent.getSerializableExtra("UserData") as? List<Message>

            // Reached only for more than one message outside Trash, Outbox and known spam. If the
            // Trash folder record cannot be found, nothing is moved.
            if (id == DialogInterface.BUTTON_POSITIVE && data != null && data.isNotEmpty()) {
                val trashFolder = FolderManager.singleton().getFolderData("Trash")
                if (trashFolder != null) {
                    moveMessages(data, trashFolder)
                }
            }
        }

        DialogFragmentReceiver.registerDialogListener(
            SPAM_CONFIRMATION_ACTION
        ) { intent ->
            val id = intent.getIntExtra("ButtonPressed", 0)
            // The spam dialog carries no user data, so the checked messages are read here at
            // confirmation time. One reportSpam call goes out per message, each with the real path
            // of the current folder. The pull spinner is turned on first and switched off at once
            // only when nothing is sent.
            if (id == DialogInterface.BUTTON_POSITIVE) {
                mSpinner?.isRefreshing = true
                val msgList = mMessageListAdapter?.getCheckedMessages() ?: emptyList()
                val curFolderPath = FolderManager.singleton().getCurrentFolderPath()
                val folderPath =
                    FolderManager.singleton().getRealFolderPath(curFolderPath)
                val uuid = AILoginManager.getConsumerUUID() ?: ""

                if (msgList.isNotEmpty() && uuid.isNotEmpty()) {
                    msgList.forEach { message ->
                        mailSyncViewModel.reportSpam(uuid, folderPath, message.toReportSpam())
                    }
                } else {
                    mSpinner?.isRefreshing = false
                }

                // Clear the list of checked messages.
                mMessageListAdapter?.clearCheckedMessages()

                (activity as? AppCompatActivity)?.apply {
                    invalidateOptionsMenu()
                    setActionBarForSelections(this)
                }
            }
        }

        DialogFragmentReceiver.registerDialogListener(
            NOT_SPAM_CONFIRMATION_ACTION
        ) { intent ->
            val id = intent.getIntExtra("ButtonPressed", 0)
            // Mirrors the spam listener, sending one reportNotSpam per checked message and
            // clearing the selection afterwards.
            if (id == DialogInterface.BUTTON_POSITIVE) {
                mSpinner?.isRefreshing = true
                val msgList = mMessageListAdapter?.getCheckedMessages() ?: emptyList()
                val curFolderPath = FolderManager.singleton().getCurrentFolderPath()
                val folderPath = FolderManager.singleton().getRealFolderPath(curFolderPath)
                val uuid = AILoginManager.getConsumerUUID() ?: ""

                if (msgList.isNotEmpty() && uuid.isNotEmpty()) {
                    msgList.forEach { message ->
                        mailSyncViewModel.reportNotSpam(uuid, folderPath, message.toReportNotSpam())
                    }
                } else {
                    mSpinner?.isRefreshing = false
                }

                // Clear the list of checked messages.
                mMessageListAdapter?.clearCheckedMessages()

                (activity as? AppCompatActivity)?.apply {
                    invalidateOptionsMenu()
                    setActionBarForSelections(this)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Adjust the layout based on whether or not the user has logged in.
        adjustLayoutForLoginState()
    }

    /**
     * Opening the drawer refetches the folder list and shows its small spinner until either
     * callback. The filter drop-down is disabled while the drawer is open and re-enabled in
     * onDrawerClosed.
     */
    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)

        // Show a little spinner to make the drawer not appear so empty.
        setDrawerProgressSpinnerVisible(true)
        FolderManager.singleton().startFolderFetch(activity, true, object : OperationCallback {
            override fun succeeded() {
                setDrawerProgressSpinnerVisible(false)
            }

            override fun failed(e: ELMailException) {
                setDrawerProgressSpinnerVisible(false)
            }
        })

        setActionBarDropDownEnabled(false)
        mDrawerOpen = true
    }

    override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)

        setActionBarDropDownEnabled(true)
        mDrawerOpen = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // mShowOptionsMenu comes from the base class. Without it, or without a mail address, no
        // menu is inflated, and onPrepareOptionsMenu finds no compose item.
        if (mShowOptionsMenu && AILoginManager.hasElnkEmail)
            inflater.inflate(R.menu.message_list_actions, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

        // Visibility rules by folder. Trash always allows Empty and swipe, and shows move, trash
        // and deselect only with a selection. Outbox never swipes; it offers compose with no
        // selection and trash with one. Any other folder with a selection hides compose and shows
        // move, trash, deselect and the read, flag and spam options that apply. With no selection
        // only compose is shown, and swipe is allowed.
        if (AILoginManager.hasElnkEmail) {
            val composeItem = menu.findItem(R.id.action_compose)
            val markReadItem = menu.findItem(R.id.action_mark_read)
            val markUnreadItem = menu.findItem(R.id.action_mark_unread)
            val deselectItem = menu.findItem(R.id.action_cancel)
            val flagMessageItem = menu.findItem(R.id.action_flag_message)
            val removeFlagItem = menu.findItem(R.id.action_remove_flag)
            val moveItem = menu.findItem(R.id.action_move)
            val spamItem = menu.findItem(R.id.action_mark_spam)
            val notSpamItem = menu.findItem(R.id.action_mark_not_spam)
            val trashItem = menu.findItem(R.id.action_trash)
            val emptyItem = menu.findItem(R.id.action_empty)
            val moveAndAddContactItem = menu.findItem(R.id.action_move_and_add_contact)

            // A present compose item is taken to mean the whole menu was inflated.
            if (composeItem != null) {
                if (!AILoginManager.isLoggedIn() || PrefsManager.getIsNewPasswordNeeded()) {
                    hideAllMenuItems(
                        composeItem,
                        markReadItem,
                        markUnreadItem,
                        deselectItem,
                        flagMessageItem,
                        removeFlagItem,
                        moveItem,
                        spamItem,
                        notSpamItem,
                        trashItem,
                        emptyItem
                    )
                } else {
                    val currentFolder = FolderManager.singleton().getCurrentFolderData()

                    if (currentFolder != null) {
                        val trashFolder = currentFolder.isTrash
                        val outboxFolder = currentFolder.isOutbox
                        val knownspamFolder = currentFolder.isSPAMFolder
                        val suspectMailFolder = currentFolder.isSuspectMailFolder

                        // The loop records which states occur among the checked messages. Example:
                        // one read, unflagged message and one unread, flagged message make all
                        // four flags true, so mark read, mark unread, flag and remove flag all
                        // show.
                        var atLeastOneMarkRead = false
                        var atLeastOneNotMarkRead = false
                        var atLeastOneFlagged = false
                        var atLeastOneNotFlagged = false
                        var atLeastOneMessageChecked = false

                        val checkedMessages = mMessageListAdapter?.getCheckedMessages()
                        if (!checkedMessages.isNullOrEmpty()) {
                            atLeastOneMessageChecked = true

                            for (message in checkedMessages) {
                                if ((message.getFlags() and 1) != 0) {
                                    atLeastOneMarkRead = true
                                } else {
                                    atLeastOneNotMarkRead = true
                                }

                                if ((message.getFlags() and 4) != 0) {
                                    atLeastOneFlagged = true
                                } else {
                                    atLeastOneNotFlagged = true
                                }
                            }
                        }

                        // Move-and-add-contact appears only in a suspect-mail folder with a
                        // selection.
                        moveAndAddContactItem?.isVisible = suspectMailFolder && atLeastOneMessageChecked

                        if (trashFolder) {
                            mMessageListAdapter?.setSwipeEnabled(true)
                            composeItem.isVisible = false
                            markReadItem.isVisible = false
                            markUnreadItem.isVisible = false
                            spamItem.isVisible = false
                            notSpamItem.isVisible = false
                            deselectItem.isVisible = atLeastOneMessageChecked
                            moveItem.isVisible = atLeastOneMessageChecked
                            trashItem.isVisible = atLeastOneMessageChecked
                            flagMessageItem.isVisible = false
                            removeFlagItem.isVisible = false
                            emptyItem.isVisible = true
                        } else if (outboxFolder) {
                            mMessageListAdapter?.setSwipeEnabled(false)
                            composeItem.isVisible = !atLeastOneMessageChecked
                            markReadItem.isVisible = false
                            markUnreadItem.isVisible = false
                            deselectItem.isVisible = false
                            flagMessageItem.isVisible = false
                            removeFlagItem.isVisible = false
                            moveItem.isVisible = false
                            spamItem.isVisible = false
                            notSpamItem.isVisible = false
                            trashItem.isVisible = atLeastOneMessageChecked
                            emptyItem.isVisible = false
                        } else {
                            if (atLeastOneMessageChecked) {
                                mMessageListAdapter?.setSwipeEnabled(false)
                                composeItem.isVisible = false
                                markReadItem.isVisible = atLeastOneNotMarkRead
                                markUnreadItem.isVisible = atLeastOneMarkRead
                                deselectItem.isVisible = true
                                flagMessageItem.isVisible = atLeastOneNotFlagged
                                removeFlagItem.isVisible = atLeastOneFlagged
                                moveItem.isVisible = true
                                // In a folder whose isSPAMFolder is true, the spam item is swapped
                                // for not-spam.
                                spamItem.isVisible = !knownspamFolder
                                notSpamItem.isVisible = knownspamFolder
                                trashItem.isVisible = true
                                emptyItem.isVisible = false
                            } else {
                                mMessageListAdapter?.setSwipeEnabled(true)
                                composeItem.isVisible = true
                                markReadItem.isVisible = false
                                markUnreadItem.isVisible = false
                                deselectItem.isVisible = false
                                flagMessageItem.isVisible = false
                                removeFlagItem.isVisible = false
                                moveItem.isVisible = false
                                spamItem.isVisible = false
                                notSpamItem.isVisible = false
                                trashItem.isVisible = false
                                emptyItem.isVisible = false
                            }
                        }
                    }
                }
            }
        }
    }

    private fun hideAllMenuItems(vararg items: MenuItem) {
        items.forEach { item ->
            item.isVisible = false
        }
    }

    /**
     * Drawers close first for every item. The bulk flag actions read the checked messages, start
     * the change with a BatchOperationCallback for errors, and clear the selection right away
     * without waiting for the result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        closeDrawers()

        var checkedMessages: List<Message> = emptyList()

        val msgManager = MessageManager.singleton()

        return when (item.itemId) {
            R.id.action_mark_read -> {
                checkedMessages = mMessageListAdapter?.getCheckedMessages() ?: emptyList()

                msgManager.setMessagesFlag(
                    checkedMessages,
                    1,
                    BatchOperationCallback()
                )

                clearCheckedAndInvalidate()
                true
            }

            R.id.action_mark_unread -> {
                checkedMessages = mMessageListAdapter?.getCheckedMessages() ?: emptyList()

                msgManager.clearMessagesFlag(
                    checkedMessages,
                    1,
                    BatchOperationCallback()
                )

                clearCheckedAndInvalidate()
                true
            }

            // Spam, not-spam and empty only show a confirmation here. The work happens in the
            // listeners from setupDialogListeners.
            R.id.action_mark_spam -> {
                spamCheckedMessage()
                true
            }

            R.id.action_mark_not_spam -> {
                notSpamCheckedMessage()
                true
            }

            R.id.action_compose -> {
                onClickEmailCompose()
                true
            }

            R.id.action_empty -> {
                UIUtils.showDialog(
                    getString(R.string.warning),
                    getString(R.string.are_you_sure_permanent),
                    getString(R.string.yes),
                    getString(R.string.no),
                    null,
                    EMPTY_TRASH_CONFIRMATION_ACTION,
                    null
                )
                true
            }

            R.id.action_flag_message -> {
                checkedMessages = mMessageListAdapter?.getCheckedMessages() ?: emptyList()

                msgManager.setMessagesFlag(
                    checkedMessages,
                    4,
                    BatchOperationCallback()
                )

                clearCheckedAndInvalidate()
                true
            }

            R.id.action_remove_flag -> {
                checkedMessages = mMessageListAdapter?.getCheckedMessages() ?: emptyList()

                msgManager.clearMessagesFlag(
                    checkedMessages,
                    4,
                    BatchOperationCallback()
                )

                clearCheckedAndInvalidate()
                true
            }

            R.id.action_move -> {
                val moveIntent = Intent(MyEarthLink.getAppContext(), FolderEditActivity::class.java)
                moveIntent.action = "choose_for_message"
                moveIntent.putExtra(
                    "CurrentFolder",
                    FolderManager.singleton().getCurrentFolderData() as Serializable?
                )
                // May be null when nothing is checked; onActivityResult then falls back to
                // whatever is checked when the result arrives.
                mPendingMoveMessages = mMessageListAdapter?.getCheckedMessages()

                startActivityForResult(moveIntent, CHOOSE_MOVE_FOLDER)

                true
            }

            R.id.action_move_and_add_contact -> {
                checkedMessages = mMessageListAdapter?.getCheckedMessages() ?: emptyList()
                addContactAndMoveToInbox(checkedMessages)
                true
            }

            R.id.action_trash -> {
                checkedMessages = mMessageListAdapter?.getCheckedMessages() ?: emptyList()
                trashMessages(checkedMessages)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Clears before invalidating, so onPrepareOptionsMenu and the action bar see no selection. The
     * filter is reapplied in between so the list matches.
     */
    private fun clearCheckedAndInvalidate() {
        mMessageListAdapter?.clearCheckedMessages()
        mMessageListAdapter?.reapplyFilter()

        (activity as? AppCompatActivity)?.apply {
            invalidateOptionsMenu()
            setActionBarForSelections(this)
        }
    }

    /**
     * Returns the text inside angle brackets, or the whole trimmed value when there are none.
     * Example: Name <addr> becomes addr, and a bare addr stays addr. Null, blank and the literal
     * <unspecified> give an empty string. A missing > or a > before the < leaves the trimmed value
     * unchanged.
     */
    private fun extractBareEmailAddress(raw: String?): String {
        var value = raw?.trim().orEmpty()
        if (value.isEmpty() || value == "<unspecified>") {
            return ""
        }
        val start = value.indexOf("<")
        val end = value.indexOf(">")
        if (start >= 0 && end > start) {
            value = value.substring(start + 1, end).trim()
        }
        return value
    }

    /**
     * Moves the messages to INBOX and saves a contact for each distinct sender not already known.
     * The move and the saves run independently. The pull spinner is turned on first. It is turned
     * off by the last SaveCallback, or here at once when no save starts, the list is empty or an
     * exception is thrown.
     */
    private fun addContactAndMoveToInbox(messages: List<Message>) {
        mSpinner?.isRefreshing = true

        try {
            if (messages.isNotEmpty()) {
                FolderManager.singleton().getFolderData("INBOX")?.let { inboxFolder ->
                    moveMessages(messages, inboxFolder)
                }

                val seenEmails = mutableSetOf<String>()
                val contacts = mutableListOf<Contact>()

                // Reply-To is preferred, and From is used when Reply-To yields nothing. An address
                // already seen in this batch is skipped, so three messages from one sender produce
                // one contact.
                messages.forEach { message ->
                    val bareEmail = extractBareEmailAddress(message.getReplyTo())
                        .ifBlank { extractBareEmailAddress(message.mFrom) }

                    if (bareEmail.isBlank() || seenEmails.contains(bareEmail)) {
                        return@forEach
                    }

                    seenEmails += bareEmail

                    val contact = Contact()
                    contact.emails = mutableListOf(
                        Contact.EmailNew().apply {
                            email = bareEmail
                            type = mutableListOf("PREF")
                            delete = false
                        }
                    )

                    // The display name is split on single spaces. The first word becomes firstName
                    // and the rest lastName. Example: A B C gives A and B C, and formattedName
                    // becomes A B C. A one-word name leaves lastName unset.
                    val nameParts = message.getDisplayFrom().split(" ")
                    if (nameParts.isNotEmpty()) {
                        contact.firstName = nameParts[0]
                    }
                    if (nameParts.size > 1) {
                        contact.lastName = nameParts.drop(1).joinToString(" ").trim()
                    }
                    contact.formattedName =
                        "${contact.firstName ?: ""} ${contact.lastName ?: ""}".trim()

                    contacts.add(contact)
                }

                // Counts the saves still pending. It is incremented before each addContacts call
                // and decremented by SaveCallback on the UI thread, so whichever save finishes
                // last turns the spinner off. Addresses that already have an email container in
                // ContactManager are skipped.
                val pendingSaves = AtomicInteger(0)
                contacts.forEach { contact ->
                    val existingContact = ContactManager
                        .singleton()
                        .getEmailContainerForAddress(contact.emails[0].email)

                    if (existingContact == null) {
                        pendingSaves.incrementAndGet()
                        ContactManager.singleton().addContacts(
                            ArrayList(listOf(contact)),
                            SaveCallback(ContactWrapper(Contact()), pendingSaves)
                        )
                    }
                }

                if (pendingSaves.get() == 0) {
                    mSpinner?.isRefreshing = false
                }
            } else {
                mSpinner?.isRefreshing = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            mSpinner?.isRefreshing = false
        }
    }

    /**
     * Persists the chosen sort row, closes the popup and forces a server refresh flagged as a
     * sort. Both callbacks reapply the filter, stop the spinner and redraw.
     */
    override fun onSortingSelected(position: Int) {
        PrefsManager.setCurrentSelectedSortMail(position)
        popupWindowCompat?.dismiss()

        mSpinner?.isRefreshing = true

        MessageManager.singleton().refreshMessageList(
            cacheOnly = false,
            isForSort = true,
            callback = object : OperationCallback {
                override fun succeeded() {
                    mMessageListAdapter?.reapplyFilter()
                    mSpinner?.isRefreshing = false
                    mMessageListAdapter?.notifyDataSetChanged()
                }

                override fun failed(e: ELMailException) {
                    mMessageListAdapter?.reapplyFilter()
                    mSpinner?.isRefreshing = false
                    mMessageListAdapter?.notifyDataSetChanged()
                }
            },
            force = true)
    }

    /**
     * Chooses the confirmation by folder, checked in this order. Known spam asks about permanent
     * deletion, and Trash and Outbox ask with the message count. Elsewhere, more than one message
     * asks before moving to trash, and a single message moves to Trash without asking. Example:
     * three messages in Inbox show the count dialog. The list is copied into an ArrayList as the
     * dialog's user data, which the matching listener reads back from UserData.
     */
    private fun trashMessages(msgList: List<Message>) {
        val count = msgList.count()

        val folder = FolderManager.singleton().getCurrentFolderData()

        if (folder != null) {
            try {
                if (folder.isKnowSPAMFolder) {
                    UIUtils.showDialog(
                        null,
                        getString(R.string.are_you_sure_permanent_count_known_spam),
                        getString(R.string.yes),
                        getString(R.string.no),
                        null,
                        KNOWN_SPAM_DELETE_MESSAGE_CONFIRMATION_ACTION,
                        ArrayList(msgList)
                    )
                } else if (folder.isTrash || folder.isOutbox) {
                    val confirmStr =
                        String.format(
                            Locale.US,
                            getString(R.string.are_you_sure_permanent_count),
                            count
                        )

                    UIUtils.showDialog(
                        null,
                        confirmStr,
                        getString(R.string.yes),
                        getString(R.string.no),
                        null,
                        DELETE_MESSAGE_CONFIRMATION_ACTION,
                        ArrayList(msgList)
                    )
                } else if (count > 1) {
                    val confirmStr =
                        String.format(Locale.US, getString(R.string.sure_to_trash), count)
                    UIUtils.showDialog(
                        null,
                        confirmStr,
                        getString(R.string.yes),
                        getString(R.string.no),
                        null,
                        MOVE_TO_TRASH_CONFIRMATION_ACTION,
                        ArrayList(msgList)
                    )
                } else {
                    val trashFolder = FolderManager.singleton().getFolderData("Trash")
                    if (trashFolder != null) {
                        moveMessages(msgList, trashFolder)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Builds the prompt from three format arguments. Example: 3 checked gives 3, s and s; 1 or 0
     * checked gives this and two empty strings. No messages are attached, so the listener reads
     * the selection when Yes is pressed.
     */
    private fun spamCheckedMessage() {
        val count = mMessageListAdapter?.getCheckedMessages()?.size ?: 0

        val confirmStr =
            String.format(
                Locale.US,
                getString(R.string.sure_to_spam),
                if (count > 1) "$count" else "this",
                if (count > 1) "s" else "",
                if (count > 1) "s" else ""
            )

        UIUtils.showDialog(
            null,
            confirmStr,
            getString(R.string.yes),
            getString(R.string.no),
            null,
            SPAM_CONFIRMATION_ACTION,
            null
        )
    }

    /**
     * Same argument pattern as the spam prompt, paired with NOT_SPAM_CONFIRMATION_ACTION.
     */
    private fun notSpamCheckedMessage() {
        val count = mMessageListAdapter?.getCheckedMessages()?.size ?: 0

        val confirmStr =
            String.format(
                Locale.US,
                getString(R.string.sure_to_not_spam),
                if (count > 1) "$count" else "this",
                if (count > 1) "s" else "",
                if (count > 1) "s" else ""
            )

        UIUtils.showDialog(
            null,
            confirmStr,
            getString(R.string.yes),
            getString(R.string.no),
            null,
            NOT_SPAM_CONFIRMATION_ACTION,
            null
        )
    }

    /**
     * Hides the list, search and action-bar parts while login content is shown and disables
     * pull-to-refresh. It clears the loaded and initialised flags, so the next showPrimaryContent
     * runs full setup and may reopen the drawer.
     */
    override fun hidePrimaryContent() {
        if (activity is AppCompatActivity) {
            setActionBarHamburgerVisible(false)
            setActionBarTitleVisible(false)
            setActionBarDropDownVisible(false)

            mSearchButton?.visibility = View.GONE

            mMessageList?.visibility = View.GONE

            mSpinner?.apply {
                isRefreshing = false
                isEnabled = false
            }
        }

        mIsDataLoaded = false
        mInitializationComplete = false
    }

    /**
     * Installs the folder drawer handlers, then takes one of three paths. It skips while returning
     * from a message view, reapplies the filter when data is already loaded, or runs full setup
     * and a server refresh.
     */
    override fun showPrimaryContent() {
        val mainActivity = activity as? AppCompatActivity

        mainActivity?.apply {
            setDrawerListAdapter(FolderManager.singleton().getDrawerListAdapter(this))

            setActionBarHamburgerVisible(true)

            setDrawerListClickListener { parent, _, position, _ ->
                closeDrawers()

                val item =
                    parent.adapter.getItem(position) as? FolderManager.FolderListItem

                item?.let {
                    // Picking the folder already shown does nothing beyond closing the drawer.
                    if (FolderManager.singleton().getCurrentFolderPath() != item.mFolder.mFolderName) {

                        // Analytics fire only for the suspect-email and known-spam folders,
                        // matched case-insensitively.
                        if (item.mFolder.mFolderName.equals("Suspect Email",true)) {
                            ApplicationFirebaseEventQueue().fireEvent(
                                "Mail_OpenSuspecEmailFolder",
                                1
                            )
                        } else if (item.mFolder.mFolderName.equals("Known spam",true)) {
                            ApplicationFirebaseEventQueue().fireEvent(
                                "Mail_OpenKnownSpamFolder",
                                1
                            )
                        }

                        supportActionBar?.apply {
                            title = item
                                .mTitle
                        }

                        // We're changing folders. Ensure that messages stores are reset.
                        MessageManager.singleton().reset(false)

                        // Marking the data unloaded during a switch means a later
                        // showPrimaryContent runs full setup for the new folder.
                        mIsDataLoaded = false

                        invalidateOptionsMenu()
                        setActionBarForSelections(this)

                        // A null mTitle is passed as an empty string.
                        FolderManager
                            .singleton()
                            .setCurrentFolder(
                                item.mFolder.mFolderName,
                                item.mTitle ?: ""
                            )

                        mFilterAdapter?.resetFilter()

                        mMessageList?.setEmptyView(null)

                        // The spinner update and a forced refresh follow the folder change. Both
                        // callbacks reapply the filter and redraw.
                        mUpdateRunnable?.let { mSpinner?.post(it) }

                        MessageManager.singleton().refreshMessageList(
                            false, false, object : OperationCallback {
                                override fun succeeded() {
                                    mMessageListAdapter?.reapplyFilter()
                                    mMessageListAdapter?.notifyDataSetChanged()
                                }

                                override fun failed(e: ELMailException) {
                                    mMessageListAdapter?.reapplyFilter()
                                    mMessageListAdapter?.notifyDataSetChanged()
                                }
                            }, true)
                    }
                }
            }

            setDrawerHeaderTitle("Folders")

            setRightEditImageButtonVisible(true, R.drawable.ic_settings)

            // Closes the drawer and stops the pull spinner before opening settings, which is not
            // started for a result.
            setRightEditButtonClickListener {
                closeDrawers()
                mSpinner?.isRefreshing = false
                this@MailFragment.startActivity(Intent(MyEarthLink.getAppContext(), SettingsMainActivity::class.java))
            }

            setCenterEditTextButtonVisible(true)

            // Opens the folder editor in display mode with the shared request code 32.
            setCenterEditButtonClickListener {
                val folderEditIntent =
                    Intent(MyEarthLink.getAppContext(), FolderEditActivity::class.java)
                folderEditIntent.action = "display"
                this@MailFragment.startActivityForResult(folderEditIntent, 32)
            }
        }

        // If we're returning from a message view listing, don't do anything.
        if (isBackFromMessageView > 0) {
            isBackFromMessageView--
        } // If we already loaded the data before, just get the list to refresh.
        else if (mIsDataLoaded) {
            // If needed, reapply filtering to the message list.

            if (mMessageListAdapter != null && mMessageListAdapter!!.getCount() > 0) {
                mMessageListAdapter!!.reapplyFilter()
                mMessageListAdapter!!.notifyDataSetChanged()
            } else {
                MessageManager.singleton().refreshMessageList(
                    false, false, object : OperationCallback {
                        override fun succeeded() {
                            mMessageListAdapter?.reapplyFilter()
                            mMessageListAdapter?.notifyDataSetChanged()
                        }

                        override fun failed(e: ELMailException) {
                            mMessageListAdapter?.reapplyFilter()
                            mMessageListAdapter?.notifyDataSetChanged()
                        }
                    })
            }
        } // The data hasn't been loaded yet, so set up the list.
        else {
            // Set first, so later calls take the lighter path.
            mIsDataLoaded = true

            mainView?.let { setupUiAfterLogin(it, onCreateViewSavedInstance) }

            if (mainActivity != null) {
                setActionBarForSelections(mainActivity)

                mSearchButton?.visibility = View.VISIBLE

                // Show data in list.

                mMessageList?.visibility = View.VISIBLE

                mSpinner?.isEnabled = true

                mMessageList?.setEmptyView(if (mFilterAdapter != null && mFilterAdapter!!.isFiltering) mEmptyView else null)

                setUpMailQuotaData()
                mUpdateRunnable?.let { mSpinner?.post(it) }

                // A refresh or move already running in MessageManager is left to finish rather
                // than starting another.
                if (!MessageManager.singleton().isRefreshing() &&
                    !MessageManager.singleton().isMoving
                ) {
                    MessageManager.singleton().refreshMessageList(
                        false, false, object : OperationCallback {
                            override fun succeeded() {
                                mMessageListAdapter?.reapplyFilter()
                                mMessageListAdapter?.notifyDataSetChanged()
                            }

                            override fun failed(e: ELMailException) {
                                mMessageListAdapter?.reapplyFilter()
                                mMessageListAdapter?.notifyDataSetChanged()
                            }
                        })
                }

                // The first time the message list UI comes up, reopen the drawer if it was
                // open before.
                if (!mInitializationComplete) {
                    if (mDrawerOpen) {
                        setActionBarDropDownEnabled(false)
                        openDrawer()
                    }

                    mInitializationComplete = true
                }
            }
        }
    }

    // Updates the visibility of the select all checkbox.
    private fun setActionBarForSelections(context: AppCompatActivity) {
        // Acts only for the current fragment. The hamburger and the select-all group are
        // exclusive: any checked message shows select-all, and none shows the hamburger. The box
        // is ticked only when all messages are checked.
        if (sCurrentFragment === this) {
            setActionBarTitleVisible(false)
            setActionBarHamburgerVisible(mMessageListAdapter != null && !mMessageListAdapter!!.someMessagesChecked())
            setActionBarSelectAllGroupVisible(mMessageListAdapter != null && mMessageListAdapter!!.someMessagesChecked())
            setActionBarSelectAllCheckboxChecked(mMessageListAdapter != null && mMessageListAdapter!!.allMessagesChecked())

            setActionBarDropDownVisible(true)

            mFilterAdapter?.notifyDataSetChanged()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, returnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, returnedIntent)

        // AUTH_ERROR_RESULT_CODE counts only with request code 32, the code every launch here uses
        // except the folder chooser.
        if (resultCode == AUTH_ERROR_RESULT_CODE) {
            if (requestCode == AUTH_ERROR_CODE) {
                showLoginError(5001L, true)
            }
        } else if (resultCode == Activity.RESULT_OK && returnedIntent != null) {
            if (requestCode == CHOOSE_MOVE_FOLDER) // Moving messages to the selected folder.
            {
                // Pending messages from a swipe take priority over the current selection. The
                // field is cleared before use, so a later move never reuses them. A missing folder
                // or message list shows an error dialog, while a folder name that FolderManager
                // cannot resolve is ignored.
                val newParent =
                    returnedIntent.getSerializableExtra("NewParent") as? FolderManager.FolderRecord
                var messages = mPendingMoveMessages
                if (messages == null) {
                    messages = mMessageListAdapter?.getCheckedMessages()
                }

                mPendingMoveMessages = null

                if (messages != null && newParent != null) {
                    val data = FolderManager.singleton().getFolderData(newParent.mFolderName)
                    if (data != null) {
                        moveMessages(messages, data)
                    }
                } else {
                    UIUtils.showDialog(null, getString(R.string.error_moving))
                }
            }
        }
    }

    /**
     * Starts the move and, without waiting, clears the selection and refreshes the menu. On
     * success a forced list refresh follows. On failure the inherited BatchOperationCallback shows
     * the login or error dialog.
     */
    private fun moveMessages(
        messages: List<Message>,
        folder: FolderManager.FolderRecord,
    ) {
        MessageManager.singleton().moveMessages(
            messages, folder, object : BatchOperationCallback() {
                override fun succeeded() {
                    super.succeeded()
                    MessageManager.singleton().refreshMessageList(
                        false, false, object : OperationCallback {
                            override fun succeeded() {
                                mMessageListAdapter?.reapplyFilter()
                                mSpinner?.isRefreshing = false
                                mMessageListAdapter?.notifyDataSetChanged()
                            }

                            override fun failed(e: ELMailException) {
                                mMessageListAdapter?.reapplyFilter()
                                mSpinner?.isRefreshing = false
                                mMessageListAdapter?.notifyDataSetChanged()
                            }
                        }, true)
                }
            })

        // Clear the list of checked messages.
        mMessageListAdapter?.clearCheckedMessages()

        (activity as? AppCompatActivity)?.apply {
            invalidateOptionsMenu()
            setActionBarForSelections(this)
        }
    }

    /**
     * Refuses to compose without a login or while a new password is required, showing an error
     * dialog instead.
     */
    fun onClickEmailCompose() {
        if (!AILoginManager.isLoggedIn() || PrefsManager.getIsNewPasswordNeeded()) {
            UIUtils.showDialog(
                getString(R.string.mail_error),
                "You are not signed in.  You must be signed in."
            )
            return
        }

        // Launch the mail compose screen.
        val composeIntent = Intent(activity, ComposeActivity::class.java)
        composeIntent.putExtra("compose_type", 0)
        startActivityForResult(composeIntent, 32)
    }

    override fun onDestroyView() {
        // The filter adapter is shared and outlives this view, so its listener, which reaches this
        // fragment's list, is dropped first.
        mFilterAdapter?.setOnFilterChangedListener(null)

        super.onDestroyView()
    }

    /**
     * Delivered on the main thread, and only while started, because onStart registers and onStop
     * unregisters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onQuotaUpdatedEvent(event: QuotaUpdatedEvent) {
        if (AILoginManager.isLoggedIn()) {
            setUpMailQuotaData()
        }
    }

    /**
     * Both outcomes switch to the UI thread and decrement the shared count, so the last save to
     * finish stops the spinner. Each then shows one dialog per contact. Nothing runs if the
     * fragment has no activity.
     */
    private inner class SaveCallback(
        private val mABItem: ABWrapperBase<*>,
        private val pendingCount: AtomicInteger
    ) : ContactManager.ContactOperationCallback {
        override fun success(responseData: Any?) {
            (activity as? AppCompatActivity)?.runOnUiThread {
                if (pendingCount.decrementAndGet() == 0) {
                    mSpinner?.isRefreshing = false
                }
                UIUtils.showDialog(getString(R.string.success), "Contact saved successfully")
            }
        }

        override fun failure(ex: Exception) {
            (activity as? AppCompatActivity)?.runOnUiThread {
                if (pendingCount.decrementAndGet() == 0) {
                    mSpinner?.isRefreshing = false
                }
                UIUtils.showDialog(
                    getString(R.string.mail_error), ex.message ?: "Unknown error"
                )
            }
        }
    }

    /**
     * Open so moveMessages can add a refresh on success. An ERROR_AUTH failure shows the login
     * error. Other failures are logged and shown in a dialog on the app's current activity, or
     * skipped if there is none.
     */
    open inner class BatchOperationCallback : OperationCallback {
        override fun succeeded() {
            Log.d(TAG, "Batch operation successful")
        }

        override fun failed(e: ELMailException) {
            if (e.errorCode() == ELMailException.ERROR_AUTH) {
                showLoginError(5001L, true)
            } else {
                Log.d(TAG, "Batch operation failed", e)

                val currentActivity = MyEarthLink.getCurrentActivity()

                currentActivity?.apply {
                    UIUtils.showDialog(
                        getString(R.string.mail_error),
                        e.message ?: "Unknown error"
                    )
                }
            }
        }
    }

    private fun Int.MBToKB(): Int = this.times(1024)

    /**
     * The confirmation action strings are prefixed with the package name and used as keys with
     * DialogFragmentReceiver and UIUtils.showDialog, so each dialog reaches only its own listener.
     */
    companion object {
        const val TAG: String = "MailFragment"
        // Shares its value with the request code used for search, compose, message view and folder
        // editing.
        private const val AUTH_ERROR_CODE = 32
        const val AUTH_ERROR_RESULT_CODE: Int = 33
        // Request code for the folder picker, the only launch here not using 32.
        private const val CHOOSE_MOVE_FOLDER = 2

        private const val ARE_YOU_SURE_THRESHOLD = 1

        private val EMPTY_TRASH_CONFIRMATION_ACTION: String =
            Constants.PACKAGE_NAME + ".MailFragment.EmptyTrashConfirmation"
        private val DELETE_MESSAGE_CONFIRMATION_ACTION: String =
            Constants.PACKAGE_NAME + ".MailFragment.DeleteMessagesConfirmation"
        private val KNOWN_SPAM_DELETE_MESSAGE_CONFIRMATION_ACTION: String =
            Constants.PACKAGE_NAME + ".MailFragment.KnownSpamDeleteMessagesConfirmation"
        private val MOVE_TO_TRASH_CONFIRMATION_ACTION: String =
            Constants.PACKAGE_NAME + ".MailFragment.MoveToTrashConfirmation"
        private val SPAM_CONFIRMATION_ACTION: String =
            Constants.PACKAGE_NAME + ".MailFragment.SpamConfirmation"
        private val NOT_SPAM_CONFIRMATION_ACTION: String =
            Constants.PACKAGE_NAME + ".MailFragment.NotSpamConfirmation"

    }

    // Adapter for the message filter drop-down.
    private var mFilterAdapter: MessageListFilterAdapter? = null

    // Runnable that updates the refresh spinner state.
    internal var mUpdateRunnable: Runnable? = null
}
