/*
 * Mutable pair of email and code strings, both null unless set.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class PostVerifySmsModel(
    var email: String? = null, var code: String? = null
)
