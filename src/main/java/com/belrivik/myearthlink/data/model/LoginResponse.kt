/*
 * Carries the fields returned on sign-in: the auth and refresh token pair, session and account
 * identifiers, a role, and any multi-factor methods offered.
 */
package com.belrivik.myearthlink.data.model

/**
 * Arguments left out fall back to false, to -1 for ownerId, or to null for uuid and both method
 * sets.
 */
data class LoginResponse(
    val authToken: String,
    val refreshToken: String,
    val sessionId: String,
    val role: String,
    val migrated: Boolean = false,
    val cfs3: Boolean = false,
    val ownerId: Int = -1,
    val accountNumber: String,
    val userId: Int,
    val tokenExpiration: Int,
    val hasEarthLinkEmail: Boolean = false,
    val uuid: String? = null,
    val availableMfaMethods: MfaMethods? = null,
    val alternativeAvailableMethods: AlternativeMethods? = null
)
