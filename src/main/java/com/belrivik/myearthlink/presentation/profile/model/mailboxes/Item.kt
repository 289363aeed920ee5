package com.belrivik.myearthlink.presentation.profile.model.mailboxes

import com.google.gson.annotations.SerializedName

/**
 * One mailbox (email profile) of the account. type is "primary" for the account's main mailbox.
 */
class Item {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("email")
    var email: String? = null

    @SerializedName("firstName")
    var firstName: String? = null

    @SerializedName("lastName")
    var lastName: String? = null

    @SerializedName("type")
    var type: String? = null

    @SerializedName("quotaInMB")
    var quotaInMB: String? = null

    override fun toString(): String =
        "Item(id=$id, email=$email, firstName=$firstName, lastName=$lastName, type=$type, quotaInMB=$quotaInMB)"
}
