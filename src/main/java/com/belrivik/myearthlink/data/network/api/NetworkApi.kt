/*
 * Declares account-level calls that read a user's contact info and mailboxes, deactivate a mailbox
 * and post to an arbitrary URL. The fixed paths begin with a slash, so Retrofit resolves them from
 * the host root rather than under the base URL's path. processPost takes its whole target from
 * @Url: an absolute URL replaces the base, and a relative one resolves against it.
 */
package com.belrivik.myearthlink.data.network.api

import com.belrivik.myearthlink.presentation.profile.model.UserInfo
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Item
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Mailboxes

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Feature Endpoints
 */
interface NetworkApi {

    @GET("/ma/contact/{accountNumber}/users/{userId}")
    suspend fun getUserInfo(
        @Path("accountNumber") accountNumber: String,
        @Path("userId") userId: String
    ): Response<UserInfo>

    @GET("/ma/mailboxes/{accountNumber}")
    suspend fun getMailboxes(
        @Path("accountNumber") accountNumber: String
    ): Response<Mailboxes>

    /**
     * Deactivation is a PUT with a caller-built RequestBody, and the reply decodes into Any, so
     * callers get whatever untyped value the converter produces.
     */
    @PUT("/ma/mailboxes/{accountNumber}/{mailboxId}/deactivate")
    suspend fun deleteMailbox(
        @Path("accountNumber") accountNumber: String,
        @Path("mailboxId") mailboxId: Int,
        @Body payload: RequestBody
    ): Response<Any>

    @GET("/ma/mailboxes/{accountNumber}/by-email/{encodedEmail}")
    suspend fun getMailboxByEmail(
        @Path("accountNumber") accountNumber: String,
        @Path("encodedEmail") encodedEmail: String
    ): Response<Item>

    /** POST request to a dynamic URL. */
    @POST
    suspend fun processPost(@Url url: String, @Body payload: RequestBody): Response<Any>
}
