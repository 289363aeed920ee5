/*
 * Declares calls for reading mail preferences and storage quota and for moving messages into or
 * out of spam, each keyed by the account uuid on a relative path. Both spam reports are PUTs that
 * send the request model as the body and the folder as the path query, and both decode into Moved.
 */
package com.belrivik.myearthlink.data.network.api

import com.belrivik.myearthlink.presentation.mail.mailsync.MailPrefResponse
import com.belrivik.myearthlink.presentation.mail.mailsync.MailQuota
import com.belrivik.myearthlink.presentation.mail.mailsync.Moved
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportNotSpam
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportSpam

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Mail Sync — Preferences, Quota, Spam reporting
 */
interface MailSyncApi {

    @GET("mail-prefs/{uuid}/preferences")
    suspend fun getMailPreferences(
        @Path("uuid") uuid: String
    ): Response<MailPrefResponse>

    @GET("mail/proxy/account/{uuid}/usage-quota")
    suspend fun getMailQuota(
        @Path("uuid") uuid: String
    ): Response<MailQuota>

    /**
     * folderPath defaults to INBOX here, while reportSpam makes the caller name the folder.
     */
    @PUT("mail/proxy/account/{uuid}/messages/notspam")
    suspend fun reportNotSpam(
        @Path("uuid") uuid: String,
        @Query("path") folderPath: String = "INBOX",
        @Body reportNotSpam: ReportNotSpam
    ): Response<Moved>

    @PUT("mail/proxy/account/{uuid}/messages/spam")
    suspend fun reportSpam(
        @Path("uuid") uuid: String,
        @Query("path") folderPath: String,
        @Body reportSpam: ReportSpam
    ): Response<Moved>
}
