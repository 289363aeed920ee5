/*
 * Holds one SIP address with its list of type labels and an ordinal, mapped to identically named
 * JSON keys by Gson.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SipAddress (
        @SerializedName("sipaddress")
        var sipaddress: String? = "",

        @SerializedName("type")
        var type: List<String> = mutableListOf(),

        @SerializedName("ordinal")
        var ordinal: String? = ""
) : Serializable
