/*
 * One-off UI signals for the message view: navigate back or show an error.
 */
package com.belrivik.myearthlink.presentation.mail.viewmodel

sealed class MessageViewUiEvent {
    object GoBack : MessageViewUiEvent()
    data class ShowError(val message: String) : MessageViewUiEvent()
}
