package com.belrivik.myearthlink.presentation.blockSenderList.adapter

/**
 * Told when the user checks or unchecks an entry of the block list.
 */
interface BlockSenderListAdapterCallback {
    /**
     * @param name the entry as stored, with any wildcard prefix
     * @param position its position in the list currently shown
     * @param isChecked the checkbox state after the change
     */
    fun onClick(name: String, position: Int, isChecked: Boolean)
}
