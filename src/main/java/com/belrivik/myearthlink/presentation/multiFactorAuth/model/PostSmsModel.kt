/*
 * Mutable pair of an email and an expiry in seconds, both defaulting null.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class PostSmsModel(var email: String? = null, var expiryINSeconds: Int? = null)
