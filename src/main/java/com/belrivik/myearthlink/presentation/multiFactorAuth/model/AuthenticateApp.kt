/*
 * Holds a message, QR code and secret, all required non-null strings.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.model

data class AuthenticateApp(
    val message : String,
    val qrCode : String,
    val secret : String
)
