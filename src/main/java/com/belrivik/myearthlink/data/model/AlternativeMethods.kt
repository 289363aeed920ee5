/*
 * Flags for the available alternative verification methods, plus an optional masked phone number;
 * all default to off or null.
 */
package com.belrivik.myearthlink.data.model

data class AlternativeMethods(
    val cqaMethod: Boolean = false,
    val smsMethod: Boolean = false,
    val authenticatorMethod: Boolean = false,
    val maskedPhoneNumber: String? = null
)
