package com.belrivik.myearthlink.presentation.mail.helpers

import android.text.TextUtils
import com.belrivik.myearthlink.presentation.mail.core.MailAddress
import kotlin.jvm.JvmStatic

object AddressDisplay {
    /**
     * Removes surrounding quotes (") that are possibly included by the server in the display name.
     * @param displayName the display name that may have surrounding quotes
     * @returns a string that has removed any surrounding quotes from [displayName]
     */
    @JvmStatic
    fun sanitizeDisplayName(displayName: String): String {
        var displayString = displayName
        // Quotes are stripped only when they wrap the whole name and no quote appears inside. For
        // example, "\"Jane Doe\"" becomes Jane Doe.
        if (displayString.length > 1 && displayString.startsWith("\"") && displayString.endsWith("\"")) {
            val inner = displayString.substring(1, displayString.length - 1)
            if (inner.indexOf('"') == -1) { // leave display names that contain inner quotes as they are
                displayString = inner
            }
        }
        return displayString
    }

    /**
     * Returns a [String] that composites a [MailAddress] instance.
     * @param address the [MailAddress] object to convert to a contact display [String]
     * @return the [String] representation of [address]
     */
    @JvmStatic
    fun displayStringForAddress(address: MailAddress): String {
        val disp = address.displayName()
        // Only a null display name falls back to the bare mailbox.
        return if (disp != null) { // <display name> <mailbox>
            sanitizeDisplayName(disp) + " <" + address.mailbox() + ">"
        } else {
            address.mailbox()
        }
    }

    /**
     * Exclude the mailbox.
     * @return the [String] representation of [address] without the address/mailbox
     */
    @JvmStatic
    fun shortDisplayStringForAddress(address: MailAddress): String {
        val displayName = address.displayName()
        // Null and empty display names both fall back to the mailbox. "invalid" is returned when
        // the mailbox is also empty.
        if (!TextUtils.isEmpty(displayName)) {
            return sanitizeDisplayName(displayName!!)
        }
        return if (address.mailbox().isNullOrEmpty()) {
            "invalid"
        } else {
            address.mailbox()
        }
    }

    /**
     * Exclude the mailbox and display name.
     * @param address a MailAddress
     * @return the [String] representation of  [address] without email address or display name
     */
    @JvmStatic
    fun veryShortDisplayStringForAddress(address: MailAddress): String {
        val displayName = address.displayName()
        if (!TextUtils.isEmpty(displayName)) {
            val sanitizedDisplayName = sanitizeDisplayName(displayName!!)
            // Commas, apostrophes and quotes become spaces, and the first remaining word is kept.
            // For example, "Doe, Jane" gives "Doe". A name made only of such characters gives
            // "invalid".
            val cleanedStr = sanitizedDisplayName.replace(",", " ")
                .replace("'", " ")
                .replace("\"", " ")
            val nameArray = cleanedStr.split(" ").filter { it.isNotEmpty() }
            return if (nameArray.isEmpty()) "invalid" else nameArray[0]
        }

        return if (address.mailbox().isNullOrEmpty()) {
            "invalid"
        } else {
            val mailArray: List<String> = address.mailbox().split("@").filter { it.isNotEmpty() }
            return if (mailArray.isEmpty()) "" else mailArray[0]
        }
    }

    /**
     * Generates a [String] that is a comma-separated list of the recipients in [addresses], including their email address.
     * @param addresses a [List] of [MailAddress] objects that represent the recipients
     * @return [String] with a comma delimited list of recipients
     */
    @JvmStatic
    fun displayStringForAddresses(addresses: List<MailAddress>?): String {
        // A null list gives "", and so does an empty list.
        return addresses?.joinToString(", ")
    { address -> displayStringForAddress(address)
    } ?: ""}

    /**
     *  Generates a [String] that is a comma-separated list of the recipients in [addresses], excluding  their email addresses.
     * @param addresses a [List] of [MailAddress] objects that represent the recipients
     * @return a [String] without email addresses that represent the recipients in [addresses]
     */
    @JvmStatic
    fun shortDisplayStringForAddresses(addresses: List<MailAddress>?): String {
        return addresses?.joinToString(", ")
        { address -> shortDisplayStringForAddress(address)
        } ?: ""
    }

    /**
     *
     *  Generates a [String] that is a comma-separated list of the recipients in [addresses], excluding their usernames.
     * @param addresses a [List] of [MailAddress] objects that represent the recipients
     * @return a [String] that is a comma-separated list of the recipients in [addresses], excluding their usernames.
     */
    @JvmStatic
    fun veryShortDisplayStringForAddresses(addresses: List<MailAddress>?): String {
        return addresses?.joinToString(", ")
    { address -> veryShortDisplayStringForAddress(address)
    } ?: ""
    }
}
