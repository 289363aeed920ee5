/*
 * Returns the ViewModelStore of the lazily resolved owner. The first call resolves the owner, and
 * later calls reuse that same instance through Lazy.
 */
package com.belrivik.myearthlink.presentation.weather.ui

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * [Function0] implementation class for instance of [kotlin.Function0]<(androidx.lifecycle.ViewModelStore)>
 */
public class WeatherFragmentViewModelStoreProducer(
	private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelStore> {
	override fun invoke(): ViewModelStore {
		return ownerDelegate.`value`.viewModelStore
	}
}
