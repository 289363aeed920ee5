package com.belrivik.myearthlink.presentation.mail.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrivik.myearthlink.data.repository.ComposeRepository
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ELOperationCallback
import com.belrivik.myearthlink.presentation.mail.core.MailAddress
import com.belrivik.myearthlink.presentation.mail.helpers.AttachmentTableItem
import com.belrivik.myearthlink.presentation.mail.helpers.MailUtilities
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.Message

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

import org.jsoup.Jsoup
import org.jsoup.nodes.Entities

class ComposeViewModel(private val composeRepository: ComposeRepository) : ViewModel() {

    // ── State ──────────────────────────────────────────────────────────────

    private val _uiState = MutableStateFlow(ComposeUiState())
    val uiState: StateFlow<ComposeUiState> = _uiState

    // ── Events ─────────────────────────────────────────────────────────────

    private val _uiEvent = MutableSharedFlow<ComposeUiEvent>()
    val uiEvent: SharedFlow<ComposeUiEvent> = _uiEvent

    // ── Internals ──────────────────────────────────────────────────────────

    private var mOriginalMessage: Message? = null
    private var isSending = false

    // ── Initialization ─────────────────────────────────────────────────────

    /**
     * Initialize the compose screen based on the compose type.
     *
     * @param composeType 0 new compose, 1 forward, 2 reply, 3 reply all, 4 draft, 5 outbox
     * @param contactData Contact data for new compose TO pre-fill
     * @param initialSubject Optionally set a pre-filled subject
     * @param initialBody Optionally set pre-filled body HTML
     */
    fun initialize(composeType: Int, contactData: Any? = null, initialSubject: String? = null, initialBody: String? = null) {
        // Resets to defaults so state from an earlier initialize call does not leak. composeType
        // and signature are applied right after.
        _uiState.value = ComposeUiState()
        // The current message and signature are read synchronously, before the launch, so the
        // handlers see the values from call time.
        val originalMessage = MessageManager.singleton().getCurrentMessage()
        val signature = MessageManager.singleton().signature

        _uiState.value = _uiState.value.copy(composeType = composeType, signature = signature)

        viewModelScope.launch {
            when (composeType) {
                0 -> handleNewCompose(contactData, signature, initialSubject, initialBody)
                1 -> handleForward(originalMessage, signature)
                2 -> handleReply(originalMessage, signature, isReplyAll = false)
                3 -> handleReply(originalMessage, signature, isReplyAll = true)
                4, 5 -> handleDraftOrOutbox(originalMessage)
            }
        }
    }

    /**
     * contactData may be one ABPickerItem or a list. Other types and non-ABPickerItem list entries
     * are ignored. Example: body "Hi" with signature "S" gives "Hi<br><br>S", and with no
     * signature "Hi<br><br>".
     */
    private fun handleNewCompose(contactData: Any?, signature: String, initialSubject: String?, initialBody: String?) {
        val toContacts = mutableListOf<ABPickerItem>()

        // Handle both single ABPickerItem and List<ABPickerItem>
        if (contactData != null) {
            when (contactData) {
                is ABPickerItem -> toContacts.add(contactData)
                is List<*> -> {
                    for (item in contactData) {
                        if (item is ABPickerItem) {
                            toContacts.add(item)
                        }
                    }
                }
            }
        }

        _uiState.value = _uiState.value.copy(
            subject = initialSubject ?: "",
            body = (initialBody ?: "") + if (signature.isNotEmpty()) "<br><br>$signature" else "<br><br>",
            toList = toContacts,
            isDataReady = true
        )
    }

    private fun handleForward(originalMessage: Message?, signature: String) {
        mOriginalMessage = originalMessage
        // With no original message, isDataReady stays false and no body is fetched.
        if (originalMessage == null) return

        // The prefix is always added, so "Fwd: x" becomes "Fwd: Fwd: x".
        val forwardSubject = "Fwd: ${originalMessage.mSubject ?: ""}"
        _uiState.value = _uiState.value.copy(subject = forwardSubject)

        fetchBody(originalMessage, signature, includeAttachments = true)
    }

    private fun handleReply(originalMessage: Message?, signature: String, isReplyAll: Boolean) {
        mOriginalMessage = originalMessage
        if (originalMessage == null) return

        val username = AILoginManager.getUsername()

        // Build TO list from sender
        val replyToRaw = originalMessage.getReplyTo()?.takeIf { it.isNotBlank() } ?: originalMessage.getFrom()
        val toAddresses = MailAddress.addressesWithRFC822String(replyToRaw).toMutableList()
        val ccAddresses = mutableListOf<MailAddress>()

        if (isReplyAll) {
            toAddresses.addAll(MailAddress.addressesWithRFC822String(originalMessage.getTo()).filterNot { it.mailbox.equals(username, ignoreCase = true) })
            ccAddresses.addAll(MailAddress.addressesWithRFC822String(originalMessage.getCC()).filterNot { it.mailbox.equals(username, ignoreCase = true) })
        }

        // Remove duplicates by mailbox
        val seenToSet = mutableSetOf<String?>()
        val dedupTo = mutableListOf<MailAddress>()
        for (address in toAddresses) {
            if (seenToSet.add(address.mailbox)) {
                dedupTo.add(address)
            }
        }
        val seenCcSet = mutableSetOf<String?>()
        val dedupCc = mutableListOf<MailAddress>()
        for (address in ccAddresses) {
            if (seenCcSet.add(address.mailbox)) {
                dedupCc.add(address)
            }
        }

        // Convert MailAddress to ABPickerItem for proper To/CC field display
        val toContacts = MailUtilities.addressesToContacts(dedupTo)
        val ccContacts = MailUtilities.addressesToContacts(dedupCc)

        // "Re: " is always added, even if the subject already starts with it.
        val replySubject = "Re: ${originalMessage.getSubject() ?: ""}"
        _uiState.value = _uiState.value.copy(
            subject = replySubject,
            toList = toContacts,
            ccList = ccContacts
        )

        fetchBody(originalMessage, signature, includeAttachments = true)
    }

    private fun handleDraftOrOutbox(originalMessage: Message?) {
        mOriginalMessage = originalMessage
        if (originalMessage == null) return

        // Parse To, CC, BCC using MailAddress (proper RFC822 parsing)
        // then convert to ABPickerItem for proper field display
        val toList = MailUtilities.addressesToContacts(
            MailAddress.addressesWithRFC822String(originalMessage.mTo)
        )
        val ccList = MailUtilities.addressesToContacts(
            MailAddress.addressesWithRFC822String(originalMessage.mCC)
        )
        val bccList = MailUtilities.addressesToContacts(
            MailAddress.addressesWithRFC822String(originalMessage.mBCC)
        )

        _uiState.value = _uiState.value.copy(
            subject = originalMessage.mSubject ?: "",
            toList = toList,
            ccList = ccList,
            bccList = bccList
        )

        // Drafts and outbox messages reopen without a signature or quote header.
        fetchBody(originalMessage, signature = "", includeAttachments = true)
    }

    /**
     * Fetch the message body HTML and process it with headers/signature.
     * Body extraction and attachment loading run on IO dispatcher to avoid main thread blocking.
     */
    private fun fetchBody(message: Message, signature: String, includeAttachments: Boolean = false) {
        _uiState.value = _uiState.value.copy(isLoading = true)

        // The callback may arrive off the main thread, so the work is relaunched in
        // viewModelScope, whose default dispatcher is Main.
        message.fetchMessageHtml(false, object : ELOperationCallback(null, null) {
            override fun succeeded() {
                viewModelScope.launch {
                    // Use userData for the HTML string
                    val rawHtml = (userData as? String) ?: ""
                    // composeType is read when the callback fires, not when the fetch started.
                    val composeType = _uiState.value.composeType

                    val header = when (composeType) {
                        1 -> mOriginalMessage?.let { getForwardHeader(it) } ?: ""
                        2, 3 -> mOriginalMessage?.let { getReplyHeader(it) } ?: ""
                        else -> ""
                    }

                    // Drafts and outbox messages (4 and up) get no signature spacing
                    val sig = when {
                        composeType < 4 && signature.isNotEmpty() ->
                            "<br><br>$signature<br><br>"
                        composeType < 4 -> "<br><br>"
                        else -> ""
                    }

                    if (!includeAttachments) {
                        // Body only, off the main thread
                        val bodyContent = withContext(Dispatchers.IO) {
                            extractBodyHtml(rawHtml)
                        }
                        _uiState.value = _uiState.value.copy(
                            body = sig + header + bodyContent,
                            isLoading = false,
                            isDataReady = true
                        )
                    } else {
                        // Body and attachments, off the main thread
                        val result = withContext(Dispatchers.IO) {
                            val bodyContent = extractBodyHtml(rawHtml)

                            // If no attachment metadata yet, fetch RFC822 data on this background thread
                            if (message.getAttachmentInfos().isEmpty() && message.inlineAttachmentInfos.isEmpty()) {
                                message.getRFC822Data(true)
                            }

                            // Forward and replies take regular attachments only; other types also take inline ones
                            val allAttachments = if (composeType == 1 || composeType == 2 || composeType == 3) {
                                message.getAttachmentInfos()
                            } else {
                                message.getAttachmentInfos() + message.inlineAttachmentInfos
                            }
                            val items = allAttachments.map { AttachmentTableItem(it) }

                            bodyContent to items
                        }
                        _uiState.value = _uiState.value.copy(
                            body = sig + header + result.first,
                            attachmentList = result.second,
                            isLoading = false,
                            isDataReady = true
                        )
                    }
                }
            }

            // On failure the body keeps its previous value with no header or signature added. The
            // screen is still marked ready so the user can edit.
            override fun failed(e: ELMailException) {
                _uiState.value = _uiState.value.copy(isLoading = false, isDataReady = true)
            }
        })
    }

    /**
     * Extract the <body> inner HTML from a full HTML document.
     * Uses Jsoup to parse and extract the body, removing the outer
     * <html>, <head>, and <body> tags.
     * Runs synchronously — only call from a background thread.
     */
    private fun extractBodyHtml(fullHtml: String): String {
        if (fullHtml.isBlank()) return fullHtml
        // If it doesn't look like a full HTML document, return as-is
        if (!fullHtml.contains("<html", ignoreCase = true) && !fullHtml.contains("<!DOCTYPE", ignoreCase = true)) {
            return fullHtml
        }
        return try {
            // Any parse error falls back to the raw input.
            Jsoup.parse(fullHtml).body().html()
        } catch (e: Exception) {
            fullHtml
        }
    }

    private fun getReplyHeader(message: Message): String {
        // Format date as "EEE MMM dd HH:mm:ss z yyyy"
        val formattedDate = try {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe.
            // Locale.US keeps day and month names in English.
            val fmt = SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.US)
            // mTimestamp is taken as milliseconds since the epoch, as Date(long) expects.
            fmt.format(Date(message.mTimestamp))
        } catch (e: Exception) { "" }

        // Sender's display name if there is one, else the raw sender
        var from = message.getFrom()
        // A missing sender falls back to the literal "Sender".
        if (from.isNullOrEmpty()) {
            from = "Sender"
        } else {
            val addr = MailAddress.parse(from)
            // If parsing fails or there is no display name, the raw From string is kept.
            if (addr?.displayName != null) {
                from = addr.displayName
            }
        }
        // The name is HTML-escaped because it is inserted into the HTML body.
        return "On $formattedDate ${escapeText(from)} wrote:<br>"
    }

    private fun escapeText(value: String?): String = Entities.escape(value ?: "")

    private fun getForwardHeader(message: Message): String {
        // Format date as "EEE, MMM dd, yyyy 'at' h:mm a"
        val formattedDate = try {
            val fmt = SimpleDateFormat("EEE, MMM dd, yyyy 'at' h:mm a", Locale.US)
            fmt.format(Date(message.mTimestamp))
        } catch (e: Exception) { "" }

        // Header field values are escaped for HTML. The date comes from the formatter and is not
        // escaped.
        return "---------- Forwarded message ----------<br>" +
                "From: ${escapeText(message.mFrom)}<br>" +
                "Date: $formattedDate<br>" +
                "Subject: ${escapeText(message.mSubject)}<br>" +
                "To: ${escapeText(message.mTo)}<br><br>"
    }

    // ── User Actions ───────────────────────────────────────────────────────

    fun onSubjectChanged(subject: String) {
        _uiState.value = _uiState.value.copy(subject = subject)
    }

    fun onBodyChanged(body: String) {
        _uiState.value = _uiState.value.copy(body = body)
    }

    fun addAttachment(attachment: AttachmentTableItem) {
        val current = _uiState.value.attachmentList.toMutableList()
        current.add(attachment)
        _uiState.value = _uiState.value.copy(attachmentList = current)
    }

    fun removeAttachment(index: Int) {
        val current = _uiState.value.attachmentList.toMutableList()
        // An out-of-range index is ignored and no state is emitted.
        if (index in current.indices) {
            current.removeAt(index)
            _uiState.value = _uiState.value.copy(attachmentList = current)
        }
    }

    /**
     * Download any attachments that don't have data yet.
     * Calls onReady when all attachments are resolved (or there are none to download).
     * Emits an error if any attachment still lacks data afterwards.
     */
    fun ensureAttachmentsAndSend(onReady: () -> Unit) {
        viewModelScope.launch {
            // This snapshot decides what to download, but the check below re-reads the current
            // list. So an attachment added meanwhile is verified but not downloaded.
            val attachmentInfos = _uiState.value.attachmentList.map { it.attachment }
            val needsDownload = attachmentInfos.filter { it.needsData() }

            if (needsDownload.isEmpty()) {
                onReady()
                return@launch
            }

            _uiState.value = _uiState.value.copy(isLoading = true)
            for (info in needsDownload) {
                // Per-item results are not inspected; success is judged afterwards by needsData()
                // on every attachment.
                composeRepository.downloadAttachment(info)
            }
            _uiState.value = _uiState.value.copy(isLoading = false)

            // Verify all attachments now have data
            val stillMissing = _uiState.value.attachmentList.map { it.attachment }.filter { it.needsData() }
            if (stillMissing.isNotEmpty()) {
                _uiEvent.emit(ComposeUiEvent.ShowError(
                    "Some attachments could not be downloaded. Please check your connection and try again."
                ))
            } else {
                onReady()
            }
        }
    }

    /**
     * Download an attachment if it doesn't have data yet.
     * Calls onReady when the attachment has data and is ready to open.
     */
    fun downloadAndOpenAttachment(item: AttachmentTableItem, onReady: () -> Unit) {
        viewModelScope.launch {
            if (!item.attachment.needsData()) {
                onReady()
                return@launch
            }
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = composeRepository.downloadAttachment(item.attachment)
            _uiState.value = _uiState.value.copy(isLoading = false)
            if (result.isFailure) {
                _uiEvent.emit(ComposeUiEvent.ShowError("Failed to download attachment"))
                return@launch
            }
            onReady()
        }
    }

    /**
     * Send the given message; on success the original message is deleted
     * from the Drafts folder and an exit event is emitted.
     */
    fun sendMessage(message: Message) {
        // Ignores repeated taps while a send is in flight.
        if (isSending) return
        isSending = true

        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)

            val result = composeRepository.sendMessage(message, 0)

            if (result.isSuccess) {
                // Delete the original draft/outbox message if present
                val original = mOriginalMessage
                if (original != null && _uiState.value.composeType >= 4) {
                    val draftFolder = FolderManager.singleton().getFolderData("Drafts")
                    if (draftFolder != null) {
                        // Deletion is attempted only when a Drafts folder exists, and its result
                        // is not checked. Exit is emitted either way.
                        composeRepository.deleteMessages(listOf(original), draftFolder)
                    }
                }
                _uiState.value = _uiState.value.copy(isLoading = false)
                _uiEvent.emit(ComposeUiEvent.Exit(ignoreModified = true, showSuccess = true))
            } else {
                _uiState.value = _uiState.value.copy(isLoading = false)
                _uiEvent.emit(ComposeUiEvent.ShowError("Failed to send message"))
            }

            // The flag is cleared only after draft deletion and the result event.
            isSending = false
        }
    }

    /**
     * Queue a message in the outbox and delete the original message
     * from the Drafts folder.
     */
    fun queueMessage(message: Message) {
        if (isSending) return
        isSending = true

        // This runs synchronously on the caller's thread, with no loading state and no event
        // emitted.
        MessageManager.singleton().queueMessageInOutbox(message, 0)

        // Delete the original draft/outbox message if present (a reply or forward keeps the
        // message it answers), from the folder it was opened from
        val original = mOriginalMessage
        if (original != null && _uiState.value.composeType >= 4) {
            MessageManager.singleton().deleteMessages(listOf(original), null)
        }

        isSending = false
    }

    /**
     * Save the current message as a draft to the Drafts folder.
     */
    fun saveAsDraft(message: Message, messageData: ByteArray) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)

            val draftFolder = FolderManager.singleton().getFolderData("Drafts")
            // Missing Drafts folder: the error is reported before any repository call.
            if (draftFolder == null) {
                _uiState.value = _uiState.value.copy(isLoading = false)
                _uiEvent.emit(ComposeUiEvent.ShowError("Drafts folder not found"))
                return@launch
            }

            val result = composeRepository.saveDraft(
                message, messageData, draftFolder, 1
            )

            _uiState.value = _uiState.value.copy(isLoading = false)

            if (result.isSuccess) {
                // Unlike after a send, no mail refresh is requested.
                _uiEvent.emit(ComposeUiEvent.Exit(ignoreModified = true))
            } else {
                _uiEvent.emit(ComposeUiEvent.ShowError("Failed to save draft"))
            }
        }
    }
}
