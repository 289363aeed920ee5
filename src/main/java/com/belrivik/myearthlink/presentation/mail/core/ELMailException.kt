/*
 * Maps a mail-layer exception to an ELMailException with a numeric code, using the exception's
 * type, its direct cause's type and keywords in both messages. Keyword flags are computed first,
 * then a when picks the code, so branch order decides which category wins when several match.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.AuthenticationFailedException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.util.concurrent.CancellationException
import javax.net.ssl.SSLException
import org.eclipse.angus.mail.smtp.SMTPSendFailedException

/**
 * Typed exception for Angus Mail errors.
 * Uses Jakarta Mail exception types for proper categorization.
 *
 * Java callers use static constants (e.g., ELMailException.ERROR_CONNECTION).
 */
open class ELMailException @JvmOverloads constructor(
    message: String? = null,
    private val _errorCode: Int = -1,
    cause: Throwable? = null
) : Exception(message, cause) {

    fun errorCode(): Int = _errorCode

    companion object {
        // Error code constants for Java interop
        const val ERROR_CONNECTION = 3
        const val ERROR_AUTH = 5
        const val ERROR_SEND_PERMANENT = 552
        const val ERROR_CANCELLED = -999
        const val ERROR_INTERNAL = -99
        const val ERROR_GENERIC = 7

        @JvmStatic
        fun fromMessagingException(e: Exception): ELMailException {
            // Joins the exception and direct cause messages so keyword checks see both; if both
            // are null the text is a single space and nothing matches.
            val message = (e.message ?: "") + " " + (e.cause?.message ?: "")
            val lowerMessage = message.lowercase()

            // Plain substring search on lowercased text, so "Connection timed out" or "BYE
            // shutting down" both set this flag.
            val isTransient = lowerMessage.contains("too many") ||
                    lowerMessage.contains("maximum number of connections") ||
                    lowerMessage.contains("connection limit") ||
                    lowerMessage.contains("connections exceeded") ||
                    lowerMessage.contains("rate limit") ||
                    lowerMessage.contains("unavailable") ||
                    lowerMessage.contains("try again") ||
                    lowerMessage.contains("temporar") ||
                    lowerMessage.contains("bye") || // Catch generic IMAP disconnects
                    lowerMessage.contains("connection dropped") ||
                    lowerMessage.contains("connection reset") ||
                    lowerMessage.contains("broken pipe") ||
                    lowerMessage.contains("timed out") ||
                    lowerMessage.contains("timeout") ||
                    lowerMessage.contains("eof")

            // True for an SMTPSendFailedException with a 5xx return code (e.g. 552), or for
            // size-limit wording on any exception type.
            val isSmtp5xx = (e as? SMTPSendFailedException)?.let {
                it.returnCode in 500..599
            } ?: false ||
                    lowerMessage.contains("message size limit") ||
                    lowerMessage.contains("size limit exceeded") ||
                    lowerMessage.contains("message too large")

            val isAuth = lowerMessage.contains("authenticationfailed") ||
                    lowerMessage.contains("authentication failed") ||
                    lowerMessage.contains("invalid credentials") ||
                    lowerMessage.contains("invalid login") ||
                    lowerMessage.contains("login failed") ||
                    lowerMessage.contains("bad credentials") ||
                    lowerMessage.contains("incorrect password")

            // First match wins: an AuthenticationFailedException whose message says "try again"
            // becomes ERROR_CONNECTION.
            val mappedErrorCode = when {
                e is CancellationException -> ERROR_CANCELLED
                isTransient -> ERROR_CONNECTION
                e is AuthenticationFailedException -> ERROR_AUTH
                isAuth -> ERROR_AUTH
                isSmtp5xx -> ERROR_SEND_PERMANENT
                // Checks only one cause level; a deeper socket or TLS error without keywords falls
                // to ERROR_GENERIC.
                e is SocketException || e.cause is SocketException || 
                e is SocketTimeoutException || e.cause is SocketTimeoutException || 
                e is SSLException || e.cause is SSLException -> {
                    ERROR_CONNECTION
                }
                else -> ERROR_GENERIC
            }

            // Keeps the original message, not the combined text, with e as cause.
            return ELMailException(e.message, mappedErrorCode, e)
        }
    }
}
