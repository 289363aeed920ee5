/*
 * Models a named group of contact ids that Jackson and Gson both map to JSON.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.fasterxml.jackson.annotation.JsonProperty
import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Group(
    @JsonProperty("name") @SerializedName("name") var name: String? = "",
    @JsonProperty("id") @SerializedName("id") var groupId: String? = null,
    @JsonProperty("contactIds") @SerializedName("contactIds") var contactIds: MutableList<String> = mutableListOf()
): Serializable {
    /**
     * Copies the contact list, so edits to one group's list leave the other's alone.
     */
    constructor(group: Group) : this(
        name = group.name,
        groupId = group.groupId,
        contactIds = group.contactIds.toMutableList()
    )

    constructor(newName: String) : this(name = newName, groupId = null, contactIds = mutableListOf())
}
