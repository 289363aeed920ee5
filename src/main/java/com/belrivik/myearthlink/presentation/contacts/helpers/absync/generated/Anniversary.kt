/*
 * Gson model of one anniversary value with its ordinal; both strings default to empty rather than
 * null.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Anniversary constructor(

    @SerializedName("anniversary")
    var anniversary: String? = "",

    @SerializedName("ordinal")
    var ordinal: String? = ""

) : Serializable
