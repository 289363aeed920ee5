/*
 * Holds an instant messenger address with a list of type strings and an ordinal kept as a string,
 * both strings defaulting to empty.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class InstantMessenger(
    @SerializedName("type") var type: MutableList<String?> = mutableListOf(),
    @SerializedName("imaddress") var imaddress: String? = "",
    @SerializedName("ordinal") var ordinal: String? = ""
):Serializable
