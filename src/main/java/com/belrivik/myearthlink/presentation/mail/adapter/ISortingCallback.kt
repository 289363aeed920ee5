/*
 * Callback through which a sort-option row reports its tapped position to a listener.
 */
package com.belrivik.myearthlink.presentation.mail.adapter

interface ISortingCallback {
    fun onSortingSelected(position: Int)
}
