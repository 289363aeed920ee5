/*
 * Maps one contact organization to and from JSON through Gson, with keys equal to the property
 * names.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so missing JSON keys leave empty strings, a null id and delete
 * false.
 */
data class Organization (
        @SerializedName("companyName")
        var companyName: String? = "",

        @SerializedName("id")
        var id: String? = null,

        @SerializedName("delete")
        var delete: Boolean ? = false,

        @SerializedName("unitName")
        var unitName: List<String> = mutableListOf(),

        @SerializedName("ordinal")
        var ordinal: String? = ""
) : Serializable
