/*
 * Payload of message identifiers with a sender and three flags, written under the same JSON keys
 * by Jackson and Gson.
 */
package com.belrivik.myearthlink.presentation.mail.mailsync

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * NON_NULL makes Jackson drop "from" when it is null, while the list and the booleans are always
 * written because they can never be null.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("messages", "from", "isuuid", "report", "uid")
class ReportNotSpam : Serializable {

    @JsonProperty("messages")
    @SerializedName("messages")
    var messages: List<String> = ArrayList()

    @JsonProperty("from")
    @SerializedName("from")
    var from: String? = null

    @JsonProperty("uid")
    @SerializedName("uid")
    var isUid: Boolean = false

    @JsonProperty("isuuid")
    @SerializedName("isuuid")
    var isuuid: Boolean = false

    @JsonProperty("report")
    @SerializedName("report")
    var report: Boolean = false
}
