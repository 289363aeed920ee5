/*
 * Holds a single nullable session string that Gson maps to the JSON key "session".
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GetGroupIds(
    @SerializedName("session") var session: String? = null
):Serializable
