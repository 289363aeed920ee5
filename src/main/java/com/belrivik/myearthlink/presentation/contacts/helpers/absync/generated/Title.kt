/*
 * Holds one title entry, mapped to and from JSON by Gson's serialized names.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Id alone defaults to null; the other fields start empty or false.
 */
data class Title(
    @SerializedName("title") var title: String? = "",
    @SerializedName("id") var id: String? = null,
    @SerializedName("ordinal") var ordinal: String? = "",
    @SerializedName("delete") var delete: Boolean? = false
) : Serializable
