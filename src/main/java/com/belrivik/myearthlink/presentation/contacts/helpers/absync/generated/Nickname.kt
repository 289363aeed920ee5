/*
 * Gson-mapped, Java-serializable pair of a nickname string and an ordinal string, both starting
 * empty.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Nickname (
	
	@SerializedName("nickname") var nickname : String? = "",
	@SerializedName("ordinal") var ordinal : String? = ""
):Serializable
