/*
 * Gson model holding an email and password pair; both stay null until they are set.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Authenticate constructor(

    @SerializedName("password")
    var password: String? = null,

    @SerializedName("email")
    var email: String? = null

) : Serializable
