/*
 * Wraps one optional message string that stays null when not supplied.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class AuthenticateAppToken(
    val message: String?=null
)
