/*
 * Holds a block list's sender entries along with integer counters and dates.
 */
package com.belrivik.myearthlink.presentation.blockSenderList.model

data class BlockListSenderModel(
    val bytes: Int,
    val createDate: Int,
    val declined: Int,
    val lines: Int,
    val list: List<String>,
    val maxLines: Int,
    val modifyDate: Int,
    val processed: Int
)
