/*
 * Holds group ids and a session; the id list starts empty and may contain null entries.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GetGroups(
    @SerializedName("groupIds") var groupIds: MutableList<String?> = mutableListOf(),
    @SerializedName("session") var session: String? = null
):Serializable
