package com.belrivik.myearthlink.presentation.profile.model.mailboxes

import com.google.gson.annotations.SerializedName

/**
 * The account's mailboxes, as listed by GET /ma/mailboxes/{accountNumber}.
 */
class Mailboxes {
    @SerializedName("items")
    var items: List<Item>? = null
}
