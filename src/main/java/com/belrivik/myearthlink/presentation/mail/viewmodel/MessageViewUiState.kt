/*
 * Immutable snapshot of the message view screen. Every field has a default, so
 * MessageViewUiState() is the empty, not-loading state with no neighbour navigation.
 */
package com.belrivik.myearthlink.presentation.mail.viewmodel

import com.belrivik.myearthlink.presentation.mail.helpers.AttachmentTableItem
import com.belrivik.myearthlink.presentation.mail.models.Message

data class MessageViewUiState(
    val message: Message? = null,
    val renderedHtml: String? = null,
    val attachments: List<AttachmentTableItem> = emptyList(),
    val isLoading: Boolean = false,
    val hasPreviousMessage: Boolean = false,
    val hasNextMessage: Boolean = false
)
