/*
 * Calls updateFragment on the fragment for every Int the flow emits; the emitted value itself is
 * ignored.
 */
package com.belrivik.myearthlink.presentation.weather.ui

import kotlinx.coroutines.flow.FlowCollector

/**
 * Collector class for instance of kotlinx.coroutines.flow.Flow<Int>
 */
public class WeatherFragmentWeatherFetchedCollector(
	private val fragment: WeatherFragment
) : FlowCollector<Int> {
	override suspend fun emit(value: Int) {
		fragment.updateFragment()
	}
}
