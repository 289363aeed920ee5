/*
 * Supplies the CreationExtras used to build a view model. It uses the given producer's extras when
 * a producer was passed. Otherwise it uses the owner's default extras if the owner offers a
 * default factory, and CreationExtras.Empty if it does not. Reading ownerDelegate.value resolves
 * the lazy owner the first time it is used.
 */
package com.belrivik.myearthlink.presentation.weather.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * [Function0] implementation class for instance of [kotlin.Function0]<(androidx.lifecycle.viewmodel.CreationExtras)>
 */
public class WeatherFragmentCreationExtrasProducer(
	private val extrasProducer: (Function0<CreationExtras>)?,
	private val ownerDelegate: Lazy<ViewModelStoreOwner>
) : Function0<CreationExtras> {
	override fun invoke(): CreationExtras {
		var extras: CreationExtras
		extras = this@WeatherFragmentCreationExtrasProducer.extrasProducer?.invoke() ?: run {
			val owner = this@WeatherFragmentCreationExtrasProducer.ownerDelegate.`value`
			if (owner is HasDefaultViewModelProviderFactory) {
				owner.defaultViewModelCreationExtras
			} else {
				CreationExtras.Empty
			}
		}
		return extras
	}
}
