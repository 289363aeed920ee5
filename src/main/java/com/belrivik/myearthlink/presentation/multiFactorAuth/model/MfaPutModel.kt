/*
 * Four nullable MFA flags default to null, so an unset flag stays distinct from false.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class MfaPutModel(
    var mfaSMSEnabled: Boolean? = null,
    var mfaCQAEnabled: Boolean? = null,
    var mfaAuthenticatorEnabled: Boolean? = null,
    var mfaEnabled: Boolean? = null
)
