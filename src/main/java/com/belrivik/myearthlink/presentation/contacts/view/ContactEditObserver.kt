package com.belrivik.myearthlink.presentation.contacts.view

import androidx.lifecycle.Observer

@Suppress("UNCHECKED_CAST")
internal class ContactEditObserver(private val function: (Any?) -> Unit) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        function(value)
    }

    // Two observers are equal when they wrap the same function
    override fun equals(other: Any?): Boolean =
        other is ContactEditObserver && function == other.function

    /**
     * Kept consistent with equals, so two wrappers around the same function also hash alike.
     */
    override fun hashCode(): Int = function.hashCode()
}
