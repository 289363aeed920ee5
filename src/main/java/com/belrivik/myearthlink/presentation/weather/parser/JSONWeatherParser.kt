/*
 * Fills a WeatherViewModel with current conditions, narrative texts and a per-day forecast list,
 * taken either from raw org.json arrays or from typed response objects. Both methods call init()
 * on the view model first and then copy the current values. They pick the today, tonight and
 * tomorrow narratives from the first four day-part entries, then walk the day-part arrays two
 * entries at a time to append one WForecast per day. Any exception is logged and stops parsing,
 * leaving whatever was already assigned or appended in place.
 */
package com.belrivik.myearthlink.presentation.weather.parser

import android.util.Log
import com.belrivik.myearthlink.data.model.CurrentWeatherResponse
import com.belrivik.myearthlink.data.model.ForecastResponse
import com.belrivik.myearthlink.presentation.weather.models.WForecast
import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JSONWeatherParser {

    /**
     * Every current-conditions read uses optString with an empty default, so absent keys give ""
     * rather than throwing. With a null wd nothing is assigned.
     */
    fun parseWeather(
        currentData: JSONObject,
        dayOfWeekArray: JSONArray,
        tempMaxArray: JSONArray,
        tempMinArray: JSONArray,
        sunriseArray: JSONArray,
        sunsetArray: JSONArray,
        dayPartNameArray: JSONArray,
        iconCodeArray: JSONArray,
        narrative: JSONArray,
        humidity: JSONArray?,
        currentTemperature: JSONArray?,
        uvIndex: JSONArray?,
        condition: JSONArray,
        windDirection: JSONArray?,
        precipitation: JSONArray,
        feelsLikeArray: JSONArray?,
        wd: WeatherViewModel?
    ) {
        wd?.init()
        try {
            wd?.apply {
                sunrise = currentData.optString("sunriseTimeLocal", "")
                sunset = currentData.optString("sunsetTimeLocal", "")
                high = currentData.optString("temperatureMax24Hour", "")
                low = currentData.optString("temperatureMin24Hour", "")
                code = currentData.optString("iconCode", "")
                this.condition = currentData.optString("wxPhraseLong", "")
                feelsLike = currentData.optString("temperatureFeelsLike", "")
                this.humidity = currentData.optString("relativeHumidity", "")
                temp = currentData.optString("temperature", "")
                this.uvIndex = currentData.optString("uvIndex", "")
                wind = currentData.optString("windDirectionCardinal", "")
                name = dayOfWeekArray.optString(0, "")

                // A missing first day part means today's daytime narrative is already gone
                val name = dayPartNameArray.optString(0, "null")
                val rem = if (name.equals("null", ignoreCase = true)) 1 else 0
                if (rem != 1)
                    // When the daytime part is gone, detailedToday is not assigned here.
                    detailedToday = narrative.optString(rem, "")

                // Narrative slots are fixed whatever rem is: 1 is tonight, 2 is tomorrow's day and
                // 3 is tomorrow night.
                detailedTomorrow = narrative.optString(2, "")
                detailedTomorrowNight = narrative.optString(3, "")

                detailedTonight = narrative.optString(1, "")


                // Day parts alternate day/night, so i steps over two day parts per forecast day j
                var j = 1
                var i = 2
                // With 10 day parts the loop runs for i = 2, 4, 6, 8 with j = 1 to 4, giving four
                // forecasts. Day parts 0 and 1 (today and tonight) are skipped, and the per-day
                // arrays are read from index 1.
                while (i < dayPartNameArray.length()) {
                    val f = WForecast()
                    // The defaults make a missing entry show as "0", "0.0" or "" instead of
                    // failing.
                    f.code = iconCodeArray.optInt(i, 0).toString()
                    f.condition = condition.optString(i, "").toString()
                    f.high = tempMaxArray.optDouble(j, 0.0).toString()
                    f.low = tempMinArray.optDouble(j, 0.0).toString()
                    f.sunrise = sunriseArray.optString(j, "").toString()
                    f.sunset = sunsetArray.optString(j, "").toString()
                    f.wName = dayOfWeekArray.optString(j, "").toString()
                    // The night half of day j sits right after its day half, at i + 1.
                    f.nightCondition = condition.optString(i + 1, "").toString()
                    f.precipitation = precipitation.optInt(i, 0).toString()
                    wd?.forecastList?.add(f)
                    i++
                    j++
                    i++
                }
            }

        } catch (e: JSONException) {
            Log.e("Net", "JSONWeatherParser.parse", e)
        } catch (e: Exception) {
            Log.e("Net", "JSONWeatherParser.parse", e)
        }
    }

    /**
     * Uses the same index mapping as parseWeather, but over typed responses. Absent objects in the
     * nullable chains yield null fields, while List.get on a list that is too short throws
     * IndexOutOfBoundsException, which the Exception branch catches, ending parsing.
     */
    fun parseWeatherNew(
        forecastData: ForecastResponse?,
        currentData: CurrentWeatherResponse?,
        wd: WeatherViewModel?
    ) {

        wd?.init()
        try {
           wd?.apply {
                sunrise = currentData?.sunriseTimeLocal
                sunset = currentData?.sunsetTimeLocal
                high = currentData?.temperatureMax24Hour
                low = currentData?.temperatureMin24Hour
                code = currentData?.iconCode
                condition = currentData?.wxPhraseLong
                feelsLike = currentData?.temperatureFeelsLike
                humidity = currentData?.relativeHumidity
                temp = currentData?.temperature
                uvIndex = currentData?.uvIndex
                wind = currentData?.windDirectionCardinal
                name = forecastData?.dayOfWeek?.get(0)


                 val firstDayPart = forecastData?.daypart?.get(0)
                val dayPartNames = firstDayPart?.daypartName
                // A missing first day part means today's daytime narrative is already gone
                val rem = if (dayPartNames?.get(0).equals("null", ignoreCase = true)) 1 else 0
                if (rem != 1)
                    detailedToday = firstDayPart?.narrative?.get(rem)

                detailedTomorrow = firstDayPart?.narrative?.get(2)
                detailedTomorrowNight = firstDayPart?.narrative?.get(3)

                detailedTonight = firstDayPart?.narrative?.get(1)

            }

            // Missing forecast data gives an empty list, so the loop adds nothing.
            val daypartName = forecastData?.daypart?.get(0)?.daypartName ?: ArrayList()
            val wxPhraseLong = forecastData?.daypart?.get(0)?.wxPhraseLong
            val precipChance = forecastData?.daypart?.get(0)?.precipChance

            // Day parts alternate day/night, so i steps over two day parts per forecast day j
            var j = 1
            var i = 2
            while (i < daypartName.size) {
                val f = WForecast()
                // toString() on a null element or null chain produces the text "null", not the
                // empty string the JSON path uses.
                f.code = forecastData?.daypart?.get(0)?.iconCode?.get(i).toString()
                f.condition = wxPhraseLong?.get(i).toString()
                f.high = forecastData?.temperatureMax?.get(j).toString()
                f.low = forecastData?.temperatureMin?.get(j).toString()
                f.sunrise = forecastData?.sunriseTimeLocal?.get(j).toString()
                f.sunset = forecastData?.sunsetTimeLocal?.get(j).toString()
                f.wName = forecastData?.dayOfWeek?.get(j).toString()
                // getOrNull keeps a final day part that has no night half from throwing; every
                // other get in this loop throws past the end.
                f.nightCondition = wxPhraseLong?.getOrNull(i + 1).toString()
                f.precipitation = precipChance?.get(i).toString()
                wd?.forecastList?.add(f)
                i++
                j++
                i++
            }

        } catch (e: JSONException) {
            Log.e("Net", "JSONWeatherParser.parse", e)
        } catch (e: Exception) {
            Log.e("Net", "JSONWeatherParser.parse", e)
        }
    }
}
