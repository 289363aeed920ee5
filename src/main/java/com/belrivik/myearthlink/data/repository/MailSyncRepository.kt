/*
 * Declares the suspend calls for mail preferences, spam reporting and mail quota. Each is keyed by
 * a uuid and wraps its response in a kotlin Result, so callers get failures back as values.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.mail.mailsync.MailPrefResponse
import com.belrivik.myearthlink.presentation.mail.mailsync.MailQuota
import com.belrivik.myearthlink.presentation.mail.mailsync.Moved
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportNotSpam
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportSpam

import kotlin.Result

interface MailSyncRepository {

    suspend fun getMailPreferences(
        uuid: String
    ): Result<MailPrefResponse>

    /**
     * Unlike reportNotSpam, folderPath has no default here, so every caller must name the source
     * folder.
     */
    suspend fun reportSpam(
        uuid: String,
        folderPath: String,
        reportSpam: ReportSpam
    ): Result<Moved>

    /**
     * folderPath defaults to "INBOX", so callers may omit it when marking messages as not spam.
     */
    suspend fun reportNotSpam(
        uuid: String,
        folderPath: String = "INBOX",
        reportNotSpam: ReportNotSpam
    ): Result<Moved>

    suspend fun getMailQuota(uuid: String): Result<MailQuota>


}
