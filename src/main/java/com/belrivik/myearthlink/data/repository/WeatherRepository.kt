package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.data.model.CurrentWeatherResponse
import com.belrivik.myearthlink.data.model.ForecastResponse
import com.belrivik.myearthlink.presentation.weather.models.WLocation
import kotlinx.coroutines.flow.Flow

/**
 * Weather data for a "lat,lng" geocode, and locations found by city name or postal code.
 * WeatherRepoImpl reports request failures inside the flows rather than throwing.
 */
interface WeatherRepository {
    suspend fun getForecast(geocode: String): Flow<Result<ForecastResponse>>
    suspend fun getCurrent(geocode: String): Flow<Result<CurrentWeatherResponse>>

    /**
     * Emits the matching locations, one per city and state; an empty list when nothing matches
     * or the search fails.
     */
    suspend fun getSearchLocation(query: String): Flow<List<WLocation>>
}
