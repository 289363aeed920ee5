/*
 * Wraps a function that produces a ViewModelStoreOwner. Each call runs the wrapped function again
 * and keeps no result, so any caching depends on whoever holds this producer.
 */
package com.belrivik.myearthlink.presentation.weather.ui

import androidx.lifecycle.ViewModelStoreOwner

/**
 * [Function0] implementation class for instance of [kotlin.Function0]<(androidx.lifecycle.ViewModelStoreOwner)>
 */
public class WeatherFragmentOwnerProducer(
	private val ownerProducer: Function0<out ViewModelStoreOwner>
) : Function0<ViewModelStoreOwner> {
	override fun invoke(): ViewModelStoreOwner {
		return this@WeatherFragmentOwnerProducer.ownerProducer.invoke()
	}
}
