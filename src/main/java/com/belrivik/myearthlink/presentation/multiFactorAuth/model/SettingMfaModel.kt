/*
 * Groups multi-factor authentication settings and related account flags into one immutable value
 * that has no logic of its own.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

/**
 * Every property is nullable and defaults to null, so an instance can be built from any subset of
 * values, and null stays distinct from false for readers. Being a data class, it compares by value
 * and changes through copy(...), since every property is a val.
 */
data class SettingMfaModel(
    val allowOnboarding: Boolean? = null,
    val cfs3: Boolean? = null,
    val contactEmailIsEOD: Boolean? = null,
    val cqaCount: Int? = null,
    val isContactEmailSame: Boolean? = null,
    val isEarthLinkEmail: Boolean? = null,
    val isHostingAccount: Boolean? = null,
    val isMobileValid: Boolean? = null,
    val isNexteraAccount: Boolean? = null,
    val isVerizonDSLAccount: Boolean? = null,
    val isWHIAccount: Boolean? = null,
    val isWHILegacyAccount: Boolean? = null,
    val isWHIMigrated: Boolean? = null,
    val mfaAuthenticatorConfigured: Boolean? = null,
    val mfaAuthenticatorEnabled: Boolean? = null,
    val mfaCQAEnabled: Boolean? = null,
    val mfaEmail: String? = null,
    val mfaEmailEnabled: Boolean? = null,
    val mfaEmailVerified: Boolean? = null,
    val mfaEmailVerifiedAt: String? = null,
    val mfaEnabled: Boolean? = null,
    val mfaNumberVerified: Boolean? = null,
    val mfaNumberVerifiedAt: String? = null,
    val mfaSMSEnabled: Boolean? = null,
    val mobileMfaLast4: String? = null,
    val passwordIsSet: Boolean? = null,
    val tcAccepted: Boolean? = null,
    val verizonDSLForced: Boolean? = null
)
