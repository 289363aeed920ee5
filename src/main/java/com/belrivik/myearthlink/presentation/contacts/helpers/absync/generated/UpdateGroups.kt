/*
 * Pairs a list of Group objects with a session string for Gson JSON mapping.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Groups start as an empty mutable list; session defaults to null.
 */
data class UpdateGroups(
    @SerializedName("groups") var groups: MutableList<Group> = mutableListOf(),
    @SerializedName("session") var session: String? = null
) : Serializable
