/*
 * Shows one mail message: a WebView renders the HTML from MessageViewViewModel, while the header
 * rows, the attachment table and the options menu are rebuilt from each MessageViewUiState the
 * view model emits. User actions (menu items, pull-to-refresh, attachment taps, confirmation
 * dialogs and the folder picker result) go to the view model, which answers with new state or with
 * one-shot MessageViewUiEvent values. Confirmation dialogs report back through
 * DialogFragmentReceiver listeners, registered in onCreate and removed in onDestroy and keyed by
 * the companion's action strings. Text zoom is one stored percentage, shared by the tablet pinch
 * gesture and the grow/shrink menu items and kept within 50–200 in steps of 10. The binding exists
 * only between onCreateView and onDestroyView, so code that may run late reads _binding and
 * returns when it is null.
 */
package com.belrivik.myearthlink.presentation.mail.view

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TableRow
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.MailMessageViewFragmentBinding
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.login.RequireLoginFragment
import com.belrivik.myearthlink.presentation.mail.core.MailAddress
import com.belrivik.myearthlink.presentation.mail.helpers.AttachmentTableItem
import com.belrivik.myearthlink.presentation.mail.helpers.MailUtilities
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.viewmodel.MessageViewUiEvent
import com.belrivik.myearthlink.presentation.mail.viewmodel.MessageViewUiState
import com.belrivik.myearthlink.presentation.mail.viewmodel.MessageViewViewModel
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver

import java.io.File
import java.text.DateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

import org.koin.androidx.viewmodel.ext.android.viewModel

class MessageViewFragment : RequireLoginFragment(), View.OnClickListener {

    /**
     * Set in onCreateView and cleared in onDestroyView; null outside that window.
     */
    private var _binding: MailMessageViewFragmentBinding? = null
    /**
     * Throws NullPointerException if used before onCreateView or after onDestroyView, so callbacks
     * that can outlive the view use _binding instead.
     */
    private val binding get() = _binding!!

    private val viewModel: MessageViewViewModel by viewModel()
    private var mMainMenu: Menu? = null
    /**
     * True when the hosting activity was started from the search list; it is read once in onCreate
     * and passed on to the view model and to compose.
     */
    private var mOpenedFromSearch = false

    /**
     * Registered as a property initializer, so the launcher exists before the fragment starts, as
     * the Activity Result API requires; it receives the result of showMoveFolderPicker.
     */
    private val moveMessageLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // The picker returns a FolderRecord under "NewParent"; the cast yields null for a
            // missing or differently typed extra, and then nothing is moved.
            val newParent = result.data?.getSerializableExtra("NewParent") as? FolderManager.FolderRecord
            if (newParent != null) {
                // The record is resolved again by folder name through FolderManager, so the move
                // only happens when that name still maps to known folder data.
                val target = FolderManager.singleton().getFolderData(newParent.mFolderName)
                if (target != null) {
                    viewModel.moveMessage(target)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are not called.
        setHasOptionsMenu(true)

        // From Android P, WebViews in a secondary process need their own data directory suffix,
        // set before the first WebView is created in that process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            // Only applies when running outside the main process (process name differs from the
            // package name), and the companion flag keeps the suffix from being set twice.
            if (requireContext().packageName != processName && !sDataDirectorySuffixSet) {
                WebView.setDataDirectorySuffix(processName)
                sDataDirectorySuffixSet = true
            }
        }

        // A missing extra counts as SOURCE_MESSAGE_LIST, so only an explicit SOURCE_SEARCH_LIST
        // marks the message as opened from search.
        mOpenedFromSearch = requireActivity().intent.getIntExtra(SOURCE_TYPE, SOURCE_MESSAGE_LIST) == SOURCE_SEARCH_LIST
        
        // Listeners are registered here rather than in onViewCreated so they last for the whole
        // fragment lifetime and match the unregistering in onDestroy.
        setupDialogListeners()
        ApplicationFirebaseEventQueue.event("Mail_ReadMessage", 1)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = MailMessageViewFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // The WebView is configured before state collection starts, so the first rendered HTML is
        // shown with the client, zoom and settings already in place.
        setupWebView()
        setupViewModel()
        
        // Pull-to-refresh asks the view model to reload the current message, passing true; the
        // spinner then follows state.isLoading in updateUI.
        binding.detailSpinner.setOnRefreshListener { viewModel.loadCurrentMessage(true) }
        binding.showHideButton.setOnClickListener(this)

        (requireActivity() as AppCompatActivity).supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
            title = null
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }

        // Called after the state and event collectors are launched in setupViewModel.
        viewModel.initialize(mOpenedFromSearch)
    }

    private fun setupWebView() {
        // Tablets get text zoom through pinch and menu items; phones get the WebView's own page
        // zoom instead.
        val isTablet = isTablet()
        binding.messageviewDetail.apply {
            webViewClient = object : WebViewClient() {
                // The String overload serves older API levels; both overloads route through
                // handleExternalUrl so links behave the same on every version.
                @Deprecated("Deprecated in Java")
                override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                    return handleExternalUrl(url)
                }

                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    return handleExternalUrl(request?.url?.toString())
                }

                // Returns true only when an http, https, mailto or tel link was handed to another
                // app via ACTION_VIEW; any other scheme, a null URL or a failed launch returns
                // false, so the WebView handles the load itself.
                private fun handleExternalUrl(url: String?): Boolean {
                    if (url == null) return false
                    // Lowercasing only affects the scheme check; the original URL is what gets
                    // parsed and launched.
                    val lowerUrl = url.lowercase(Locale.ROOT)
                    if (lowerUrl.startsWith("http://") ||
                        lowerUrl.startsWith("https://") ||
                        lowerUrl.startsWith("mailto:") ||
                        lowerUrl.startsWith("tel:")
                    ) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            startActivity(intent)
                            return true
                        } catch (e: Exception) {
                            Log.e(TAG, "Failed to open external URL: $url", e)
                        }
                    }
                    return false
                }
            }
            setWebChromeClient(WebChromeClient())
            // Padding values are in pixels, not dp.
            setPadding(10, 0, 10, 10)
            setVerticalScrollBarEnabled(true)
            setHorizontalScrollBarEnabled(true)
            
            settings.apply {
                // Wide viewport with overview mode lets mail written for a desktop width load
                // zoomed out to fit the screen.
                useWideViewPort = true
                loadWithOverviewMode = true
                setSupportZoom(!isTablet)
                builtInZoomControls = !isTablet
                displayZoomControls = false
                // JavaScript stays off for message content.
                javaScriptEnabled = false
                
                // textZoom is a percentage where 100 is normal size; the stored value is shared
                // with the pinch handler and the font menu items.
                textZoom = PrefsManager.getMailMessageFontZoom()
            }
            
            if (isTablet) {
                setupPinchToZoom(this)
            }

            requestFocus(View.FOCUS_DOWN)
        }
    }

    /**
     * Turns pinch gestures into stored text zoom steps instead of page scaling, which is off on
     * tablets.
     */
    private fun setupPinchToZoom(webView: WebView) {
        val scaleDetector = ScaleGestureDetector(requireContext(), object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            // Accumulates the scale since the last applied step; it is reset at the start of each
            // gesture.
            private var mScaleFactor = 1f
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                mScaleFactor = 1f
                return true
            }

            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Each full 10% of accumulated growth applies one +10 step. For example, an
                // accumulated 1.25 passes the loop twice (1.25 → 1.136 → 1.033), so zoom goes from
                // 100 to 120.
                mScaleFactor *= detector.scaleFactor
                while (mScaleFactor >= 1.1f) {
                    val zoom = PrefsManager.getMailMessageFontZoom() + 10
                    // At the 200 cap the step is skipped, but the factor is still divided, so the
                    // gesture keeps being consumed without moving past the cap.
                    if (zoom <= 200) {
                        PrefsManager.setMailMessageFontZoom(zoom)
                        webView.settings.textZoom = zoom
                    }
                    mScaleFactor /= 1.1f
                }
                // 0.9090909 is 1/1.1, so shrinking mirrors growing: each 10% reduction applies one
                // −10 step, with 50 as the floor.
                while (mScaleFactor <= 0.9090909f) {
                    val zoom = PrefsManager.getMailMessageFontZoom() - 10
                    if (zoom >= 50) {
                        PrefsManager.setMailMessageFontZoom(zoom)
                        webView.settings.textZoom = zoom
                    }
                    mScaleFactor *= 1.1f
                }
                return true
            }
        })

        // Every touch goes to the detector; the event is consumed only while a scale gesture is in
        // progress, so ordinary scrolling and taps still reach the WebView.
        webView.setOnTouchListener { _, event ->
            scaleDetector.onTouchEvent(event)
            scaleDetector.isInProgress
        }
    }

    /**
     * Both collectors run in the view lifecycle scope, so they stop when the view is destroyed and
     * restart with a new view.
     */
    private fun setupViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiState.collectLatest { state ->
                updateUI(state)
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.uiEvent.collectLatest { event ->
                handleUiEvent(event)
            }
        }
    }

    /**
     * Runs for every state emission; the binding check covers a state arriving after the view is
     * gone.
     */
    private fun updateUI(state: MessageViewUiState) {
        val binding = _binding ?: return
        binding.detailSpinner.isRefreshing = state.isLoading
        
        // With no message in the state, the header, the attachments and the menu keep what they
        // last showed.
        state.message?.let { message ->
            fillHeaderFields(message)
            setupAttachmentTable(state.attachments)
            // Invalidating makes onPrepareOptionsMenu run again with the new message, which
            // refreshes the flag, spam and reply-all items.
            requireActivity().invalidateOptionsMenu()
        }

        val renderedHtml = state.renderedHtml
        if (renderedHtml != null) {
            binding.messageviewDetail.loadDataWithBaseURL(
                "file:///",
                renderedHtml,
                "text/html",
                "UTF-8",
                BASE_HISTORY_URL
            )
        } else if (state.isLoading) {
            // Show a lightweight placeholder instead of white screen while loading
            val placeholder = "<!DOCTYPE html><html><head>" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">" +
                    "<style>body { font-family: Helvetica, Arial, sans-serif; display: flex; " +
                    "justify-content: center; align-items: center; height: 80vh; color: #888; }</style>" +
                    "</head><body><div style=\"text-align:center;\"><p>Loading message...</p></div></body></html>"
            // When there is no HTML yet and loading has stopped, neither branch runs and the
            // WebView keeps its previous page.
            binding.messageviewDetail.loadDataWithBaseURL("file:///", placeholder, "text/html", "UTF-8", null)
        }
    }

    /**
     * The ShowError dialog is tagged ERROR_ACTION, and the listener for that tag finishes the
     * activity once the dialog reports back.
     */
    private fun handleUiEvent(event: MessageViewUiEvent) {
        when (event) {
            is MessageViewUiEvent.ShowError -> UIUtils.showDialog(
                getString(R.string.mail_error),
                event.message,
                getString(R.string.ok),
                null, null,
                ERROR_ACTION,
                null
            )
            is MessageViewUiEvent.GoBack -> requireActivity().finish()
        }
    }

    private fun fillHeaderFields(message: Message) {
        // True only when To, CC and BCC are all empty; it decides whether the To row stays visible
        // with a placeholder.
        val emptyRecipients = TextUtils.isEmpty(message.getTo()) && TextUtils.isEmpty(message.getCC()) && TextUtils.isEmpty(message.getBCC())
        
        // From
        binding.fromField.apply {
            // Each field is cleared before refilling so repeated state emissions do not pile up
            // entries.
            allowDuplicates(false)
            clear()
            if (TextUtils.isEmpty(message.getFrom())) {
                addObject(ABPickerItem(ABPickerItem.ITEM_TYPE_CONTACT, "Unknown Sender", "", null))
            } else {
                addObjects(MailUtilities.addressesToContacts(MailAddress.addressesWithNonEncodedRFC822String(message.getFrom())))
            }
        }

        // To
        binding.toGroup.visibility = if (TextUtils.isEmpty(message.getTo()) && !emptyRecipients) View.GONE else View.VISIBLE
        binding.toField.apply {
            allowDuplicates(false)
            clear()
            if (TextUtils.isEmpty(message.getTo())) {
                if (emptyRecipients) {
                    addObject(ABPickerItem(ABPickerItem.ITEM_TYPE_CONTACT, "Unknown recipients;", "", null))
                }
            } else {
                addObjects(MailUtilities.addressesToContacts(MailAddress.addressesWithNonEncodedRFC822String(message.getTo())))
            }
        }

        // Cc
        binding.ccGroup.visibility = if (TextUtils.isEmpty(message.getCC())) View.GONE else View.VISIBLE
        binding.ccField.apply {
            allowDuplicates(false)
            clear()
            if (!TextUtils.isEmpty(message.getCC())) {
                addObjects(MailUtilities.addressesToContacts(MailAddress.addressesWithNonEncodedRFC822String(message.getCC())))
            }
        }

        // Bcc
        binding.bccGroup.visibility = if (TextUtils.isEmpty(message.getBCC())) View.GONE else View.VISIBLE
        binding.bccField.apply {
            allowDuplicates(false)
            clear()
            if (!TextUtils.isEmpty(message.getBCC())) {
                addObjects(MailUtilities.addressesToContacts(MailAddress.addressesWithNonEncodedRFC822String(message.getBCC())))
            }
        }

        // Subject
        binding.subjectField.text = if (TextUtils.isEmpty(message.getSubject())) getString(R.string.empty_subject) else message.getSubject()

        // Date
        if (message.getTimestamp() == 0L) {
            binding.dateGroup.visibility = View.GONE
        } else {
            binding.dateGroup.visibility = View.VISIBLE
            // The timestamp is treated as epoch milliseconds and formatted in the device's default
            // locale, with the full date style and the long time style.
            val dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG)
            binding.dateField.text = dateFormat.format(Date(message.getTimestamp()))
        }
    }

    /**
     * Rebuilds the table from scratch on each call so rows are not duplicated when state is
     * emitted again.
     */
    private fun setupAttachmentTable(attachments: List<AttachmentTableItem>) {
        binding.attachmentTable.removeAllViews()
        binding.attachmentCount.text = attachments.size.toString()
        binding.attachmentLayout.visibility = if (attachments.isEmpty()) View.GONE else View.VISIBLE

        for ((index, item) in attachments.withIndex()) {
            // Reuses the compose attachment row layout; its remove button is hidden below because
            // attachments cannot be removed while viewing.
            val row = layoutInflater.inflate(R.layout.mail_compose_attachment_row, binding.attachmentTable, false) as TableRow
            row.tag = index
            row.setOnClickListener {
                openAttachment(item)
            }
            row.findViewById<ImageView>(R.id.ivPreview).setImageBitmap(item.thumbnail)
            row.findViewById<TextView>(R.id.tvFilename).text = item.name
            row.findViewById<TextView>(R.id.removeButton).visibility = View.GONE
            
            val downloadIcon = row.findViewById<ImageView>(R.id.ivDownloadAttachment)
            downloadIcon.visibility = View.VISIBLE
            downloadIcon.setOnClickListener {
                // Downloading requires media permission; without it only an explanatory dialog is
                // shown and nothing is requested.
                if (AndroidUtils.hasPermissionMedia(requireActivity())) {
                    viewModel.downloadAttachment(item)
                } else {
                    UIUtils.showDialog(getString(R.string.storage_permission_title), getString(R.string.storage_read_permission_message))
                }
            }
            
            binding.attachmentTable.addView(row)
        }
    }

    /**
     * The view model fetches data as needed and then calls back, which can happen after the
     * fragment has left its activity.
     */
    private fun openAttachment(item: AttachmentTableItem) {
        // Download data from server first if needed, then open
        viewModel.downloadAndOpenAttachment(item) {
            openAttachmentInternal(item)
        }
    }

    /**
     * Prefers in-memory bytes, falls back to a file on disk, and shows an error dialog when
     * neither exists.
     */
    private fun openAttachmentInternal(item: AttachmentTableItem) {
        val ctx = context
        // The callback can arrive after detachment; returning here avoids using a missing context
        // and starting activities from a detached fragment.
        if (!isAdded || ctx == null) {
            Log.w(TAG, "openAttachment: fragment no longer attached, skipping")
            return
        }
        val att = item.attachment
        val data = att.mData
        val filename = att.mFilename ?: "attachment"
        val mimeType = (att.mMimeType ?: "*/*").lowercase(Locale.ROOT)

        if (data != null) {
            try {
                // Save to the external cache directory; only the last path segment of the name is used
                val file = File(ctx.externalCacheDir, "attachments/" + File(filename).name)
                // Creates the attachments folder on first use; writeBytes then replaces any
                // earlier file with the same name.
                file.parentFile?.mkdirs()
                file.writeBytes(data)
                // Sharing goes through a content URI from the app's FileProvider authority;
                // getUriForFile throws if the file lies outside the provider's configured paths,
                // and the catch below turns that into a dialog.
                val uri = FileProvider.getUriForFile(
                    ctx,
                    "${ctx.packageName}.fileprovider",
                    file
                )
                openUriWithFallback(uri, mimeType)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to open attachment", e)
                UIUtils.showDialog("Error", "Could not open attachment: ${e.message}")
            }
        } else if (att.mFile != null) {
            try {
                val uri = FileProvider.getUriForFile(
                    ctx,
                    "${ctx.packageName}.fileprovider",
                    att.mFile!!
                )
                openUriWithFallback(uri, mimeType)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to open attachment file", e)
                UIUtils.showDialog("Error", "Could not open attachment file")
            }
        } else {
            UIUtils.showDialog("Error", "Attachment data is unavailable")
        }
    }

    /**
     * The read-URI grant lets the chosen app open the FileProvider URI, and NEW_TASK starts it in
     * its own task.
     */
    private fun buildOpenIntent(uri: Uri, mimeType: String): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mimeType)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    private fun openUriWithFallback(uri: Uri, mimeType: String) {
        try {
            startActivity(Intent.createChooser(buildOpenIntent(uri, mimeType), "Open attachment"))
        } catch (_: ActivityNotFoundException) {
            // No specific viewer registered for this MIME type — try a broader fallback.
            try {
                startActivity(Intent.createChooser(buildOpenIntent(uri, "*/*"), "Open attachment"))
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "No app to open attachment", e)
                UIUtils.showDialog("Error", "No app found to open this file type")
            }
        }
    }

    /**
     * Each listener is keyed by an action string passed to UIUtils.showDialog; the "ButtonPressed"
     * extra must equal RESULT_OK, and the default 0 (RESULT_CANCELED) treats a missing extra as
     * declined.
     */
    private fun setupDialogListeners() {
        DialogFragmentReceiver.registerDialogListener(ERROR_ACTION) { requireActivity().finish() }
        DialogFragmentReceiver.registerDialogListener(DELETE_CONFIRM_ACTION) { intent ->
            if (intent.getIntExtra("ButtonPressed", 0) == Activity.RESULT_OK) {
                viewModel.deleteMessage()
            }
        }
        DialogFragmentReceiver.registerDialogListener(SPAM_CONFIRM_ACTION) { intent ->
            if (intent.getIntExtra("ButtonPressed", 0) == Activity.RESULT_OK) {
                viewModel.markSpam()
            }
        }
        DialogFragmentReceiver.registerDialogListener(NOT_SPAM_CONFIRM_ACTION) { intent ->
            if (intent.getIntExtra("ButtonPressed", 0) == Activity.RESULT_OK) {
                viewModel.markNotSpam()
            }
        }
    }

    private fun isTablet(): Boolean {
        // 600dp smallest width is the threshold used here to treat the device as a tablet.
        return resources.configuration.smallestScreenWidthDp >= 600
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.message_view_actions, menu)
        mMainMenu = menu
        
        val isTablet = isTablet()
        // Font size items appear only on tablets, which have no page zoom; onPrepareOptionsMenu
        // can still hide them in the trash.
        menu.findItem(R.id.action_grow_font)?.isVisible = isTablet
        menu.findItem(R.id.action_shrink_font)?.isVisible = isTablet
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        // Returns without changes when the view is gone, because the refresh state comes from the
        // binding.
        val refreshing = _binding?.detailSpinner?.isRefreshing ?: return
        val state = viewModel.uiState.value
        val currentFolder = FolderManager.singleton().getCurrentFolderData()
        val isTrash = currentFolder?.isTrash == true

        menu.findItem(R.id.action_previous_message)?.apply {
            val enable = !refreshing && state.hasPreviousMessage
            isEnabled = enable
            // Disabled items are dimmed to alpha 100 out of 255 so their state is visible in the
            // action bar.
            icon?.alpha = if (enable) 255 else 100
        }
        menu.findItem(R.id.action_next_message)?.apply {
            val enable = !refreshing && state.hasNextMessage
            isEnabled = enable
            icon?.alpha = if (enable) 255 else 100
        }

        // In the trash, reply, delete, read, flag, spam and font actions are hidden, and move is
        // forced visible as an always-shown action.
        if (isTrash) {
            listOf(R.id.action_grow_font, R.id.action_shrink_font, R.id.action_reply_master,
                R.id.action_delete, R.id.action_mark_read, R.id.action_mark_unread,
                R.id.action_flag_message, R.id.action_remove_flag, R.id.action_mark_spam,
                R.id.action_mark_not_spam).forEach { id -> 
                    menu.findItem(id)?.isVisible = false 
                }
            
            menu.findItem(R.id.action_move)?.apply {
                this.isVisible = true
                this.isEnabled = !refreshing
                setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }
        } else {
            listOf(R.id.action_reply_master, R.id.action_delete).forEach { id ->
                menu.findItem(id)?.apply {
                    isEnabled = !refreshing
                    icon?.alpha = if (refreshing) 100 else 255
                }
            }
            
            listOf(R.id.action_reply, R.id.action_replyall, R.id.action_forward, 
                R.id.action_move, R.id.action_mark_read, R.id.action_mark_unread,
                R.id.action_mark_spam, R.id.action_flag_message, R.id.action_remove_flag).forEach { id ->
                    menu.findItem(id)?.isEnabled = !refreshing
                }

            // With no loaded message, the item visibilities below stay as they were last set or as
            // the menu resource defines them.
            val message = state.message
            if (message != null) {
                val messageFlags = message.getFlags()
                // Bit 1 of the flags drives the read/unread pair and bit 4 the flag/unflag pair,
                // so exactly one item of each pair is visible; these are the same values
                // handleMenuAction passes to setFlag.
                menu.findItem(R.id.action_mark_read)?.isVisible = (messageFlags and 1) == 0
                menu.findItem(R.id.action_mark_unread)?.isVisible = (messageFlags and 1) != 0
                menu.findItem(R.id.action_flag_message)?.isVisible = (messageFlags and 4) == 0
                menu.findItem(R.id.action_remove_flag)?.isVisible = (messageFlags and 4) != 0

                // Both spam items stay hidden when there is no current folder.
                menu.findItem(R.id.action_mark_spam)?.isVisible = currentFolder != null && !currentFolder.isSPAMFolder
                menu.findItem(R.id.action_mark_not_spam)?.isVisible = currentFolder != null && currentFolder.isSPAMFolder

                // Reply-all appears only when To and CC together hold more than one distinct
                // mailbox. For example, To "a@x" and CC "a@x, b@x" give {a, b}, size 2, so it is
                // shown.
                val allRecipients = MailAddress.addressesWithRFC822String(message.getTo()) + MailAddress.addressesWithRFC822String(message.getCC())
                menu.findItem(R.id.action_replyall)?.isVisible = allRecipients.distinctBy { it.mailbox }.size > 1
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (handleMenuAction(item.itemId)) true else super.onOptionsItemSelected(item)
    }

    /**
     * Returns true for every id it handles; false passes the item on to the superclass.
     */
    private fun handleMenuAction(id: Int): Boolean {
        when (id) {
            android.R.id.home -> { requireActivity().finish(); return true }
            R.id.action_next_message -> { viewModel.nextMessage(); return true }
            R.id.action_previous_message -> { viewModel.previousMessage(); return true }
            R.id.action_grow_font -> {
                // Grow and shrink use the same 10-point steps and 50–200 bounds as the pinch
                // handler; at 200 a grow computes 210 and does nothing.
                val zoom = PrefsManager.getMailMessageFontZoom() + 10
                if (zoom <= 200) {
                    PrefsManager.setMailMessageFontZoom(zoom)
                    binding.messageviewDetail.settings.textZoom = zoom
                }
                return true
            }
            R.id.action_shrink_font -> {
                val zoom = PrefsManager.getMailMessageFontZoom() - 10
                if (zoom >= 50) {
                    PrefsManager.setMailMessageFontZoom(zoom)
                    binding.messageviewDetail.settings.textZoom = zoom
                }
                return true
            }
            // The integer compose type is 2 for reply, 3 for reply-all and 1 for forward.
            R.id.action_reply -> { startCompose(2); return true }
            R.id.action_replyall -> { startCompose(3); return true }
            R.id.action_forward -> { startCompose(1); return true }
            R.id.action_flag_message -> { viewModel.setFlag(4, true); return true }
            R.id.action_remove_flag -> { viewModel.setFlag(4, false); return true }
            R.id.action_mark_read -> { viewModel.setFlag(1, true); return true }
            R.id.action_mark_unread -> { viewModel.setFlag(1, false); return true }
            R.id.action_delete -> { showDeleteConfirmDialog(); return true }
            R.id.action_move -> { showMoveFolderPicker(); return true }
            R.id.action_mark_spam -> { showSpamConfirmDialog(); return true }
            R.id.action_mark_not_spam -> { showNotSpamConfirmDialog(); return true }
        }
        return false
    }

    private fun startCompose(type: Int) {
        startActivity(Intent(requireContext(), ComposeActivity::class.java).apply {
            putExtra("compose_type", type)
            // Passes the origin through so the compose screen sees the same source type this
            // screen was opened with.
            putExtra(SOURCE_TYPE, if (mOpenedFromSearch) SOURCE_SEARCH_LIST else SOURCE_MESSAGE_LIST)
        })
    }

    private fun showMoveFolderPicker() {
        // The picker is opened in "choose_for_message" mode with the current folder; its choice
        // comes back to moveMessageLauncher.
        val intent = Intent(requireContext(), FolderEditActivity::class.java).apply {
            action = "choose_for_message"
            putExtra("CurrentFolder", FolderManager.singleton().getCurrentFolderData())
        }
        moveMessageLauncher.launch(intent)
    }

    private fun showDeleteConfirmDialog() {
        // With no current folder no dialog is shown, so delete does nothing.
        val currentFolder = FolderManager.singleton().getCurrentFolderData() ?: return
        // Outbox folders get a different confirmation text; the folder record goes along with the
        // dialog, and the DELETE_CONFIRM_ACTION listener deletes on confirmation.
        UIUtils.showDialog(
            getString(R.string.confirm), getString(if (currentFolder.isOutbox) R.string.ensure_outbox_delete else R.string.ensure_delete),
            getString(R.string.yes), getString(R.string.no), null, DELETE_CONFIRM_ACTION, currentFolder
        )
    }

    private fun showSpamConfirmDialog() {
        UIUtils.showDialog(getString(R.string.confirm), getString(R.string.ensure_spam), getString(R.string.yes), getString(R.string.no), null, SPAM_CONFIRM_ACTION, null)
    }

    private fun showNotSpamConfirmDialog() {
        UIUtils.showDialog(getString(R.string.confirm), getString(R.string.ensure_not_spam), getString(R.string.yes), getString(R.string.no), null, NOT_SPAM_CONFIRM_ACTION, null)
    }

    /**
     * The only click target is the show/hide button, which toggles the attachment table and
     * switches its label to match.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.showHideButton) {
            val isVisible = binding.attachmentTable.visibility == View.VISIBLE
            binding.attachmentTable.visibility = if (isVisible) View.GONE else View.VISIBLE
            binding.showHideButton.text = if (isVisible) "Show" else "Hide"
        }
    }

    /**
     * Uses _binding so hiding or showing is a no-op when no view exists.
     */
    override fun hidePrimaryContent() {
        _binding?.root?.visibility = View.GONE
    }

    override fun showPrimaryContent() {
        _binding?.root?.visibility = View.VISIBLE
    }

    fun onBackPressed() {
        requireActivity().finish()
    }

    override fun currentFragment(): RequireLoginFragment = this

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding releases the destroyed view hierarchy; any later use of binding
        // throws.
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // These pair with the registrations in setupDialogListeners and use the same action
        // strings.
        DialogFragmentReceiver.unregisterDialogListener(ERROR_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(DELETE_CONFIRM_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(SPAM_CONFIRM_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(NOT_SPAM_CONFIRM_ACTION)
    }

    companion object {
        private const val TAG = "MessageViewFragment"
        /**
         * Action strings are qualified with the package name and this class name to keep them
         * distinct from other dialogs' keys.
         */
        private val ERROR_ACTION = Constants.PACKAGE_NAME + ".MessageViewFragment.ErrorDialog"
        private val DELETE_CONFIRM_ACTION = Constants.PACKAGE_NAME + ".MessageViewFragment.DeleteConfirmation"
        private val SPAM_CONFIRM_ACTION = Constants.PACKAGE_NAME + ".MessageViewFragment.SpamConfirmation"
        private val NOT_SPAM_CONFIRM_ACTION = Constants.PACKAGE_NAME + ".MessageViewFragment.NotSpamConfirmation"

        private const val BASE_HISTORY_URL = "file://email-content/"

        // The WebView data directory suffix may be set only once per process.
        private var sDataDirectorySuffixSet = false

        // Search options
        const val SEARCH_TERMS = "search_terms"
        const val SEARCH_FIELDS = "search_fields"
        
        /**
         * Intent extra read in onCreate and passed to the compose screen; SOURCE_MESSAGE_LIST is
         * also the default when it is absent.
         */
        const val SOURCE_TYPE = "source_type"
        const val SOURCE_MESSAGE_LIST = 1
        const val SOURCE_SEARCH_LIST = 2
    }
}
