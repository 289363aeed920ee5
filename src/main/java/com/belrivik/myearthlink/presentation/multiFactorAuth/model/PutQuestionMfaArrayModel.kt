/*
 * Same fields as PutQuestionMfa, except questionId is an Int, not text.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class PutQuestionMfaArrayModel(
    val answer: String? = null,
    val questionId: Int? = null,
    val sequenceId: Int? = null
)
