/*
 * Drives the mail compose screen. It fills the recipient, subject and body fields from the
 * launching intent or a mailto link through ComposeViewModel, lets the user add contacts and
 * attachments, and turns the fields back into a Message to queue or to save as a draft. Each
 * uiState emission goes to updateUI, which copies the prepared fields into the views once and
 * mirrors the attachment list on every emission, while uiEvent carries errors and exit requests.
 * Dialog buttons come back through DialogFragmentReceiver listeners keyed by the action strings in
 * the companion. The mModified flag is set by edits and attachment changes made after
 * initialization, and it decides whether leaving asks to discard or save a draft.
 */
package com.belrivik.myearthlink.presentation.mail.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.MailTo
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.MailComposeFragmentBinding
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.contacts.adapter.ContactsAdapterBase
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.contacts.view.ContactListActivity
import com.belrivik.myearthlink.presentation.login.RequireLoginFragment
import com.belrivik.myearthlink.presentation.mail.helpers.AttachmentTableItem
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.viewmodel.ComposeUiEvent
import com.belrivik.myearthlink.presentation.mail.viewmodel.ComposeUiState
import com.belrivik.myearthlink.presentation.mail.viewmodel.ComposeViewModel
import com.belrivik.myearthlink.ui.ContactsCompletionView
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import com.nareshchocha.filepickerlibrary.FilePickerResultContracts
import com.nareshchocha.filepickerlibrary.models.DocumentFilePickerConfig
import com.nareshchocha.filepickerlibrary.models.ImageCaptureConfig
import com.tokenautocomplete.TokenCompleteTextView

import java.io.File
import java.util.Locale

import jp.wasabeef.richeditor.RichEditor

import kotlin.io.writeBytes

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The fragment is its own TextWatcher for the address and subject fields, its own RichEditor
 * listener for the body, and its own click listener for the attachment show/hide button, so edits
 * from all of them go through the same mModified check.
 */
class ComposeFragment : RequireLoginFragment(), TextWatcher, RichEditor.OnTextChangeListener, View.OnClickListener {

    /**
     * The backing field is non-null only between onCreateView and onDestroyView, and binding
     * throws outside that window, so callbacks that touch views must run while the view exists.
     */
    private var _binding: MailComposeFragmentBinding? = null
    private val binding get() = _binding!!

    private val viewModel: ComposeViewModel by viewModel()

    /**
     * Read from the intent in initializeFromIntent. sendMail compares it with COMPOSE_TYPE_DRAFT
     * to build a draft rather than a message to send.
     */
    private var mComposeType = COMPOSE_TYPE_NEW
    /**
     * Local mirror of the view model's attachment list, replaced wholesale in updateUI.
     * buildMessage, the size estimate and the attachment rows all read this copy.
     */
    private var mAttachmentList = mutableListOf<AttachmentTableItem>()
    /**
     * True once the user changes a field, a recipient or an attachment after the initial fill.
     * exitActivity then shows the discard dialog instead of finishing.
     */
    private var mModified = false
    /**
     * Guards the one-time copy of view model state into the views, and keeps the change listeners
     * from marking that programmatic copy as a user edit. It is reset to false on each new intent
     * so fresh data is copied again.
     */
    private var mInitializationComplete = false

    /**
     * The launchers are fields because registerForActivityResult has to be called before the
     * fragment is created. Each contact launcher adds the picked contacts to its own token field.
     */
    private val contactToLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleContactResult(result, binding.editTo)
    }

    private val contactCcLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleContactResult(result, binding.editCc)
        // Picking Cc contacts also reveals the Bcc row, as focusing the Cc field does.
        showBcc()
    }

    private val contactBccLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleContactResult(result, binding.editBcc)
    }

    /**
     * A cancelled pick yields no URI, so nothing is attached.
     */
    private val documentPickerLauncher = registerForActivityResult(FilePickerResultContracts.PickDocumentFile()) { result ->
        result.selectedFileUri?.let { uri ->
            attachUri(uri)
        }
    }

    private val cameraLauncher = registerForActivityResult(FilePickerResultContracts.ImageCapture()) { result ->
        result.selectedFileUri?.let { uri ->
            attachUri(uri)
        }
    }

    /**
     * If the user denies the permission, the capture is simply not started.
     */
    private val cameraPermissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            cameraLauncher.launch(ImageCaptureConfig())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for the send
        // and attach actions.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = MailComposeFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupUI()
        setupViewModel()
        setupDialogListeners()

        // Reads the activity's own intent. onNewIntent later runs the same method with a newer
        // intent.
        initializeFromIntent(requireActivity().intent)
    }

    /**
     * Works out the compose type, an optional subject and body, and the recipients, then clears
     * every field and hands the values to the view model, whose prepared state updateUI later
     * copies into the views. The addresses from a mailto link win over the CONTACT_DATA extra, but
     * only when the link yields at least one non-blank address.
     */
    private fun initializeFromIntent(intent: Intent) {
        mComposeType = intent.getIntExtra(COMPOSE_TYPE, COMPOSE_TYPE_NEW)
        val contactDataExtra = intent.getSerializableExtra(CONTACT_DATA)

        var preFillSubject: String? = null
        var preFillBody: String? = null
        var mailtoContacts: List<ABPickerItem>? = null

        // Only mailto: URIs are parsed. Any other data URI is ignored.
        if (intent.data != null && intent.data!!.scheme == "mailto") {
            try {
                val mailTo = MailTo.parse(intent.data.toString())
                preFillSubject = mailTo.subject
                // The body goes into an HTML editor, so its text is escaped and plain newlines
                // are turned into line breaks.
                preFillBody = mailTo.body?.let { TextUtils.htmlEncode(it) }?.replace("\n", "<br>")
                mailtoContacts = mailTo.to?.split(",")
                    ?.filter { it.isNotBlank() }
                    ?.map { ABPickerItem(ABPickerItem.ITEM_TYPE_CONTACT, it, it, null) }
            } catch (e: Exception) {
                // A malformed link is only logged. The screen still opens, keeping whatever
                // subject or body was read before the failure.
                Log.e(TAG, "Failed to parse mailto URI", e)
            }
        }

        // The flag is cleared before the fields are reset, so the resets do not count as user
        // edits and updateUI copies in the new state.
        mInitializationComplete = false
        binding.editTo.clear()
        binding.editCc.clear()
        binding.editBcc.clear()
        binding.editSubject.setText("")
        binding.editBody.setHtml("")

        // An empty or null mailto list falls back to the extra, which may itself be null.
        val contactDataToUse = if (!mailtoContacts.isNullOrEmpty()) mailtoContacts else contactDataExtra
        viewModel.initialize(mComposeType, contactDataToUse, preFillSubject, preFillBody)
    }

    /**
     * Wires the views once per view creation: the save-to-sent checkbox, the three token fields
     * sharing one contact adapter, the rich body editor, and the listeners that drive mModified.
     */
    private fun setupUI() {
        binding.progressSpinner.isEnabled = false
        binding.saveToSentFolderCb.isChecked = PrefsManager.getSaveCopyToSentFolderCompose()
        // isPressed limits the preference write to user taps. Programmatic changes to the box
        // leave the stored value alone.
        binding.saveToSentFolderCb.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                PrefsManager.setSaveCopyToSentFolderCompose(isChecked)
            }
        }

        // The cast assumes the adapter holds ABPickerItem entries. buildMessage and
        // handleContactResult rely on the same item type.
        @Suppress("UNCHECKED_CAST")
        val adapter = ContactManager.singleton().getAutoCompleteAdapter(requireActivity()) as ContactsAdapterBase<ABPickerItem>
        setupTokenView(binding.editTo, adapter)
        setupTokenView(binding.editCc, adapter)
        setupTokenView(binding.editBcc, adapter)

        // The Bcc row stays hidden until the Cc field gains or loses focus. showBcc then removes
        // this listener, so it fires once.
        binding.editCc.setOnFocusChangeListener { _, _ ->
            showBcc()
        }

        binding.editBody.setEditorFontSize(16)
        binding.editBody.setEditorFontColor(Color.BLACK)
        binding.editBody.setBackgroundColor(Color.TRANSPARENT)
        binding.editBody.setEditorHeight(100)
        binding.editBody.setPadding(0, 0, 0, 0)
        binding.editBody.setOnTextChangeListener(this)

        binding.showHideButton.setOnClickListener(this)
        binding.buttonToContacts.setOnClickListener { openContactPicker(contactToLauncher) }
        binding.buttonCcContacts.setOnClickListener { openContactPicker(contactCcLauncher) }
        binding.buttonBccContacts.setOnClickListener { openContactPicker(contactBccLauncher) }

        // Text changes in all four fields reach afterTextChanged, which sets mModified only after
        // initialization.
        binding.editTo.addTextChangedListener(this)
        binding.editCc.addTextChangedListener(this)
        binding.editBcc.addTextChangedListener(this)
        binding.editSubject.addTextChangedListener(this)
    }

    /**
     * Suggestions appear after one typed character. Duplicate recipients are refused within a
     * field, and deleting a token clears it.
     */
    private fun setupTokenView(view: ContactsCompletionView, adapter: ContactsAdapterBase<ABPickerItem>) {
        view.setAdapter(adapter)
        view.setThreshold(1)
        view.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.SelectDeselect)
        view.setDeletionStyle(TokenCompleteTextView.TokenDeleteStyle.Clear)
        view.allowDuplicates(false)
    }

    /**
     * Both collectors run only while the view is at least STARTED and restart on each start.
     * collectLatest cancels an unfinished handler when a newer value arrives.
     */
    private fun setupViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.uiState.collectLatest { state ->
                        updateUI(state)
                    }
                }
                launch {
                    viewModel.uiEvent.collectLatest { event ->
                        handleUiEvent(event)
                    }
                }
            }
        }
    }

    /**
     * Runs for every state emission. The text fields and recipient tokens are copied only once per
     * initialization, when the view model reports its data ready, so later emissions never
     * overwrite what the user typed. mModified is then cleared so the loaded message starts out
     * unmodified.
     */
    private fun updateUI(state: ComposeUiState) {
        binding.progressSpinner.isRefreshing = state.isLoading
        if (!mInitializationComplete && state.isDataReady) {
            binding.editSubject.setText(state.subject)
            binding.editBody.setHtml(state.body)
            
            state.toList.forEach { binding.editTo.addObject(it) }
            state.ccList.forEach { binding.editCc.addObject(it) }
            state.bccList.forEach { binding.editBcc.addObject(it) }
            
            mInitializationComplete = true
            mModified = false
        }
        // Lists are compared by equality. When they differ, the local copy is replaced and the
        // rows are rebuilt, so adds and removals made through the view model show up here.
        if (mAttachmentList != state.attachmentList) {
            mAttachmentList.clear()
            mAttachmentList.addAll(state.attachmentList)
            synchronizeAttachmentTable()
        }
    }

    private fun handleUiEvent(event: ComposeUiEvent) {
        when (event) {
            is ComposeUiEvent.ShowError -> UIUtils.showDialog("", event.message)
            is ComposeUiEvent.Exit -> {
                if (event.showSuccess) {
                    Toast.makeText(requireContext(), "Message sent successfully", Toast.LENGTH_SHORT).show()
                }
                // ignoreModified comes from the event, so the view model decides whether unsaved
                // edits should raise the discard dialog.
                exitActivity(event.ignoreModified)
            }
        }
    }

    /**
     * Each dialog shown with one of these action strings reports its button back here.
     * onDestroyView removes all four listeners.
     */
    private fun setupDialogListeners() {
        DialogFragmentReceiver.registerDialogListener(SEND_MAIL_ACTION) {
            sendMail()
        }

        DialogFragmentReceiver.registerDialogListener(ADD_ATTACHMENT_ACTION) { intent ->
            val buttonPressed = intent.getIntExtra("ButtonPressed", 0)
            when (buttonPressed) {
                -2 -> documentPickerLauncher.launch(DocumentFilePickerConfig())
                -3 -> {
                    // If the permission is already held, the camera opens directly. Otherwise the
                    // permission launcher's callback opens it once access is granted.
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED
                    ) {
                        cameraLauncher.launch(ImageCaptureConfig())
                    } else {
                        cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
                    }
                }
            }
        }

        DialogFragmentReceiver.registerDialogListener(DELETE_CONFIRM_ACTION) { intent ->
            val buttonPressed = intent.getIntExtra("ButtonPressed", 0)
            when (buttonPressed) {
                -1 -> exitActivity(true)
                -2 -> {
                    // Saving a draft waits on ensureAttachmentsAndSend, just as sending does, and
                    // then serializes the message with getRFC822Data. A null result saves nothing
                    // and leaves the screen open.
                    viewModel.ensureAttachmentsAndSend {
                        buildMessage(Message.MessageBuildType.BUILD_MESSAGE_FOR_DRAFT)?.let { message ->
                            val data = message.getRFC822Data(true)
                            if (data != null) {
                                viewModel.saveAsDraft(message, data)
                            }
                        }
                    }
                }
            }
        }

        // This dialog is shown after a message is queued while offline. Its button closes the
        // screen without the discard prompt.
        DialogFragmentReceiver.registerDialogListener(EXIT_ACTIVITY_ACTION) {
            exitActivity(true)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_compose, menu)
    }

    /**
     * The toolbar Up button goes through exitActivity(false), so unsaved changes raise the discard
     * dialog.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_send -> {
                sendMail()
                true
            }
            R.id.action_attach -> {
                showAddAttachmentDialog()
                true
            }
            android.R.id.home -> {
                exitActivity(false)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Commits any half-typed address into a token and refuses to go on with no recipients. Inside
     * ensureAttachmentsAndSend it then builds the message, checks its estimated size, queues it,
     * and either closes the screen or warns that the device is offline.
     */
    private fun sendMail() {
        binding.editTo.performCompletion()
        binding.editCc.performCompletion()
        binding.editBcc.performCompletion()

        // A recipient in any one of To, Cc or Bcc is enough.
        if (binding.editTo.objects.isEmpty() && binding.editCc.objects.isEmpty() && binding.editBcc.objects.isEmpty()) {
            UIUtils.showDialog("", "Please add at least one recipient.")
            return
        }

        viewModel.ensureAttachmentsAndSend {
            val message = buildMessage(
                if (mComposeType == COMPOSE_TYPE_DRAFT) Message.MessageBuildType.BUILD_MESSAGE_FOR_DRAFT
                else Message.MessageBuildType.BUILD_MESSAGE_FOR_SEND
            )

            if (message != null) {
                var attachmentsSize = 0L
                for (item in mAttachmentList) {
                    attachmentsSize += (item.attachment.mData?.size ?: 0)
                }

                // Estimate the encoded size: attachments grow by a third, plus body and header overhead
                attachmentsSize = attachmentsSize * 4 / 3
                // Example: 3,000,000 bytes of attachments become 4,000,000 after the 4/3 step.
                // With a 10,000-character body the estimate is 10,000 + 8192 + 4,000,000 =
                // 4,018,192, which is compared with Constants.MAX_MESSAGE_SIZE. The body counts
                // HTML characters, not encoded bytes.
                val bodyLen = (binding.editBody.html?.length ?: 0) + 8192 + attachmentsSize

                if (bodyLen > Constants.MAX_MESSAGE_SIZE) {
                    UIUtils.showDialog("Send Error", "Sorry. Your message exceeds the maximum message size allowed (25 MB).")
                    // Returning from the lambda skips queuing, so the user stays on the screen
                    // with the message intact.
                    return@ensureAttachmentsAndSend
                }

                // The message is queued before the network check, so both branches keep it and
                // only the exit path differs.
                viewModel.queueMessage(message)

                if (NetworkUtils.isNetworkAvailable(requireContext(), false, false)) {
                    exitActivity(true)
                } else {
                    UIUtils.showDialog(
                        "Warning",
                        "You are currently not connected to the Internet. This message is queued and will be sent once a connection is established.",
                        "OK",
                        null,
                        null,
                        EXIT_ACTIVITY_ACTION,
                        null
                    )
                }
            }
        }
    }

    /**
     * Snapshots the current fields into a new Message stamped with the current time, with the
     * logged-in user as sender. Recipients are joined with commas from each token's extra value,
     * and an item with no extra adds an empty entry. Each attachment part is pointed at the new
     * message's mUid and folder before it is added, and the count comes from the message's own
     * attachment infos. This method always returns a message.
     */
    private fun buildMessage(type: Message.MessageBuildType): Message? {
        val message = Message()
        message.setTimestamp(System.currentTimeMillis())
        message.setFrom(AILoginManager.getUsername())

        message.setTo(binding.editTo.objects.joinToString(",") { (it as ABPickerItem).extra ?: "" })
        message.setCC(binding.editCc.objects.joinToString(",") { (it as ABPickerItem).extra ?: "" })
        message.setBCC(binding.editBcc.objects.joinToString(",") { (it as ABPickerItem).extra ?: "" })

        message.setSubject(binding.editSubject.text.toString())
        message.setHtmlBody(binding.editBody.html ?: "")
        
        for (objItem in mAttachmentList) {
            val attachment = objItem.attachment
            // The parts are the same objects held in mAttachmentList, so these assignments also
            // change the listed items. A null folder id becomes -1.
            attachment.mUid = message.mUid
            attachment.mFolderId = message.mFolderId ?: -1L
            message.addPart(attachment)
        }

        message.setAttachCount(message.getAttachmentInfos().size)
        return message
    }

    private fun showAddAttachmentDialog() {
        UIUtils.showDialog(
            "Add Attachment",
            null,
            "Cancel",
            "Choose",
            "Take Photo",
            ADD_ATTACHMENT_ACTION,
            null
        )
    }

    private fun showDeleteConfirmDialog() {
        UIUtils.showDialog(
            "Discard Message?",
            "Do you want to save this message as a draft?",
            "Discard",
            "Save Draft",
            "Keep Editing",
            DELETE_CONFIRM_ACTION,
            null
        )
    }

    /**
     * Finishes at once when nothing has changed or when the caller asks to ignore changes.
     * Otherwise the discard dialog decides, and its choice comes back through the
     * DELETE_CONFIRM_ACTION listener.
     */
    private fun exitActivity(ignoreModified: Boolean) {
        if (mModified && !ignoreModified) {
            showDeleteConfirmDialog()
        } else {
            requireActivity().finish()
        }
    }

    private fun openContactPicker(launcher: ActivityResultLauncher<Intent>) {
        val intent = Intent(requireContext(), ContactListActivity::class.java)
        intent.putExtra("list_type", 4)
        launcher.launch(intent)
    }

    /**
     * Contacts are added only on RESULT_OK with data, so a cancel leaves the field and mModified
     * unchanged. A contacts extra that is missing or of another type yields null from the as? cast
     * and adds nothing, yet focus still moves and mModified is still set.
     */
    private fun handleContactResult(result: ActivityResult, targetField: ContactsCompletionView) {
        if (result.resultCode == Activity.RESULT_OK && result.data != null) {
            @Suppress("UNCHECKED_CAST")
            val contacts = result.data?.getSerializableExtra("contact_ids") as? ArrayList<ABPickerItem>
            contacts?.forEach { targetField.addObject(it) }
            targetField.requestFocus()
            UIUtils.showKeyboard(binding.editBody)
            mModified = true
        }
    }

    /**
     * Reads the whole picked file into memory and wraps it as a mail part. The view model owns the
     * list, so the new row appears only when its state reaches updateUI. A failure while reading
     * shows its message in a dialog.
     */
    private fun attachUri(uri: Uri) {
        try {
            // A URI with no resolvable name gets a timestamped name without an extension, which
            // then maps to application/octet-stream.
            val filename = AndroidUtils.getFilenameFromURI(uri) ?: "attachment_${System.currentTimeMillis()}"
            val data = AndroidUtils.getContentFromURI(uri)
            if (data != null) {
                val partInfo = Message.ELMailPartInfo().apply {
                    mData = data
                    mFilename = filename
                    // Example: "Report.PDF" gives the extension "pdf" for the lookup. A name with
                    // no dot gives an empty extension, which finds no type.
                    mMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        filename.substringAfterLast('.', "").lowercase(Locale.ROOT)
                    ) ?: "application/octet-stream"
                }
                val item = AttachmentTableItem(partInfo)
                viewModel.addAttachment(item)
                mModified = true
            }
        } catch (e: Exception) {
            UIUtils.showDialog("Error", e.message ?: "Failed to attach file")
        }
    }

    /**
     * Rebuilds every row from scratch on each change. An empty list hides the whole attachment
     * section.
     */
    private fun synchronizeAttachmentTable() {
        binding.attachmentTable.removeAllViews()
        if (mAttachmentList.isEmpty()) {
            binding.attachmentLayout.visibility = View.GONE
            return
        }
        binding.attachmentLayout.visibility = View.VISIBLE
        binding.attachmentCount.text = mAttachmentList.size.toString()

        mAttachmentList.forEachIndexed { index, item ->
            val rowView = LayoutInflater.from(requireContext()).inflate(
                R.layout.mail_compose_attachment_row,
                binding.attachmentTable,
                false
            )
            val ivPreview = rowView.findViewById<ImageView>(R.id.ivPreview)
            val tvFilename = rowView.findViewById<TextView>(R.id.tvFilename)
            val removeButton = rowView.findViewById<TextView>(R.id.removeButton)

            tvFilename.text = item.name
            if (item.thumbnail != null) {
                ivPreview.setImageBitmap(item.thumbnail)
            } else {
                ivPreview.setImageResource(R.drawable.emailattachmenticon)
            }

            // The row passes its position at build time to the view model. The resulting list
            // change triggers a full rebuild, which assigns fresh positions.
            removeButton.setOnClickListener {
                viewModel.removeAttachment(index)
                mModified = true
            }

            rowView.setOnClickListener {
                openAttachment(item)
            }

            binding.attachmentTable.addView(rowView)
        }
    }

    private fun openAttachment(item: AttachmentTableItem) {
        viewModel.downloadAndOpenAttachment(item) {
            openAttachmentInternal(item)
        }
    }

    /**
     * Prefers in-memory data: it writes the data under an attachments folder in the external cache
     * and shares it through the app's FileProvider. Failing that, it shares the part's existing
     * file, and with neither it shows an error. The view intent grants read access to the app that
     * handles it.
     */
    private fun openAttachmentInternal(item: AttachmentTableItem) {
        val context = requireContext()
        val data = item.attachment.mData
        val filename = item.attachment.mFilename ?: "attachment"
        val mimeType = item.attachment.mMimeType?.lowercase(Locale.ROOT) ?: "*/*"

        if (data != null) {
            try {
                val cacheDir = context.externalCacheDir
                val attachmentsDir = File(cacheDir, "attachments")
                val file = File(attachmentsDir, filename)
                // A filename containing path parts such as "../x" resolves outside the attachments
                // directory. It is rejected before anything is written, and the exception lands in
                // the catch below.
                val basePath = attachmentsDir.canonicalPath + File.separator
                if (!file.canonicalPath.startsWith(basePath)) {
                    throw IllegalArgumentException("Invalid attachment file name")
                }
                // Creates the attachments directory on first use. An existing file with the same
                // name is overwritten.
                file.parentFile?.mkdirs()
                file.writeBytes(data)

                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, mimeType)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to open attachment", e)
                UIUtils.showDialog("Error", "Could not open attachment: ${e.message}")
            }
        } else if (item.attachment.mFile != null) {
            try {
                val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", item.attachment.mFile!!)
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    setDataAndType(uri, mimeType)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to open attachment file", e)
                UIUtils.showDialog("Error", "Could not open attachment file")
            }
        } else {
            UIUtils.showDialog("Error", "Attachment data is unavailable")
        }
    }

    /**
     * Reveals the Bcc row for good. Once it is shown, the Cc focus listener is dropped, so later
     * focus changes do nothing.
     */
    private fun showBcc() {
        binding.bccGroup.visibility = View.VISIBLE
        binding.textCc.text = "Cc:"
        binding.editCc.onFocusChangeListener = null
    }

    /**
     * Toggles only the attachment rows. The header with the count stays visible.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.showHideButton) {
            if (binding.attachmentTable.visibility == View.VISIBLE) {
                binding.attachmentTable.visibility = View.GONE
                binding.showHideButton.text = "Show"
            } else {
                binding.attachmentTable.visibility = View.VISIBLE
                binding.showHideButton.text = "Hide"
            }
        }
    }

    /**
     * Body edits count only after the initial copy, so loading a reply or draft body does not mark
     * the message modified.
     */
    override fun onTextChange(text: String?) {
        if (mInitializationComplete) mModified = true
    }

    override fun afterTextChanged(s: Editable?) {
        if (mInitializationComplete) mModified = true
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    /**
     * Hides the whole compose form and shows the cancel button.
     */
    override fun hidePrimaryContent() {
        binding.composeScrollView.visibility = View.GONE
        showCancelButton(true)
    }

    override fun showPrimaryContent() {
        binding.composeScrollView.visibility = View.VISIBLE
    }

    /**
     * Back goes through the same discard check as the Up button.
     */
    fun onBackPressed() {
        exitActivity(false)
    }

    /**
     * Re-initializes from a newer intent. It clears the fields and resets the initialization flag
     * so the new state is copied in.
     */
    fun onNewIntent(intent: Intent) {
        initializeFromIntent(intent)
    }

    override fun currentFragment(): Fragment = this

    /**
     * Removes the four dialog listeners registered in setupDialogListeners and drops the binding,
     * after which binding must not be read.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        DialogFragmentReceiver.unregisterDialogListener(ADD_ATTACHMENT_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(EXIT_ACTIVITY_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(DELETE_CONFIRM_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(SEND_MAIL_ACTION)
        _binding = null
    }

    companion object {
        private const val TAG = "ComposeFragment"
        /**
         * Intent extra keys and values read by initializeFromIntent. Besides the default NEW,
         * COMPOSE_TYPE_DRAFT is the only type this class compares against directly.
         */
        const val COMPOSE_TYPE = "compose_type"
        const val COMPOSE_TYPE_NEW = 0
        const val COMPOSE_TYPE_FORWARD = 1
        const val COMPOSE_TYPE_REPLY = 2
        const val COMPOSE_TYPE_REPLYALL = 3
        const val COMPOSE_TYPE_DRAFT = 4
        const val COMPOSE_TYPE_OUTBOX = 5

        const val SOURCE_TYPE = "source_type"
        const val SOURCE_MESSAGE_LIST = 1
        const val SOURCE_SEARCH_LIST = 2

        const val CONTACT_DATA = "contact_data"

        /**
         * Action keys that tie each dialog to its listener in setupDialogListeners.
         */
        private const val ADD_ATTACHMENT_ACTION = "com.belrivik.myearthlink.mail.ComposeFragment.AddAttachment"
        private const val EXIT_ACTIVITY_ACTION = "com.belrivik.myearthlink.mail.ComposeFragment.ExitActivity"
        private const val DELETE_CONFIRM_ACTION = "com.belrivik.myearthlink.mail.ComposeFragment.DeleteConfirm"
        private const val SEND_MAIL_ACTION = "com.belrivik.myearthlink.mail.ComposeFragment.SentMail"
    }
}
