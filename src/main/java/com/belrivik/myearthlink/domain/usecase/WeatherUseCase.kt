/*
 * Suspend pass-throughs to WeatherRepository: the forecast and current conditions are keyed by a
 * geocode string, and location search takes a free-text query.
 */
package com.belrivik.myearthlink.domain.usecase

import com.belrivik.myearthlink.data.repository.WeatherRepository

class WeatherUseCase (private val repo: WeatherRepository){

     suspend fun getForecast(
        geocode: String
    ) = repo.getForecast(geocode)


    suspend fun getCurrent(
         geocode: String
    ) = repo.getCurrent(geocode )

    suspend fun getSearchLocation( query: String
    ) = repo.getSearchLocation(query)

}
