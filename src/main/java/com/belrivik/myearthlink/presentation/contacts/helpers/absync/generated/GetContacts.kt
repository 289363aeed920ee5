/*
 * Holds a list of contact ids, a session and a time stamp, each mapped by Gson to the JSON key of
 * the same name.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GetContacts(
    @SerializedName("contactIds") var contactIds: MutableList<String?> = mutableListOf(),
    @SerializedName("session") var session: String? = null,
    @SerializedName("timeStamp") var timeStamp: String? = null
):Serializable
