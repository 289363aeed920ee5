/*
 * Holds one URL entry whose Jackson and Gson annotations give the same JSON names, so either
 * library can read or write it.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Type holds several labels and starts empty; id alone defaults to null.
 */
data class Url(
    @JsonProperty("url") @SerializedName("url") var url: String? = "",
    @JsonProperty("id") @SerializedName("id") var id: String? = null,
    @JsonProperty("type") @SerializedName("type") var type: MutableList<String> = mutableListOf(),
    @JsonProperty("ordinal") @SerializedName("ordinal") var ordinal: String? = "",
    @JsonProperty("delete") @SerializedName("delete") var delete: Boolean? = false
) : Serializable
