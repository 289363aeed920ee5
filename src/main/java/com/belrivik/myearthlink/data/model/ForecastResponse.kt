/*
 * Gson model for a forecast: day-level lists sit alongside a daypart list of DayPart objects, and
 * any element may be null.
 */
package com.belrivik.myearthlink.data.model

import com.google.gson.annotations.SerializedName

/**
 * Nothing checks that these lists have equal lengths, so indexing across them needs bounds checks.
 */
data class ForecastResponse(
    @SerializedName("dayOfWeek")
    val dayOfWeek: List<String?>,
    @SerializedName("temperatureMax")
    val temperatureMax: List<Int?>,
    @SerializedName("temperatureMin")
    val temperatureMin: List<Int?>,
    @SerializedName("sunriseTimeLocal")
    val sunriseTimeLocal: List<String?>,
    @SerializedName("sunsetTimeLocal")
    val sunsetTimeLocal: List<String?>,
    @SerializedName("daypart")
    val daypart: List<DayPart?>
)
