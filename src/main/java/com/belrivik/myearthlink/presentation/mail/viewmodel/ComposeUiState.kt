package com.belrivik.myearthlink.presentation.mail.viewmodel

import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.presentation.mail.helpers.AttachmentTableItem

/**
 * Represents the entire state of the Compose screen,
 * including the user's initial input.
 */
data class ComposeUiState(
    val composeType: Int = 0,
    val subject: String = "",
    val body: String = "",
    val signature: String = "",
    val toList: List<ABPickerItem> = emptyList(),
    val ccList: List<ABPickerItem> = emptyList(),
    val bccList: List<ABPickerItem> = emptyList(),
    val attachmentList: List<AttachmentTableItem> = emptyList(),
    val isLoading: Boolean = false,
    val isDataReady: Boolean = false
)
