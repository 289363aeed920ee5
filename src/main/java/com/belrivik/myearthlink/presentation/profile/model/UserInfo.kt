package com.belrivik.myearthlink.presentation.profile.model

import com.google.gson.annotations.SerializedName

/**
 * Account holder details of GET /ma/contact/{accountNumber}/users/{userId}: how many mailboxes
 * the account has, how many it may have, and the fee of each mailbox beyond the free ones.
 */
class UserInfo {
    @SerializedName("mailboxCount")
    var mailboxCount: Int? = null

    @SerializedName("maxAllowedMailboxes")
    var maxAllowedMailboxes: Int? = null

    @SerializedName("extraMailboxRate")
    var extraMailboxRate: String? = null
}
