/*
 * Holds group ids to delete under the JSON key "ids", not "groupIds", beside a nullable session
 * string.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeleteGroups (
        @SerializedName("ids") var groupIds: MutableList<String> = mutableListOf(),
        @SerializedName("session") var session: String? = null
): Serializable
