/*
 * Address entry mapped the same way under both Gson and Jackson, with each JSON key equal to its
 * property name.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so Kotlin also emits a no-arg constructor, and keys missing from
 * the JSON keep these defaults: an empty string for most fields, null for id, an empty type list
 * and false for delete.
 */
data class Address constructor(

    @SerializedName("state")
    @JsonProperty("state")
    var state: String? = "",

    @SerializedName("country")
    @JsonProperty("country")
    var country: String? = "",

    @SerializedName("pobox")
    @JsonProperty("pobox")
    var pobox: String? = "",

    @SerializedName("extendedAddress")
    @JsonProperty("extendedAddress")
    var extendedAddress: String? = "",

    @SerializedName("streetAddress")
    @JsonProperty("streetAddress")
    var streetAddress: String? = "",

    @SerializedName("city")
    @JsonProperty("city")
    var city: String? = "",

    @SerializedName("id")
    @JsonProperty("id")
    var id: String? = null,

    @SerializedName("postalCode")
    @JsonProperty("postalCode")
    var postalCode: String? = "",

    @SerializedName("type")
    @JsonProperty("type")
    var type: MutableList<String> = mutableListOf(),

    @SerializedName("ordinal")
    @JsonProperty("ordinal")
    var ordinal: String? = "",

    @SerializedName("delete")
    @JsonProperty("delete")
    var delete: Boolean? = false

) : Serializable
