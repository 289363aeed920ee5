/*
 * Holds the user's mail preferences as Gson decodes them from a JSON response, with each
 * @SerializedName giving the exact JSON key for its property. Every property is a mutable var with
 * a default value, so the class has a no-argument constructor. Any key missing from the JSON
 * leaves its property at 0, false or null. Dates, timestamps and sort settings arrive as raw
 * strings and are not parsed here.
 */
package com.belrivik.myearthlink.presentation.mail.mailsync

import com.google.gson.annotations.SerializedName

/**
 * Gson matches on the annotated keys, so renaming a Kotlin property does not change which JSON key
 * it reads.
 */
class MailPrefResponse {

    @SerializedName("displayNews")
    var displayNews: Int = 0

    @SerializedName("displayMessages")
    var displayMessages: Int = 0

    @SerializedName("isShowMeAsSender")
    var isShowMeAsSender: Boolean = false

    @SerializedName("isNewAddressBook")
    var isNewAddressBook: Boolean = false

    @SerializedName("isUseHtmlEditor")
    var isUseHtmlEditor: Boolean = false

    @SerializedName("fontSize")
    var fontSize: Int = 0

    @SerializedName("fontFamily")
    var fontFamily: String? = null

    @SerializedName("fontColor")
    var fontColor: String? = null

    @SerializedName("lastModifiedDate")
    var lastModifiedDate: String? = null

    @SerializedName("messagePreviewPane")
    var messagePreviewPane: Int = 0

    @SerializedName("folderStatus")
    var folderStatus: String? = null

    @SerializedName("fromName")
    var fromName: String? = null

    @SerializedName("autoMailCheckInterval")
    var autoMailCheckInterval: Int = 0

    @SerializedName("isAllowBlankSubject")
    var isAllowBlankSubject: Boolean = false

    @SerializedName("isSaveSentTo")
    var isSaveSentTo: Boolean = false

    @SerializedName("isAddToAddressBook")
    var isAddToAddressBook: Boolean = false

    @SerializedName("replyToAddress")
    var replyToAddress: String? = null

    @SerializedName("lastCategory")
    var lastCategory: Int = 0

    @SerializedName("isConfirmSentMessages")
    var isConfirmSentMessages: Boolean = false

    @SerializedName("isVbWarningDontAsk")
    var isVbWarningDontAsk: Boolean = false

    @SerializedName("isTrashNeverDisabled")
    var isTrashNeverDisabled: Boolean = false

    @SerializedName("messageSortField")
    var messageSortField: String? = null

    @SerializedName("respondToRequest")
    var respondToRequest: Int = 0

    @SerializedName("isAutoSaveDraft")
    var isAutoSaveDraft: Boolean = false

    @SerializedName("isNotSpamMoveToInbox")
    var isNotSpamMoveToInbox: Boolean = false

    @SerializedName("isNotSpamAddToAb")
    var isNotSpamAddToAb: Boolean = false

    @SerializedName("messageHeaderType")
    var messageHeaderType: Int = 0

    @SerializedName("isUseSecureSession")
    var isUseSecureSession: Boolean = false

    @SerializedName("isImgFilter")
    var isImgFilter: Boolean = false

    @SerializedName("isFontIsItalic")
    var isFontIsItalic: Boolean = false

    @SerializedName("isFontIsBold")
    var isFontIsBold: Boolean = false

    @SerializedName("isFontIsUnderline")
    var isFontIsUnderline: Boolean = false

    @SerializedName("isDisplayPortal")
    var isDisplayPortal: Boolean = false

    @SerializedName("uiFontSize")
    var uiFontSize: String? = null

    @SerializedName("isHideProtectionPack")
    var isHideProtectionPack: Boolean = false

    @SerializedName("isAddrAutocomplete")
    var isAddrAutocomplete: Boolean = false

    @SerializedName("isHtmlMessageViewing")
    var isHtmlMessageViewing: Boolean = false

    @SerializedName("isIncludeOriginalInReply")
    var isIncludeOriginalInReply: Boolean = false

    @SerializedName("isAutoAddSignature")
    var isAutoAddSignature: Boolean = false

    @SerializedName("whitelistTimestamp")
    var whitelistTimestamp: String? = null

    @SerializedName("isShowCcBcc")
    var isShowCcBcc: Boolean = false

    @SerializedName("messageSortOrder")
    var messageSortOrder: String? = null

}
