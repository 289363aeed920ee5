/*
 * Wraps one nullable session string, serialized by Gson under the key "session".
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GetLastABUpdateTimeStamp(
    @SerializedName("session") var session: String? = null

):Serializable
