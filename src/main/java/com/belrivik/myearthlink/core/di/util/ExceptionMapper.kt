/*
 * Maps low-level network exceptions to NetworkError types. Any other exception becomes the
 * supplied default, or the original exception if no default is given.
 */
package com.belrivik.myearthlink.core.di.util

import com.belrivik.myearthlink.data.error.NetworkError

import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

object ExceptionMapper {
    /**
     * Branch order matters: the three specific exceptions all subclass IOException, so they must
     * be checked before the generic IOException case.
     */
    fun mapException(e: Exception, defaultException: Exception? = null): Throwable = when (e) {
        is SSLHandshakeException -> NetworkError.SSLHandshakeException()
        is UnknownHostException -> NetworkError.NoInternet()
        is SocketTimeoutException -> NetworkError.Timeout()
        is IOException -> NetworkError.NoInternet()
        else -> defaultException ?: e
    }
}
