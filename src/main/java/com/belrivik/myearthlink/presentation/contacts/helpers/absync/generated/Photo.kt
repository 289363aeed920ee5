/*
 * Carries one contact photo as Gson-mapped fields: the encoded image text, its image type and an
 * ordinal, each defaulting to empty.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Photo (
        @SerializedName("encodedPhoto")
        var encodedPhoto: String? = "",

        @SerializedName("imageType")
        var imageType: String? = "",

        @SerializedName("ordinal")
        var ordinal: String? = ""
) : Serializable
