/*
 * Reports whether something was moved, plus an optional path, under the same JSON keys for Jackson
 * and Gson, and is Java-serializable.
 */
package com.belrivik.myearthlink.presentation.mail.mailsync

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonPropertyOrder
import com.google.gson.annotations.SerializedName

import java.io.Serializable

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonPropertyOrder("moved", "path")
class Moved : Serializable {
    /**
     * Jackson uses the key "moved" rather than deriving one from the isMoved name.
     */
    @JsonProperty("moved")
    @SerializedName("moved")
    var isMoved: Boolean = false

    @JsonProperty("path")
    @SerializedName("path")
    var path: String? = null
}
