/*
 * Holds an answer, a text question id and a sequence number, all nullable.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class PutQuestionMfa(
    val answer: String? = null,
    val questionId: String? = null,
    val sequenceId: Int? = null
)
