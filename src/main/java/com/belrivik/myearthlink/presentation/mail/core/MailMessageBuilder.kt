/*
 * Collects sender, recipients, subject, bodies, headers and attachments through setters, then
 * turns them into a MIME message and serializes it to bytes. Setters only store values, and every
 * field is read when build() or data() runs. data() calls buildMimeMessage() and writes into a
 * buffer sized by estimateEncodedSize(). The message is single-part when there are no attachments
 * and multipart/mixed otherwise, with a multipart/related section when inline parts and HTML are
 * both present. The companion works in the other direction: it parses raw bytes and searches the
 * parts for the first HTML or text body.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.activation.CommandMap
import jakarta.activation.DataHandler
import jakarta.activation.MailcapCommandMap
import jakarta.mail.Message
import jakarta.mail.MessagingException
import jakarta.mail.Part
import jakarta.mail.Session
import jakarta.mail.internet.MimeBodyPart
import jakarta.mail.internet.MimeMessage
import jakarta.mail.internet.MimeMultipart
import jakarta.mail.internet.MimeUtility
import jakarta.mail.util.ByteArrayDataSource

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.Date
import java.util.Properties
import java.util.UUID

/**
 * 构建 MIME 邮件消息
 */
open class MailMessageBuilder {

    /**
     * A null list leaves that recipient header unset.
     */
    private var toRecipients: List<MailAddress>? = null
    private var ccRecipients: List<MailAddress>? = null
    private var bccRecipients: List<MailAddress>? = null
    private var from: MailAddress? = null
    private var subject: String? = null
    private var htmlBody: String? = null
    private var textBody: String? = null
    /**
     * Only the first entry is written as In-Reply-To; references are joined with single spaces.
     */
    private var inReplyTo: List<String>? = null
    private var references: List<String>? = null
    private var messageId: String? = null

    /**
     * Applied after the standard headers, and setHeader replaces existing values, so an entry here
     * overrides an earlier Subject or Message-ID. A Message-ID given here is still overwritten by
     * the generated one when messageId is null.
     */
    private val extraHeaders = mutableMapOf<String, String>()
    /**
     * Any inline attachment forces the multipart/mixed structure even when this list is empty.
     */
    private val attachments = mutableListOf<Attachment>()
    private val inlineAttachments = mutableListOf<Attachment>()

    fun setFrom(address: MailAddress) {
        from = address
    }

    fun from(): MailAddress? = from

    fun setTo(addresses: List<MailAddress>?) {
        toRecipients = addresses
    }

    fun setCc(addresses: List<MailAddress>?) {
        ccRecipients = addresses
    }

    fun setBcc(addresses: List<MailAddress>?) {
        bccRecipients = addresses
    }

    fun setSubject(subject: String?) {
        this.subject = subject
    }

    /**
     * Same effect as setHtmlBody. A non-null HTML body always wins over textBody in
     * buildMimeMessage, and the text body is then dropped.
     */
    fun setHTMLBody(html: String?) {
        htmlBody = html
    }

    fun setTextBody(text: String?) {
        textBody = text
    }

    fun setInReplyTo(messageIds: List<String>?) {
        inReplyTo = messageIds
    }

    fun setReferences(refs: List<String>?) {
        references = refs
    }

    fun setMessageID(messageId: String?) {
        this.messageId = messageId
    }

    fun setExtraHeader(name: String, value: String) {
        extraHeaders[name] = value
    }

    fun setHtmlBody(html: String?) {
        htmlBody = html
    }

    @Throws(MessagingException::class, IOException::class)
    fun build(): ByteArray {
        return data()
    }

    /**
     * A null filename means no filename parameter is written on the part.
     */
    fun addAttachment(filename: String?, mimeType: String, data: ByteArray) {
        attachments.add(Attachment(filename, data, mimeType))
    }

    fun addAttachment(attachment: Attachment) {
        attachments.add(attachment)
    }

    fun attachments(): List<Attachment> = attachments

    fun addAttachments(list: List<Attachment>) {
        attachments.addAll(list)
    }

    /**
     * Pass the Content-ID without angle brackets; toMimeBodyPart adds them.
     */
    fun addInlineAttachment(filename: String?, mimeType: String, data: ByteArray, contentId: String) {
        inlineAttachments.add(Attachment(filename, data, mimeType, contentId, true))
    }

    fun addInlineAttachments(list: List<Attachment>) {
        // apply mutates the caller's Attachment objects, so they stay marked inline afterwards.
        // Entries without a contentId get no Content-ID header.
        val inlineList = list.map { it.apply { isInline = true } }
        inlineAttachments.addAll(inlineList)
    }

    @Throws(MessagingException::class, IOException::class)
    open fun data(): ByteArray {
        val mimeMessage = buildMimeMessage()
        // Pre-sizing avoids repeated array growth while writeTo streams the message.
        val outputStream = ExposedByteArrayOutputStream(estimateEncodedSize())
        mimeMessage.writeTo(outputStream)
        // Returns the internal buffer itself when the estimate was exactly filled, otherwise a
        // trimmed copy.
        return outputStream.toByteArrayMinimizingCopy()
    }

    private fun estimateEncodedSize(): Int {
        val attachmentBytes = attachments.sumOf { it.data.size.toLong() } +
            inlineAttachments.sumOf { it.data.size.toLong() }
        val bodyChars = (htmlBody?.length ?: 0) + (textBody?.length ?: 0)
        // The 1.4 factor covers base64's 4/3 growth with some margin. Example: 100,000 attachment
        // bytes plus 5,000 body chars gives 105,000 × 1.4 = 147,000, plus 8,192 = 155,192.
        val estimated = ((attachmentBytes + bodyChars) * 1.4).toLong() + 8_192L
        // The clamp keeps the size between 8,192 and Int.MAX_VALUE − 8, so very large inputs never
        // overflow toInt().
        return estimated.coerceIn(8_192L, Int.MAX_VALUE - 8L).toInt()
    }

    @Throws(MessagingException::class, UnsupportedEncodingException::class)
    fun buildMimeMessage(): MimeMessage {
        // jakarta.mail requires explicit mailcap registration for MIME handlers
        (CommandMap.getDefaultCommandMap() as MailcapCommandMap).apply {
            // These entries are added to the process-wide default map on every call. The cast
            // throws ClassCastException if the default map is not a MailcapCommandMap.
            addMailcap("multipart/*;; x-java-content-handler=org.eclipse.angus.mail.handlers.multipart_mixed")
            addMailcap("text/html;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_html")
            addMailcap("text/plain;; x-java-content-handler=org.eclipse.angus.mail.handlers.text_plain")
            CommandMap.setDefaultCommandMap(this)
        }
        // Empty properties are enough, because this session only builds and parses messages and
        // has no transport settings.
        val session = Session.getInstance(Properties())
        val message = object : MimeMessage(session) {
            // Prevent jakarta.mail from overwriting the Message-ID set by this builder
            override fun updateMessageID() {
                // intentionally empty
            }
        }

        from?.let { message.setFrom(it.toInternetAddress()) }
        toRecipients?.let { message.setRecipients(Message.RecipientType.TO, MailAddress.toInternetAddresses(it)) }
        ccRecipients?.let { message.setRecipients(Message.RecipientType.CC, MailAddress.toInternetAddresses(it)) }
        bccRecipients?.let { message.setRecipients(Message.RecipientType.BCC, MailAddress.toInternetAddresses(it)) }
        // A null subject still produces a Subject header with an empty value.
        message.setSubject(subject ?: "")
        // Stamped at build time, so two builds of the same builder differ in Date.
        message.sentDate = Date()

        // Reply headers
        inReplyTo?.firstOrNull()?.let { message.setHeader("In-Reply-To", it) }
        // Skipped for an empty list so no blank References header is written.
        references?.let { if (it.isNotEmpty()) message.setHeader("References", it.joinToString(" ")) }
        messageId?.let { message.setHeader("Message-ID", it) }

        // Extra headers
        extraHeaders.forEach { (key, value) -> message.setHeader(key, value) }

        if (attachments.isEmpty() && inlineAttachments.isEmpty()) {
            // No attachments — simple content
            if (htmlBody != null) {
                // Only one body type is sent; there is no multipart/alternative with both HTML and
                // text.
                message.setContent(htmlBody, "text/html; charset=UTF-8")
            } else {
                message.setText(textBody ?: "", "UTF-8")
            }
        } else {
            // Multipart/mixed
            val mixedPart = MimeMultipart("mixed")

            // Body part
            if (inlineAttachments.isNotEmpty() && htmlBody != null) {
                // multipart/related with HTML + inline images
                val relatedPart = MimeMultipart("related")

                // HTML goes in first because multipart/related treats its first part as the root
                // that the inline parts support.
                val htmlMimeBody = MimeBodyPart()
                htmlMimeBody.setContent(htmlBody, "text/html; charset=UTF-8")
                relatedPart.addBodyPart(htmlMimeBody)

                for (attachment in inlineAttachments) {
                    relatedPart.addBodyPart(attachment.toMimeBodyPart())
                }

                val relatedBodyPart = MimeBodyPart()
                relatedBodyPart.setContent(relatedPart)
                mixedPart.addBodyPart(relatedBodyPart)
            } else {
                // Reached when there are no inline parts or no HTML body.
                val bodyPart = MimeBodyPart()
                if (htmlBody != null) {
                    bodyPart.setContent(htmlBody, "text/html; charset=UTF-8")
                } else {
                    bodyPart.setText(textBody ?: "", "UTF-8")
                }
                mixedPart.addBodyPart(bodyPart)
            }

            // Regular attachments
            for (attachment in attachments) {
                mixedPart.addBodyPart(attachment.toMimeBodyPart())
            }

            // Resulting tree: mixed[related[html, inline…] or body, attachments…].
            message.setContent(mixedPart)
        }

        // Assign a freshly generated Message-ID when none was set; updateMessageID() is overridden,
        // so saveChanges() keeps this value.
        if (messageId == null) message.setHeader("Message-ID", "<${UUID.randomUUID()}@mail.example>")
        // Fills in the MIME headers such as Content-Type and Content-Transfer-Encoding that
        // writeTo relies on.
        message.saveChanges()
        return message
    }

    private fun Attachment.toMimeBodyPart(): MimeBodyPart {
        val part = MimeBodyPart()
        // The data source's type becomes the part's Content-Type.
        val dataSource = ByteArrayDataSource(data, mimeType)
        part.dataHandler = DataHandler(dataSource)

        if (isInline) {
            part.disposition = "inline"
            // A bare id such as "logo" becomes "<logo>", which HTML refers to as cid:logo.
            contentId?.let { part.setContentID("<$it>") }
        } else {
            part.disposition = "attachment"
        }
        // encodeText leaves ASCII names unchanged and turns non-ASCII names into RFC 2047
        // encoded-words.
        filename?.let { part.fileName = MimeUtility.encodeText(it) }

        return part
    }

    /** Returns this builder. */
    open fun header(): MailMessageBuilder = this

    /**
     * filename, contentId and isInline are mutable so callers and addInlineAttachments can adjust
     * an attachment after creating it.
     */
    open class Attachment @JvmOverloads constructor(
        var filename: String?,
        val data: ByteArray,
        val mimeType: String,
        var contentId: String? = null,
        var isInline: Boolean = false
    ) {
        companion object {
            /** Create attachment with message/rfc822 type */
            @JvmStatic
            fun attachmentWithRFC822Message(data: ByteArray): Attachment {
                // Uses a fixed filename and no Content-ID, and the part is a regular, non-inline
                // attachment.
                return Attachment("message.eml", data, "message/rfc822")
            }
        }
    }

    companion object {
        /**
         * Open raw message bytes as a MimeMessage.
         */
        @JvmStatic
        @Throws(MessagingException::class)
        fun openMessageData(data: ByteArray): MimeMessage {
            val session = Session.getInstance(Properties())
            // The bytes are parsed as a complete message, headers included; malformed input
            // surfaces as MessagingException.
            return MimeMessage(session, data.inputStream())
        }

        /**
         * Extract HTML body from a MimeMessage, recursing into multipart.
         */
        @JvmStatic
        @Throws(MessagingException::class, IOException::class)
        fun extractHtmlBody(message: MimeMessage): String? {
            return extractPartContent(message, "text/html")
        }

        /**
         * Extract plain text body from a MimeMessage, recursing into multipart.
         */
        @JvmStatic
        @Throws(MessagingException::class, IOException::class)
        fun extractTextBody(message: MimeMessage): String? {
            return extractPartContent(message, "text/plain")
        }

        /**
         * Depth-first search that returns the first matching part in document order. Example: in
         * multipart/alternative[text/plain, text/html], a search for text/html returns the second
         * part. A matching part whose content is not a String yields null, and the parent loop
         * then tries the next sibling.
         */
        private fun extractPartContent(part: Part, mimeType: String): String? {
            when {
                part.isMimeType(mimeType) -> {
                    val content = part.content
                    return if (content is String) content else null
                }
                part.isMimeType("multipart/*") -> {
                    // Multipart content that does not come back as a MimeMultipart ends the search
                    // in this branch.
                    val mp = part.content as? MimeMultipart ?: return null
                    for (i in 0 until mp.count) {
                        val result = extractPartContent(mp.getBodyPart(i), mimeType)
                        if (result != null) return result
                    }
                }
            }
            return null
        }
    }

    /**
     * Subclasses ByteArrayOutputStream to reach its protected buf and count fields.
     */
    private class ExposedByteArrayOutputStream(size: Int) : ByteArrayOutputStream(size) {
        fun toByteArrayMinimizingCopy(): ByteArray {
            return if (buf.size == count) buf else buf.copyOf(count)
        }
    }
}
