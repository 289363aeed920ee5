/*
 * Carries one contact phone number with its id, type labels, ordinal and delete flag, mapped to
 * the same JSON keys by both Gson and Jackson.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Data-class equality compares all five fields, so two entries that differ only by ordinal count
 * as distinct.
 */
data class Telephone (
        @SerializedName("phoneNumber")
        @JsonProperty("phoneNumber")
        var phoneNumber: String? = "",

        @SerializedName("id")
        @JsonProperty("id")
        var id: String? = null,

        @SerializedName("type")
        @JsonProperty("type")
        var type: MutableList<String> = mutableListOf(),

        @SerializedName("ordinal")
        @JsonProperty("ordinal")
        var ordinal: String? = "",

        @SerializedName("delete")
        @JsonProperty("delete")
        var delete: Boolean ? = false

) : Serializable
