/*
 * Wraps a nullable list of GetQuestionItemModel entries, null when not given.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class GetQuestionsModel(
    val items: List<GetQuestionItemModel>? = null

)
