/*
 * Holds a renewed auth and refresh token pair, which Gson reads under the annotated JSON keys.
 */
package com.belrivik.myearthlink.data.model

import com.google.gson.annotations.SerializedName

/**
 * tokenExpiration may be null, and is null when not passed.
 */
data class RefreshSessionResponse(
    @SerializedName("authToken") val authToken: String,
    @SerializedName("refreshToken") val refreshToken: String,
    @SerializedName("tokenExpiration") val tokenExpiration: Int? = null
)
