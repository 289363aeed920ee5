/*
 * Gson model pairing a mutable list of groups with a session string, under the keys "groups" and
 * "session".
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AddGroups(

    @SerializedName("groups")
    var groups: MutableList<Group> = mutableListOf(),

    @SerializedName("session")
    var session: String? = null

) : Serializable
