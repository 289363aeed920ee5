package com.belrivik.myearthlink.presentation.weather.models

import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel

/**
 * copy() reruns init, so every field of a copy equals defStr rather than the source's values.
 */
data class WForecast(
    var code: String = "",
    var condition: String = "",
    var high: String = "",
    var low: String = "",
    var wName: String = "",
    var nightCondition: String = "",
    var precipitation: String = "",
    var sunrise: String = "",
    var sunset: String = "",
    val defStr: String = ""
) {
    // Every field starts out as defStr, whatever was passed in
    init {
        code = defStr
        condition = defStr
        high = defStr
        low = defStr
        sunrise = defStr
        sunset = defStr
        wName = defStr
        nightCondition = defStr
        precipitation = defStr
    }

    /**
     * The stored string is left unchanged; the conversion is redone on every call.
     */
    fun getHigh(tempScale: Int): String {
        return WeatherViewModel.convertTemp(high, tempScale)
    }

    fun getLow(tempScale: Int): String {
        return WeatherViewModel.convertTemp(low, tempScale)
    }
}
