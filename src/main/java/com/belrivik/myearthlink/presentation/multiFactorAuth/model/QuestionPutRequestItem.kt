/*
 * One answer with a text question id and a sequence number, all defaulting to null.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class QuestionPutRequestItem(
    val answer: String? = null,
    val questionId: String? = null,
    val sequenceId: Int? = null
)
