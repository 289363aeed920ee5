/*
 * Carries a mailbox quota as a limit and a used amount, read and written by both Jackson and Gson
 * under identical JSON keys.
 */
package com.belrivik.myearthlink.presentation.mail.mailsync

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("limit", "used")
class MailQuota {
    @JsonProperty("limit")
    @SerializedName("limit")
    var limit: Int = 0

    @JsonProperty("used")
    @SerializedName("used")
    var used: Int = 0
}
