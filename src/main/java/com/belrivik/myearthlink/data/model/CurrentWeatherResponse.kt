/*
 * Gson model for a current-weather payload. Every field is a nullable String defaulting to null,
 * so numeric values such as temperature arrive unparsed and any missing key stays null.
 */
package com.belrivik.myearthlink.data.model

import com.google.gson.annotations.SerializedName

/**
 * Each SerializedName value repeats its property name, so renaming a property still reads the same
 * JSON key.
 */
data class CurrentWeatherResponse(
    @SerializedName("sunriseTimeLocal") val sunriseTimeLocal: String? = null,
    @SerializedName("sunsetTimeLocal") val sunsetTimeLocal: String? = null,
    @SerializedName("temperatureMax24Hour") val temperatureMax24Hour: String? = null,
    @SerializedName("temperatureMin24Hour") val temperatureMin24Hour: String? = null,
    @SerializedName("iconCode") val iconCode: String? = null,
    @SerializedName("wxPhraseLong")val wxPhraseLong: String? = null,
    @SerializedName("temperatureFeelsLike") val temperatureFeelsLike: String? = null,
    @SerializedName("relativeHumidity") val relativeHumidity: String? = null,
    @SerializedName("temperature") val temperature: String? = null,
    @SerializedName("uvIndex") val uvIndex: String? = null,
    @SerializedName("windDirectionCardinal") val windDirectionCardinal: String? = null
)
