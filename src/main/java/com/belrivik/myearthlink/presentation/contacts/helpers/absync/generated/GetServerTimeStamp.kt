/*
 * Carries only a session string, written by Gson under "session" and null by default.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class GetServerTimeStamp
(

    @SerializedName("session") var session: String? = null

):Serializable
