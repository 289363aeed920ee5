/*
 * Mutable question entry: id, text and status default null, isUsed defaults false.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class GetQuestionItemModel(
    var id: Int? = null,
    var question: String? = null,
    var status: String? = null,
    var isUsed: Boolean? = false
)
