package com.belrivik.myearthlink.presentation.weather.models

import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel

/**
 * copy() reruns init, so only fields of a copy that are empty take defStr; the rest keep the source's values.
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
    // Every field left empty starts out as defStr
    init {
        code = code.ifEmpty { defStr }
        condition = condition.ifEmpty { defStr }
        high = high.ifEmpty { defStr }
        low = low.ifEmpty { defStr }
        sunrise = sunrise.ifEmpty { defStr }
        sunset = sunset.ifEmpty { defStr }
        wName = wName.ifEmpty { defStr }
        nightCondition = nightCondition.ifEmpty { defStr }
        precipitation = precipitation.ifEmpty { defStr }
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
