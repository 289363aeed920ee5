/*
 * Wraps one LocationData, which Gson reads from the JSON key "location".
 */
package com.belrivik.myearthlink.data.model

import com.google.gson.annotations.SerializedName

data class SearchLocationResponse(
    @SerializedName("location") val location: LocationData
)
