package com.belrivik.myearthlink.data.network.api

import retrofit2.Response
import retrofit2.http.GET

/**
 * App Config API
 * Fetches the application configuration exposed by the backend as a raw string.
 */
interface ConfigApi {

    /**
     * Fetch the full application configuration.
     */
    @GET("/account/appconfig.js?2")
    suspend fun getConfig(): Response<String>
}
