/*
 * Wraps a single refresh token as the body for renewing a session.
 */
package com.belrivik.myearthlink.data.model

data class RefreshSessionRequest(val refreshToken: String)
