package com.belrivik.myearthlink.data.network.api

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * News & Alerts
 * URLs are fully dynamic.
 */
interface NewsApi {

    /**
     * Fetch the news/alerts listing page for headline extraction.
     */
    @GET
    suspend fun fetchHeadlines(@Url url: String): Response<ResponseBody>

    /**
     * Fetch an individual news article page.
     */
    @GET
    suspend fun fetchArticleDetail(@Url url: String): Response<ResponseBody>
}
