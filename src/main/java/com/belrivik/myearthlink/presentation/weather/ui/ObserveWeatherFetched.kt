/*
 * Collects vm.weatherFetched until cancelled, refreshing the fragment on each emission.
 */
package com.belrivik.myearthlink.presentation.weather.ui

public suspend fun observeWeatherFetched(fragment: WeatherFragment): Unit {
	fragment.vm.weatherFetched.collect(WeatherFragmentWeatherFetchedCollector(fragment))
}
