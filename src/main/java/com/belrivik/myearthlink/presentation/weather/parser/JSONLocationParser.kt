/*
 * Copies location fields into a caller-supplied WLocation, either from a JSON object or from one
 * position across parallel arrays, which can be org.json arrays or Kotlin lists. Each method calls
 * start() on the target first and then assigns the fields in order. Any exception is logged and
 * swallowed, so fields assigned before the failure stay set and later ones are left untouched.
 */
package com.belrivik.myearthlink.presentation.weather.parser

import android.util.Log
import com.belrivik.myearthlink.presentation.weather.models.WLocation
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JSONLocationParser {

    /**
     * getString throws JSONException for a missing key, so with {"city":"Oslo","id":"7"} city is
     * set, the missing state aborts the rest, and id is never assigned.
     */
    fun parse(jo: JSONObject, wl: WLocation) {
        wl.start()
        try {
            val city = jo.getString("city")

            if (city != null)
                wl.city = city

            val state = jo.getString("state")
            if (state != null)
                wl.state = state

            val id = jo.getString("id")
            if (id != null)
                wl.id = id

        } catch (e: JSONException) {
            Log.e("Net", "JSONWeatherParser.parse", e)
        } catch (e: Exception) {
            Log.e("Net", "JSONWeatherParser.parse", e)
        }

    }

    /**
     * Every array is read at the same index. An index past the end of any array, or a non-numeric
     * lat or lng, throws before postalCode is stored.
     */
    fun parseWeather(
        cityArray: JSONArray,
        stateArray: JSONArray,
        wl: WLocation,
        latArray: JSONArray,
        lngArray: JSONArray,
        postalCode: String,
        index: Int
    ) {
        wl.start()
        try {
            val city = cityArray.getString(index)

            if (city != null)
                wl.city = city

            val state = stateArray.getString(index)
            if (state != null)
                wl.state = state

            wl.lat = latArray.getDouble(index)
            wl.lng = lngArray.getDouble(index)

            wl.postalCode = postalCode
        } catch (e: JSONException) {
            Log.e("Net", "JSONWeatherParser.parse", e)
        } catch (e: Exception) {
            Log.e("Net", "JSONWeatherParser.parse", e)
        }

    }

    /**
     * List.get throws IndexOutOfBoundsException for a list shorter than index, and the general
     * Exception branch logs it.
     */
    fun parseWeatherNew(
        cityArray: List<String>,
        stateArray: List<String>,
        wl: WLocation,
        latArray: List<Double>,
        lngArray: List<Double>,
        postalCode: String,
        index: Int
    ) {
        wl.start()
        try {
            wl.city = cityArray.get(index)

            wl.state = stateArray.get(index)

            wl.lat = latArray.get(index)
            wl.lng = lngArray.get(index)

            wl.postalCode = postalCode
        } catch (e: JSONException) {
            Log.e("Net", "JSONWeatherParser.parse", e)
        } catch (e: Exception) {
            Log.e("Net", "JSONWeatherParser.parse", e)
        }

    }
}
