/*
 * Gson-mapped, Java-serializable record holding a label string, a mutable list of type strings and
 * an ordinal string.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Label(
        @SerializedName("label") var label: String? = "", @SerializedName("type") var type: MutableList<String> = mutableListOf(), @SerializedName("ordinal") var ordinal: String? = "") : Serializable
