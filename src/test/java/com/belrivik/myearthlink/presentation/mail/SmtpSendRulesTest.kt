/*
 * Sends mail directly through SmtpSessionManager under three failing conditions and checks the
 * error code each reports. A message too large for the server must come back as a permanent send
 * error, while a refused login and a port with nothing listening both come back as connection
 * errors. Each send runs asynchronously and is awaited through its callback.
 */
package com.belrivik.myearthlink.presentation.mail

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.core.di.env.EnvironmentUtils
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.MailAddress
import com.belrivik.myearthlink.presentation.mail.core.MailMessageBuilder
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.core.SmtpSessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** How SmtpSessionManager reports the ways a send fails, as the Outbox reads them. */
@RunWith(RobolectricTestRunner::class)
class SmtpSendRulesTest : AppTest() {
    /**
     * The attachment is a zero-filled array of the given size, which sets the message's size.
     */
    private fun message(attachmentBytes: Int): ByteArray = MailMessageBuilder().apply {
        setFrom(MailAddress(null, "plain@example.com"))
        setTo(listOf(MailAddress(null, "plain@example.com")))
        setSubject("Smtp rules ${System.nanoTime()}")
        setHtmlBody("<p>Not delivered</p>")
        addAttachment("data.bin", "application/octet-stream", ByteArray(attachmentBytes))
    }.build()

    /**
     * Configures a new session with the given password and port, sends, and waits for the
     * callback. A success is stored as an exception with code 0, so the wait still ends and the
     * equality check fails instead of hanging.
     */
    private fun failure(password: String, port: Int, data: ByteArray): Int {
        val smtp = SmtpSessionManager().apply { configure(EnvironmentUtils.smtpHost(), port, "plain@example.com", password, true, 20) }
        var result: ELMailException? = null
        smtp.sendMessage(data, object : OperationCallback {
            override fun succeeded() { result = ELMailException("delivered", 0) }
            override fun failed(e: ELMailException) { result = e }
        })
        // Waits up to 60 for either callback before reading the code.
        assertTrue(StandIns.waitFor(60) { result != null })
        return result!!.errorCode()
    }

    @Test
    fun onlyAMessageTheServerRefusesForGoodIsPermanentARefusedLoginOrNoServerIsRetried() {
        ComposeScreen.smtpReady()
        // The stand-in's Postfix takes at most 10,240,000 bytes: "552 5.3.4 Message size exceeds fixed limit".
        assertEquals(ELMailException.ERROR_SEND_PERMANENT, failure("PlainPass-1", 587, message(11_000_000)))
        // "535 5.7.8 Error: authentication failed: (reason unavailable)": the text reads as transient.
        assertEquals(ELMailException.ERROR_CONNECTION, failure("WrongPass-9", 587, message(10)))
        // Port 2587 is used to get a failed connection; with no server reached, the error is a
        // connection error.
        assertEquals(ELMailException.ERROR_CONNECTION, failure("PlainPass-1", 2587, message(10)))
    }
}
