/*
 * Gson-mapped, Java-serializable name/value pair with an ordinal. Every field is nullable but
 * starts as an empty string.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Miscellaneous (
	
	@SerializedName("name") var name : String? = "",
	@SerializedName("value") var value : String? = "",
	@SerializedName("ordinal") var ordinal : String? = ""
):Serializable
