/*
 * Holds one JSON object deserialized by Gson, where each field is a list whose elements may be
 * null, so readers must null-check every entry.
 */
package com.belrivik.myearthlink.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills fields by reflection, so a key missing from the JSON can leave a list null at runtime
 * even though its Kotlin type is non-null.
 */
data class DayPart(
    @SerializedName("daypartName")
    val daypartName: List<String?>,
    @SerializedName("iconCode")
    val iconCode: List<Int?>,
    @SerializedName("narrative")
    val narrative: List<String?>,
    @SerializedName("relativeHumidity")
    val relativeHumidity: List<Int?>,
    @SerializedName("temperature")
    val temperature: List<Int?>,
    @SerializedName("uvIndex")
    val uvIndex: List<Int?>,
    @SerializedName("wxPhraseLong")
    val wxPhraseLong: List<String?>,
    @SerializedName("windDirectionCardinal")
    val windDirectionCardinal: List<String?>,
    @SerializedName("precipChance")
    val precipChance: List<Int?>,
    @SerializedName("temperatureHeatIndex")
    val temperatureHeatIndex: List<Int?>
)
