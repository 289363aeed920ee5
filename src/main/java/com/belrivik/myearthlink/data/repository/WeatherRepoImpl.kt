/*
 * Turns weather API calls into cold flows that run on the IO dispatcher and emit exactly once per
 * collection. Forecast and current conditions come wrapped in Result, with any request exception
 * caught and emitted as a failure. Location search reshapes the parallel per-field arrays of the
 * response into WLocation objects, drops results without a state code or repeating a city and
 * state, and falls back to an empty list on any error.
 */
package com.belrivik.myearthlink.data.repository

import android.util.Log
import com.belrivik.myearthlink.data.model.CurrentWeatherResponse
import com.belrivik.myearthlink.data.model.ForecastResponse
import com.belrivik.myearthlink.data.network.api.WeatherApi
import com.belrivik.myearthlink.presentation.weather.models.WLocation
import com.belrivik.myearthlink.presentation.weather.parser.JSONLocationParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class WeatherRepoImpl(
    private val weatherApi: WeatherApi
) : WeatherRepository {

    override suspend fun getForecast(geocode: String): Flow<Result<ForecastResponse>> = flow {
        emit(Result.success(weatherApi.getForecast(geocode = geocode)))
    }.catch { e ->
        emit(Result.failure(e))
    }.flowOn(Dispatchers.IO)

    override suspend fun getCurrent(geocode: String): Flow<Result<CurrentWeatherResponse>> = flow {
        emit(Result.success(weatherApi.getCurrent(geocode = geocode)))
    }.catch { e ->
        emit(Result.failure(e))
    }.flowOn(Dispatchers.IO)

    override suspend fun getSearchLocation(query: String): Flow<List<WLocation>> = flow {
        val locationInfo = weatherApi.getSearchLocation(query = query).location
        // A missing state code array leaves nothing to loop over, so the search emits an empty
        // list.
        val adminDistrictCodes = locationInfo.adminDistrictCode ?: listOf()
        val cities = locationInfo.city?.map { it ?: "" } ?: listOf()
        val states = adminDistrictCodes.map { it ?: "" }
        // Null entries are replaced rather than removed, so index i still points at the same
        // result in every list; a missing coordinate reads as 0.0.
        val latitudes = locationInfo.latitude?.map { it ?: 0.0 } ?: listOf()
        val longitudes = locationInfo.longitude?.map { it ?: 0.0 } ?: listOf()
        val postalCodes = locationInfo.postalCode
        val parsedLocations = mutableListOf<WLocation>()
        val seen = mutableSetOf<String>()

        // The lists are parallel: one index picks the same search result from each.
        adminDistrictCodes.forEachIndexed { index, adminDistrictCode ->
            // Results without a state code (missing, empty or "null") are skipped.
            if (!adminDistrictCode.isNullOrEmpty() && !adminDistrictCode.equals("null", true)) {
                val wLocation = WLocation()
                JSONLocationParser.parseWeatherNew(
                    cities,
                    states,
                    wLocation,
                    latitudes,
                    longitudes,
                    postalCodes?.getOrNull(index) ?: "",
                    index
                )
                // Only the first result of each city and state pair is kept.
                if (seen.add("${wLocation.city}|${wLocation.state}")) {
                    // Example: with Springfield|IL at index 0 and again at index 3, only the
                    // WLocation built at index 0 is added.
                    parsedLocations.add(wLocation)
                }
            }
        }
        emit(parsedLocations.toList())
    }.catch { e ->
        Log.e("Net", "getSearchLocation error", e)
        // Unlike getForecast and getCurrent, which hand the exception to the collector, this flow
        // only logs it.
        emit(emptyList())
    }.flowOn(Dispatchers.IO)
}
