/*
 * Holds one encoded contact sound with its audio type and ordinal; fields default to empty strings
 * when the JSON omits them.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Sound (
        @SerializedName("encodedSound")
        var encodedSound: String? = "",

        @SerializedName("audioType")
        var audioType: String? = "",

        @SerializedName("ordinal")
        var ordinal: String? = ""
) : Serializable
