/*
 * Email entry with an address, a list of type strings and an ordinal; each keeps its empty default
 * when its JSON key is absent.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Email (
        @SerializedName("email") var email: String? = "",
        @SerializedName("type") var type: MutableList<String> = mutableListOf(),
        @SerializedName("ordinal") var ordinal: String? = ""
): Serializable
