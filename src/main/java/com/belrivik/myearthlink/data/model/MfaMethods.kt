/*
 * Three flags, each false unless set, record which multi-factor methods are enabled.
 */
package com.belrivik.myearthlink.data.model

data class MfaMethods(
    val mfaCQAEnabled: Boolean = false,
    val mfaSMSEnabled: Boolean = false,
    val mfaAuthenticatorEnabled: Boolean = false
)
