package com.belrivik.myearthlink.presentation.mail.viewmodel

/**
 * Represents events that the UI needs to act upon.
 */
sealed class ComposeUiEvent {
    data class ShowError(val message: String) : ComposeUiEvent()
    /**
     * showSuccess defaults to false, so a plain Exit shows no success.
     */
    data class Exit(val ignoreModified: Boolean, val showSuccess: Boolean = false) : ComposeUiEvent()
}
