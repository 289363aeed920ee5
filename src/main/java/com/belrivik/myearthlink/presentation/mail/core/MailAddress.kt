package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Address
import jakarta.mail.internet.AddressException
import jakarta.mail.internet.InternetAddress
import java.io.UnsupportedEncodingException

/**
 * Mail address with an optional display name, convertible to and from JakartaMail's [InternetAddress].
 *
 * @property displayName The personal display name portion (nullable).
 * @property mailbox The addr-spec portion (e.g., `user@domain.com`).
 */
data class MailAddress(
    val displayName: String?,
    var mailbox: String,
) {
    /** Bean-style accessor for Java interop. */
    fun displayName(): String? = displayName

    /** Bean-style accessor for Java interop. */
    fun mailbox(): String = mailbox

    /**
     * Formats this address as an RFC 822 string suitable for use in From/To/Cc headers.
     *
     * Uses [InternetAddress.toString] when possible so non-ASCII display names are MIME-encoded
     * (e.g. `=?UTF-8?B?...?=`).
     */
    fun RFC822String(): String {
        return try {
            // This constructor encodes the display name but does not validate the mailbox. The
            // fallback drops the display name, and every JVM must support UTF-8.
            InternetAddress(mailbox, displayName, "UTF-8").toString()
        } catch (_: UnsupportedEncodingException) {
            mailbox
        }
    }

    /**
     * Formats the address as a non-encoded RFC 822 string (e.g., "John Doe <john@example.com>").
     * If no display name is set, returns just the mailbox.
     */
    fun nonEncodedRFC822String(): String {
        // A null or empty name gives the bare mailbox. Otherwise the name goes in unquoted and
        // unencoded, commas and non-ASCII included.
        if (displayName.isNullOrEmpty()) return mailbox
        return "$displayName <$mailbox>"
    }

    /** Convert to JakartaMail's [InternetAddress]. */
    @Throws(AddressException::class)
    fun toInternetAddress(): InternetAddress {
        return try {
            if (!displayName.isNullOrEmpty()) {
                InternetAddress(mailbox, displayName, "UTF-8")
            } else {
                InternetAddress(mailbox)
            }
        } catch (_: Exception) {
            // If the encoded form fails, the name is dropped. This parse of the bare mailbox can
            // still throw AddressException to the caller.
            InternetAddress(mailbox)
        }
    }

    companion object {
        /** Create an address with just a mailbox (no display name). */
        @JvmStatic
        fun addressWithMailbox(mailbox: String): MailAddress =
            MailAddress(displayName = null, mailbox = mailbox)

        /** Create an address with a display name and mailbox. */
        @JvmStatic
        fun addressWithDisplayName(displayName: String?, mailbox: String): MailAddress =
            MailAddress(displayName = displayName, mailbox = mailbox)

        /**
         * Parses a comma-separated RFC 822 address list into a list of [MailAddress] objects.
         *
         * Splits on commas and semicolons but respects quoted strings and angle brackets
         * so that display names containing commas (e.g. `"Doe, John" <john@example.com>`)
         * are not broken apart. A separator only ends a token if that token contains
         * an `@` or a `<`.
         *
         * After splitting, each token is validated using JakartaMail's [InternetAddress.parse].
         * Tokens that fail parsing are kept as-is as the mailbox, without a display name.
         */
        @JvmStatic
        fun addressesWithRFC822String(rfc822: String?): List<MailAddress> {
            // Null, empty or whitespace-only input gives an empty list.
            if (rfc822.isNullOrBlank()) return emptyList()
            val result = mutableListOf<MailAddress>()

            val tokens = mutableListOf<String>()
            var inQuotes = false
            var inBrackets = false
            var start = 0

            for (i in rfc822.indices) {
                when (rfc822[i]) {
                    '"' -> inQuotes = !inQuotes
                    '<' -> inBrackets = true
                    '>' -> inBrackets = false
                    ',', ';' -> {
                        // Separators inside a quoted name or angle brackets never split.
                        if (!inQuotes && !inBrackets) {
                            val token = rfc822.substring(start, i)
                            if (token.contains('@') || token.contains('<')) {
                                tokens.add(token.trim())
                                start = i + 1
                            }
                        }
                    }
                }
            }
            // Text after the last accepted separator becomes the final token. A trailing separator
            // adds nothing here.
            if (start < rfc822.length) {
                tokens.add(rfc822.substring(start).trim())
            }

            for (candidate in tokens) {
                if (candidate.isBlank()) continue

                try {
                    // Parsing is non-strict, and entries whose address is blank are dropped. A
                    // token can therefore contribute zero or several addresses.
                    val parsed = InternetAddress.parse(quoteNameIfNecessary(candidate), false)
                    parsed!!.filter { !it.address.isNullOrBlank() }
                        .map { fromInternetAddress(it) }
                        .let { result.addAll(it) }
                } catch (_: Exception) {
                    if (candidate.isNotBlank()) {
                        // An unparseable token is kept whole as the mailbox, so its text is not
                        // lost.
                        result.add(MailAddress(displayName = null, mailbox = candidate))
                    }
                }
            }

            return result
        }

        /**
         * If the input starts with a display name that contains commas
         * but is not already quoted, wraps it in double quotes so that
         * [InternetAddress.parse] doesn't split on the internal comma.
         */
        private fun quoteNameIfNecessary(addressStr: String): String {
            val trimmed = addressStr.trim()
            val anglePos = trimmed.indexOf('<')
            // anglePos > 0 requires text before '<'. An address that starts with '<' has no name
            // to quote.
            if (anglePos > 0) {
                val displayName = trimmed.substring(0, anglePos).trim()
                if (displayName.contains(',') && !displayName.startsWith('"')) {
                    val angleAddr = trimmed.substring(anglePos)
                    return "\"$displayName\" $angleAddr"
                }
            }
            return trimmed
        }

        /** Parse a single RFC 822 address string. Returns the first result or null. */
        @JvmStatic
        fun parse(rfc822: String?): MailAddress? {
            // Returns null for null or blank input, or when nothing yields an address. Addresses
            // after the first are ignored.
            return addressesWithRFC822String(rfc822).firstOrNull()
        }

        /** Create a [MailAddress] from a JakartaMail [InternetAddress]. */
        @JvmStatic
        fun fromInternetAddress(address: InternetAddress): MailAddress {
            // A missing address becomes an empty string, so mailbox is never null.
            return MailAddress(
                displayName = address.personal,
                mailbox = address.address ?: "",
            )
        }

        /** Create a list of [MailAddress] from an array of JakartaMail [jakarta.mail.Address]. */
        @JvmStatic
        fun fromInternetAddresses(addresses: Array<Address>?): List<MailAddress> {
            return addresses?.map { address ->
                if (address is InternetAddress) {
                    fromInternetAddress(address)
                } else {
                    // Fallback for non-InternetAddress types
                    MailAddress(displayName = null, mailbox = address.toString())
                }
            } ?: emptyList()
        }

        /**
         * Parses an RFC 822 address string to [MailAddress] list.
         */
        @JvmStatic
        fun addressesWithNonEncodedRFC822String(rfc822: String?): List<MailAddress> =
            addressesWithRFC822String(rfc822)

        /**
         * Converts a list of [MailAddress] to an array of JakartaMail [InternetAddress].
         */
        @JvmStatic
        @Throws(AddressException::class)
        fun toInternetAddresses(addresses: List<MailAddress>?): Array<InternetAddress> {
            // A null list gives an empty array. One address that throws aborts the whole
            // conversion.
            return addresses?.map { it.toInternetAddress() }?.toTypedArray() ?: arrayOf()
        }
    }
}
