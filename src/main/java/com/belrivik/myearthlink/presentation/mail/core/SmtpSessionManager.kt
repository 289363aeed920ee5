/*
 * Sends raw MIME message bytes over SMTP on a background IO coroutine and reports the result on
 * the Android main thread. configure() stores the connection settings and clears the cached
 * Properties and Session. The first sendMessage() after that rebuilds them, and later sends reuse
 * them. Each send opens, uses and closes its own Transport, and retries once when the first
 * attempt fails with an underlying IOException. cancelAllOperations() cancels sends already
 * launched but leaves the scope open for new ones.
 */
package com.belrivik.myearthlink.presentation.mail.core

import android.os.Handler
import android.os.Looper
import android.util.Log
import jakarta.mail.MessagingException
import jakarta.mail.Session
import jakarta.mail.internet.MimeMessage
import java.io.IOException
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * Manages an SMTP session for sending messages
 */
class SmtpSessionManager {
    private var props: Properties? = null
    private var session: Session? = null
    
    // Configuration
    private var hostname: String = ""
    /**
     * Port 465 selects the implicit-TLS "smtps" protocol and SSL socket settings; any other port
     * uses plain "smtp", with STARTTLS controlled by useStartTls.
     */
    private var port: Int = 587
    private var username: String = ""
    private var password: String = ""
    private var useStartTls: Boolean = true
    /**
     * Held in milliseconds. configure() takes seconds, so 30 seconds becomes 30000, and that value
     * goes into both the connect and read timeout properties.
     */
    private var timeout: Int = 30000
    
    // Coroutine scope for async operations
    private val dispatcher = Dispatchers.IO
    private val mainHandler = Handler(Looper.getMainLooper())
    private val supervisorJob = SupervisorJob()
    /**
     * The SupervisorJob keeps one failed child from cancelling the other sends, and it stays
     * active after cancelChildren(), so later launches still run.
     */
    private val scope = CoroutineScope(supervisorJob + dispatcher)
    
    /**
     * Configures the SMTP session parameters
     */
    fun configure(
        hostname: String,
        port: Int,
        username: String,
        password: String,
        useStartTls: Boolean,
        timeoutSeconds: Int
    ) {
        this.hostname = hostname
        this.port = port
        this.username = username
        this.password = password
        this.useStartTls = useStartTls
        this.timeout = timeoutSeconds * 1000
        // The next send rebuilds the properties and session from these settings.
        this.props = null
        this.session = null
    }
    
    /**
     * Sends a message via SMTP
     */
    fun sendMessage(
        messageData: ByteArray,
        callback: OperationCallback
    ) {
        // Returns at once; the connection and send happen on the IO dispatcher, and the callback
        // fires later.
        scope.launch {
            try {
                val proto = if (port == 465) "smtps" else "smtp"

                // The properties and session are built on the first send after each configure()
                // and reused by later sends until the next configure().
                if (session == null || props == null) {
                    val protocolNames = listOf("smtp", "smtps")

                    props = Properties().also { p ->
                        p.put("mail.debug", "false")
                        p.put("mail.transport.protocol", proto)
                        // Both prefixes get the same host, port, auth and timeouts, so the session
                        // is complete whichever protocol name proto picked.
                        for (prefix in protocolNames) {
                            p["mail.$prefix.host"] = hostname
                            p["mail.$prefix.port"] = port.toString()
                            p["mail.$prefix.auth"] = "true"
                            p["mail.$prefix.connectiontimeout"] = timeout.toString()
                            p["mail.$prefix.timeout"] = timeout.toString()
                            // SSL keys are always written under "smtps" but under "smtp" only on
                            // port 465. On port 587, for example, the smtp keys carry no SSL
                            // settings and rely on STARTTLS.
                            if (port == 465 || prefix == "smtps") {
                                p["mail.$prefix.ssl.enable"] = "true"
                                p["mail.$prefix.socketFactory.class"] = "javax.net.ssl.SSLSocketFactory"
                                p["mail.$prefix.socketFactory.fallback"] = "false"
                                p["mail.$prefix.socketFactory.port"] = port.toString()
                            }
                            // Only PLAIN and LOGIN authentication
                            p["mail.$prefix.auth.mechanisms"] = "PLAIN LOGIN"
                        }
                        // STARTTLS is set only for the smtp prefix. Because it is marked required,
                        // the connection fails rather than continuing unencrypted when the server
                        // doesn't offer it.
                        if (useStartTls && port != 465) {
                            p["mail.smtp.starttls.enable"] = "true"
                            p["mail.smtp.starttls.required"] = "true"
                        }
                    }

                    session = Session.getInstance(props)
                }

                // The message is parsed from the raw bytes, and the recipients come from its own
                // address headers; allRecipients is null when it has none.
                val mimeMessage = MimeMessage(session, messageData.inputStream())
                val allRecipients = mimeMessage.allRecipients

                Log.d(TAG, "Sending message to ${allRecipients?.size ?: 0} recipients via $hostname:$port")

                // Retry once on transient IOException (broken pipe / connection reset)
                var lastException: Exception? = null
                // At most two attempts. A success breaks out. A MessagingException whose cause is
                // an IOException on the first attempt gets a new Transport; any other failure, or
                // a second one, goes to the outer catch.
                for (attempt in 0..1) {
                    try {
                        val transport = session!!.getTransport(proto)
                        transport.connect(hostname, port, username, password)
                        try {
                            transport.sendMessage(mimeMessage, allRecipients)
                            lastException = null
                            break
                        } finally {
                            try {
                                // This runs whether or not sendMessage threw. A close error is
                                // only logged, so a delivered message is not reported as failed.
                                transport.close()
                            } catch (e: Exception) {
                                Log.w(TAG, "Failed to close SMTP transport after send", e)
                            }
                        }
                    } catch (e: MessagingException) {
                        if (attempt == 0 && e.cause is IOException) {
                            Log.w(TAG, "SMTP send attempt ${attempt + 1} failed (${e.cause?.message}), retrying with fresh connection...")
                            lastException = e
                            continue
                        }
                        throw e
                    }
                }
                if (lastException != null) throw lastException

                // Posting through the main-looper Handler puts both succeeded() and failed() on
                // the main thread.
                mainHandler.post { callback.succeeded() }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to send message via SMTP ($hostname:$port)", e)
                val mailException = ELMailException.fromMessagingException(e)
                mainHandler.post { callback.failed(mailException) }
            }
        }
    }
    
    /**
     * Cancels all ongoing SMTP operations
     */
    fun cancelAllOperations() {
        supervisorJob.cancelChildren()
    }
    
    /**
     * Disconnects the SMTP session
     */
    fun disconnect() {
        // Each send creates its own Transport connection, so nothing to clean up here
    }

    companion object {
        private const val TAG = "SmtpSessionManager"
    }
}
