package com.belrivik.myearthlink.presentation.mail.models

/**
 * Told on the UI thread when the message list adapter has finished filtering.
 */
interface FilteringCompleteListener {
    fun onFilteringComplete()
}
