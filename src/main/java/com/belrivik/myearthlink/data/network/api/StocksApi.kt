/*
 * Retrofit endpoint requesting quotes for a symb value and returning the unparsed HTTP response,
 * so callers must check status and read the body themselves.
 */
package com.belrivik.myearthlink.data.network.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface StocksApi {
    @GET("xml-multiquote.asp")
    suspend fun fetchStocks(
        @Query("symb") symbols: String
    ): Response<ResponseBody>
}
