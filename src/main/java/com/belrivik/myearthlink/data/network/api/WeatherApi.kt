/*
 * Three suspending Retrofit GET calls to a weather service: a location search by free-text query,
 * plus current observations and a five-day daily forecast for a geocode. Every parameter except
 * query or geocode has a default, so callers normally pass just that one value and get a parsed
 * model back.
 */
package com.belrivik.myearthlink.data.network.api

import com.belrivik.myearthlink.data.model.CurrentWeatherResponse
import com.belrivik.myearthlink.data.model.ForecastResponse
import com.belrivik.myearthlink.data.model.SearchLocationResponse
import retrofit2.http.GET
import retrofit2.http.Query

interface WeatherApi {

    @GET("v3/location/search")
    suspend fun getSearchLocation(
        @Query("language") language: String = "en-US",
        @Query("locationType") locationType: String = "city,postal",
        @Query("format") format: String = "json",
        @Query("apiKey") apiKey: String = "YOUR_WEATHER_API_KEY",
        @Query("query") query: String
    ): SearchLocationResponse

    /**
     * The return type is the parsed body rather than a Response wrapper, so with Retrofit a
     * non-success status or parse failure surfaces as a thrown exception.
     */
    @GET("v3/wx/observations/current")
    suspend fun getCurrent(
        @Query("geocode") geocode: String,
        @Query("units") units: String = "e",
        @Query("language") language: String = "en-US",
        @Query("format") format: String = "json",
        @Query("apiKey") apiKey: String = "YOUR_WEATHER_API_KEY",
    ): CurrentWeatherResponse

    @GET("v3/wx/forecast/daily/5day")
    suspend fun getForecast(
        @Query("geocode") geocode: String,
        @Query("units") units: String = "e",
        @Query("language") language: String = "en-US",
        @Query("format") format: String = "json",
        @Query("apiKey") apiKey: String = "YOUR_WEATHER_API_KEY",
    ): ForecastResponse
}
