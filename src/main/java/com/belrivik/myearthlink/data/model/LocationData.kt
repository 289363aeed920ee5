/*
 * Gson model for a location result, where every field is a nullable list of nullable values.
 */
package com.belrivik.myearthlink.data.model

import com.google.gson.annotations.SerializedName

/**
 * Callers must handle both a list that is null, such as when its key is absent, and null elements
 * inside a present list.
 */
data class LocationData(
    @SerializedName("city")
    val city: List<String?>?,
    @SerializedName("adminDistrict")
    val adminDistrict: List<String?>?,
    @SerializedName("adminDistrictCode")
    val adminDistrictCode: List<String?>?,
    @SerializedName("latitude")
    val latitude: List<Double?>?,
    @SerializedName("longitude")
    val longitude: List<Double?>?,
    @SerializedName("postalCode")
    val postalCode: List<String?>?
)
