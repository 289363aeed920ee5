/*
 * Chooses the ViewModelProvider.Factory for a view model. It takes the owner's default factory
 * when the owner implements HasDefaultViewModelProviderFactory, and otherwise the fragment's own
 * default factory. The owner comes from a lazy delegate, so it is resolved only when a factory is
 * first requested.
 */
package com.belrivik.myearthlink.presentation.weather.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner

/**
 * [Function0] implementation class for instance of [kotlin.Function0]<(androidx.lifecycle.ViewModelProvider.Factory)>
 */
public class WeatherFragmentFactoryProducer(
	private val fragment: Fragment,
	private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<ViewModelProvider.Factory> {
	override fun invoke(): ViewModelProvider.Factory {
		val owner: ViewModelStoreOwner = ownerDelegate.`value`
		if (owner is HasDefaultViewModelProviderFactory) {
			return owner.defaultViewModelProviderFactory
		}
		return fragment.defaultViewModelProviderFactory
	}
}
