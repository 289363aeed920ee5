/*
 * Defines the network failure types as a sealed Exception hierarchy, so callers can match on them
 * exhaustively. Most subclasses carry a fixed, user-facing message.
 */
package com.belrivik.myearthlink.data.error

sealed class NetworkError(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {

    /**
     * Network and Parse take a caller-supplied message and an optional cause, unlike the
     * fixed-message subclasses.
     */
    class Network(message: String, cause: Throwable? = null) : NetworkError(message, cause)
    class Parse(message: String, cause: Throwable? = null) : NetworkError(message, cause)
    class EmptyBody : NetworkError("Empty response body")
    class Unauthorized : NetworkError(UNAUTHORIZED_MESSAGE)
    class NoInternet : NetworkError("You are currently not connected to the Internet. Please try again after a connection has been established.")
    /**
     * Shares its simple name with javax.net.ssl.SSLHandshakeException, and ExceptionMapper uses
     * both, so write it as NetworkError.SSLHandshakeException there.
     */
    class SSLHandshakeException : NetworkError("Connection not secure. Please ensure you have a stable internet connection.")
    class Timeout : NetworkError("The request timed out. Please try again.")

    class NoSession: NetworkError("No session available. Please login.")

    companion object {
        /**
         * Unlike the other messages, this one is a constant and can be referenced outside
         * Unauthorized.
         */
        const val UNAUTHORIZED_MESSAGE = "You are not authorized. Please log in again."
    }
}
