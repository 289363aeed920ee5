/*
 * Carries one optional smsId string, null unless given at construction.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class GetOtpResponseModel(
    val smsId: String? = null
)
