/*
 * Has the same shape and JSON keys as ReportNotSpam: message identifiers, a sender and three flags
 * for Jackson or Gson.
 */
package com.belrivik.myearthlink.presentation.mail.mailsync

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

/**
 * Jackson writes the keys in the listed order, so uid comes last although it is declared third.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("messages", "from", "isuuid", "report", "uid")
class ReportSpam : Serializable {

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
