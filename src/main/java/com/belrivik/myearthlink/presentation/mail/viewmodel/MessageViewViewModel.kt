/*
 * Drives a single-message screen. It takes the message currently selected in MessageManager and
 * shows its cached rendered HTML if there is any; otherwise it fetches the HTML through a
 * callback. Results go out as immutable snapshots in a StateFlow, while errors and back-navigation
 * go out as one-shot events in a SharedFlow. Delete, spam, move, flag and download calls each run
 * the repository inside viewModelScope and set isLoading around the call. initialize should run
 * first so that the search flag reaches every next/previous call made to MessageManager.
 */
package com.belrivik.myearthlink.presentation.mail.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrivik.myearthlink.data.repository.MessageViewRepository
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.ELOperationCallback
import com.belrivik.myearthlink.presentation.mail.helpers.AttachmentTableItem
import com.belrivik.myearthlink.presentation.mail.helpers.MailUtilities
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MessageViewViewModel(
    private val repository: MessageViewRepository,
    private val appContext: Context,
) : ViewModel() {

    private val _uiState = MutableStateFlow(MessageViewUiState())
    val uiState: StateFlow<MessageViewUiState> = _uiState

    /**
     * With one extra buffer slot, tryEmit can hand over an event without suspending; if that slot
     * is still full, tryEmit returns false and the event is lost.
     */
    private val _uiEvent = MutableSharedFlow<MessageViewUiEvent>(extraBufferCapacity = 1)
    val uiEvent: SharedFlow<MessageViewUiEvent> = _uiEvent

    /**
     * Set only by initialize and stays false until then; it is forwarded to hasNextMessage,
     * setNextMessage and setPreviousMessage.
     */
    private var mOpenedFromSearch = false

    fun initialize(openedFromSearch: Boolean) {
        mOpenedFromSearch = openedFromSearch
        loadCurrentMessage()
    }

    /**
     * The state is set synchronously, with isLoading true and fresh navigation flags, before any
     * async work starts. When there is no current message, only an error event is sent and the
     * state is left unchanged. Passing force skips the cache and is also handed to
     * fetchMessageHtml.
     */
    fun loadCurrentMessage(force: Boolean = false) {
        val msg: Message = MessageManager.singleton().getCurrentMessage() ?: run {
            _uiEvent.tryEmit(MessageViewUiEvent.ShowError("Cannot display message"))
            return
        }

        _uiState.value = _uiState.value.copy(
            message = msg,
            isLoading = true,
            hasPreviousMessage = MessageManager.singleton().hasPreviousMessage(),
            hasNextMessage = MessageManager.singleton().hasNextMessage(mOpenedFromSearch),
        )

        viewModelScope.launch {
            // Try cached first (unless force)
            if (!force) {
                val cached = Message.getCachedRenderedHtml(msg.getFolderId(), msg.getUid())
                if (cached != null) {
                    // Reload attachments if none are known or some still lack data
                    val atts = msg.getAttachmentInfos() as MutableList<Message.ELMailPartInfo>
                    if (atts.isEmpty() || atts.any { it.needsData() }) {
                        val folder = FolderManager.singleton().getFolderData(msg.getFolderId())
                        // If the folder is unknown, the attachments stay as they were, possibly
                        // empty, and the cached HTML is still shown.
                        if (folder != null) {
                            atts.clear()
                            CacheManager.singleton()
                                .messageGetAttachmentsForUid(msg.getUid(), folder, atts, false, true)
                        }
                    }

                    _uiState.value = _uiState.value.copy(
                        renderedHtml = cached,
                        attachments = msg.getAttachmentInfos().map { AttachmentTableItem(it) },
                        isLoading = false,
                    )
                    return@launch
                }
            }

            // Each callback starts a new coroutine in viewModelScope before it touches the flows.
            // The HTML comes back through userData, and anything that is not a String is shown as
            // an empty string.
            msg.fetchMessageHtml(force, object : ELOperationCallback(null, null) {
                override fun succeeded() {
                    viewModelScope.launch {
                        val html = (userData as? String) ?: ""
                        _uiState.value = _uiState.value.copy(
                            renderedHtml = html,
                            attachments = msg.getAttachmentInfos().map { AttachmentTableItem(it) },
                            isLoading = false,
                        )
                    }
                }

                override fun failed(e: ELMailException) {
                    viewModelScope.launch {
                        _uiState.value = _uiState.value.copy(isLoading = false)
                        _uiEvent.emit(MessageViewUiEvent.ShowError(e.message ?: "Failed to load message"))
                    }
                }
            })
        }
    }

    /**
     * The folder checked is the current folder from FolderManager, not the message's own folder.
     * Messages in the outbox are deleted outright; in any other folder the message is moved to the
     * folder named Trash.
     */
    fun deleteMessage() {
        val msg = _uiState.value.message ?: return
        val folderData = FolderManager.singleton().getCurrentFolderData() ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val trashFolder = FolderManager.singleton().getFolderData("Trash")
            val result = when {
                folderData.isOutbox -> repository.deleteMessages(listOf(msg), folderData)
                else -> {
                    if (trashFolder == null) {
                        _uiState.value = _uiState.value.copy(isLoading = false)
                        _uiEvent.emit(MessageViewUiEvent.ShowError("Trash folder not found"))
                        // isLoading is cleared before the early return so the screen does not stay
                        // in its loading state.
                        return@launch
                    }
                    repository.moveMessages(listOf(msg), trashFolder)
                }
            }
            // isLoading is cleared before handleAfterOperation, because a reload it triggers sets
            // isLoading to true again.
            _uiState.value = _uiState.value.copy(isLoading = false)
            if (result.isSuccess) handleAfterOperation()
            result.onFailure { e -> _uiEvent.emit(MessageViewUiEvent.ShowError(e.message ?: "Failed to delete message")) }
        }
    }

    fun markSpam() {
        val msg = _uiState.value.message ?: return
        // With no Known spam folder the call returns silently, without an error event.
        val spamFolder = FolderManager.singleton().getFolderData("Known spam") ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = repository.spamMessages(listOf(msg), spamFolder)
            _uiState.value = _uiState.value.copy(isLoading = false)
            if (result.isSuccess) handleAfterOperation()
            result.onFailure { e -> _uiEvent.emit(MessageViewUiEvent.ShowError(e.message ?: "Failed to mark as spam")) }
        }
    }

    /**
     * Unlike markSpam, no target folder is looked up, so this call never returns early for a
     * missing folder.
     */
    fun markNotSpam() {
        val msg = _uiState.value.message ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = repository.notSpamMessages(listOf(msg))
            _uiState.value = _uiState.value.copy(isLoading = false)
            if (result.isSuccess) handleAfterOperation()
            result.onFailure { e -> _uiEvent.emit(MessageViewUiEvent.ShowError(e.message ?: "Failed to mark as not spam")) }
        }
    }

    fun moveMessage(toFolder: FolderManager.FolderRecord) {
        val msg = _uiState.value.message ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = repository.moveMessages(listOf(msg), toFolder)
            _uiState.value = _uiState.value.copy(isLoading = false)
            if (result.isSuccess) handleAfterOperation()
            result.onFailure { e -> _uiEvent.emit(MessageViewUiEvent.ShowError(e.message ?: "Failed to move message")) }
        }
    }

    /**
     * On success the same message is reloaded instead of moving away from it. Without force, that
     * reload takes the cached HTML path whenever cached HTML exists.
     */
    fun setFlag(flag: Int, set: Boolean) {
        val msg = _uiState.value.message ?: return
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = repository.setMessagesFlag(listOf(msg), flag, set)
            _uiState.value = _uiState.value.copy(isLoading = false)
            if (result.isSuccess) loadCurrentMessage()
            result.onFailure { e -> _uiEvent.emit(MessageViewUiEvent.ShowError(e.message ?: "Failed to update message")) }
        }
    }

    /**
     * When moveToNextOnDelete is on, it tries the next message first and then the previous one.
     * For example, after deleting the last message in the list, setNextMessage returns false and
     * setPreviousMessage returns true, so the previous message is loaded. GoBack is sent only when
     * neither move succeeds or the setting is off.
     */
    private fun handleAfterOperation() {
        if (MessageManager.singleton().moveToNextOnDelete) {
            if (MessageManager.singleton().setNextMessage(true, mOpenedFromSearch) ||
                MessageManager.singleton().setPreviousMessage(true, mOpenedFromSearch)
            ) {
                loadCurrentMessage()
                return
            }
        }
        _uiEvent.tryEmit(MessageViewUiEvent.GoBack)
    }

    /**
     * Passes false as the first argument to setNextMessage, whereas the other navigation calls
     * pass true. If the call returns false, nothing happens.
     */
    fun nextMessage() {
        if (MessageManager.singleton().setNextMessage(false, mOpenedFromSearch)) {
            loadCurrentMessage()
        }
    }

    fun previousMessage() {
        if (MessageManager.singleton().setPreviousMessage(true, mOpenedFromSearch)) {
            loadCurrentMessage()
        }
    }

    /**
     * On success no event is sent; the attachment is only copied to external storage through
     * MailUtilities with the application context.
     */
    fun downloadAttachment(item: AttachmentTableItem) {
        viewModelScope.launch {
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = repository.downloadAttachment(item.attachment)
            _uiState.value = _uiState.value.copy(isLoading = false)
            if (result.isSuccess) {
                MailUtilities.saveFileInExternalStorageAlso(appContext, item.attachment)
            }
            result.onFailure { e -> _uiEvent.emit(MessageViewUiEvent.ShowError(e.message ?: "Failed to download attachment")) }
        }
    }

    /**
     * onReady runs inside viewModelScope. When the data is already present it runs at once,
     * without setting isLoading.
     */
    fun downloadAndOpenAttachment(item: AttachmentTableItem, onReady: () -> Unit) {
        viewModelScope.launch {
            if (!item.attachment.needsData()) {
                onReady()
                return@launch
            }
            _uiState.value = _uiState.value.copy(isLoading = true)
            val result = repository.downloadAttachment(item.attachment)
            _uiState.value = _uiState.value.copy(isLoading = false)
            // This failure path sends a fixed error text and ignores the exception's message.
            // onReady is not called, so the caller only ever hears about failure through uiEvent.
            if (result.isFailure) {
                _uiEvent.emit(MessageViewUiEvent.ShowError("Failed to download attachment"))
                return@launch
            }
            onReady()
        }
    }
}
