/*
 * Gson-mapped, Java-serializable set of name parts plus an ordinal. Each field is nullable but
 * starts as an empty string.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class Name (
	
	@SerializedName("firstName") var firstName : String? = "",
	@SerializedName("lastName") var lastName : String? = "",
	@SerializedName("middleName") var middleName : String? = "",
	@SerializedName("suffix") var suffix : String? = "",
	@SerializedName("prefix") var prefix : String? = "",
	@SerializedName("ordinal") var ordinal : String? = ""
):Serializable{
	/**
	 * Copies each field into a new Name, so later reassigning a var on either object leaves the
	 * other unchanged.
	 */
	constructor(other: Name) : this(other.firstName, other.lastName, other.middleName, other.suffix, other.prefix, other.ordinal)
}
