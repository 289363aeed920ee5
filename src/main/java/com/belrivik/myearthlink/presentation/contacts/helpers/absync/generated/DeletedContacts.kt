/*
 * Pairs a list of ids with a nullable deletedCount, which stays null unless the JSON supplies it.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DeletedContacts (
        @SerializedName("ids") var ids: MutableList<String> = mutableListOf(),
        @SerializedName("deletedCount") var deletedCount: Int? = null
): Serializable
