/*
 * Holds the JSON result that AuthApi decodes when a login completes through a security-question
 * answer or an OTP, mapping each key named in @SerializedName onto a mutable property. Gson fills
 * an instance through its no-argument constructor, so any key missing from the response keeps the
 * initializer value: 0 for numbers, false for flags and null for strings. Properties marked
 * @JvmField appear to Java as public fields, while the rest are reached from Java through
 * generated getters and setters.
 */
package com.belrivik.myearthlink.data.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class VerifyQuesResponseModel {
    /**
     * Declared Long, unlike ownerId, accountNumber and userId. For an Int property, Gson rejects
     * the whole response when the JSON number is outside the 32-bit range, so this is the only id
     * here that accepts such values.
     */
    @SerializedName("mailboxId")
    @Expose
    var mailboxId: Long = 0

    @SerializedName("ownerId")
    @Expose
    @JvmField
    var ownerId: Int = 0

    @SerializedName("webFarm")
    @Expose
    var webFarm: String? = null

    @SerializedName("accountNumber")
    @Expose
    @JvmField
    var accountNumber: Int = 0

    @SerializedName("userId")
    @Expose
    @JvmField
    var userId: Int = 0

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("role")
    @Expose
    @JvmField
    var role: String? = null

    @SerializedName("dialup")
    @Expose
    var dialup: Boolean = false

    @SerializedName("mobile")
    @Expose
    var mobile: Boolean = false

    @SerializedName("webMailAds")
    @Expose
    var webMailAds: Boolean = false

    @SerializedName("bizAcct")
    @Expose
    var bizAcct: Boolean = false

    @SerializedName("xt")
    @Expose
    var xt: String? = null

    @SerializedName("cfs3")
    @Expose
    @JvmField
    var cfs3: Boolean = false

    @SerializedName("migrated")
    @Expose
    @JvmField
    var migrated: Boolean = false

    @SerializedName("peel")
    @Expose
    var peel: Boolean = false

    @SerializedName("legacy")
    @Expose
    var legacy: Boolean = false

    @SerializedName("legacy2Portal")
    @Expose
    var legacy2Portal: Boolean = false

    @SerializedName("legacy2MyAccount")
    @Expose
    var legacy2MyAccount: Boolean = false

    @SerializedName("legacy2WebMail")
    @Expose
    var legacy2WebMail: Boolean = false

    @SerializedName("hasEarthLinkEmail")
    @Expose
    @JvmField
    var hasEarthLinkEmail: Boolean = false

    @SerializedName("excludeFromMailboxLimits")
    @Expose
    var excludeFromMailboxLimits: Boolean = false

    @SerializedName("mailSendPermitted")
    @Expose
    var mailSendPermitted: Boolean = false

    @SerializedName("toeIn")
    @Expose
    var toeIn: Boolean = false

    @SerializedName("pastDue")
    @Expose
    var pastDue: Boolean = false

    @SerializedName("sessionId")
    @Expose
    @JvmField
    var sessionId: String? = null

    @SerializedName("uuid")
    @Expose
    @JvmField
    var uuid: String? = null

    /**
     * authToken and refreshToken stay null when the response omits them, so readers must
     * null-check both before use.
     */
    @SerializedName("authToken")
    @Expose
    @JvmField
    var authToken: String? = null

    @SerializedName("refreshToken")
    @Expose
    @JvmField
    var refreshToken: String? = null

    @SerializedName("tokenExpiration")
    @Expose
    @JvmField
    var tokenExpiration: Int = 0

    @SerializedName("scope")
    @Expose
    var scope: String? = null

    /**
     * A missing mfaRequired key reads as false, exactly like an explicit false, so callers cannot
     * tell the two apart; the same holds for every Boolean flag in this model.
     */
    @SerializedName("mfaRequired")
    @Expose
    var mfaRequired: Boolean = false

    @SerializedName("mfaEnabled")
    @Expose
    var mfaEnabled: Boolean = false

    @SerializedName("mfaAuthenticatorEnabled")
    @Expose
    var mfaAuthenticatorEnabled: Boolean = false

    @SerializedName("mfaCQAEnabled")
    @Expose
    var mfaCQAEnabled: Boolean = false

    @SerializedName("mfaSMSEnabled")
    @Expose
    var mfaSMSEnabled: Boolean = false

    @SerializedName("weakPassword")
    @Expose
    var weakPassword: Boolean = false

    @SerializedName("passwordChangeRequired")
    @Expose
    var passwordChangeRequired: Boolean = false
}
