/*
 * Returns the fragment it was built with on every call, so that fragment can be used wherever a
 * producer function is expected.
 */
package com.belrivik.myearthlink.presentation.weather.ui

import androidx.fragment.app.Fragment

/**
 * [Function0] implementation class for instance of [kotlin.Function0]<(androidx.fragment.app.Fragment)>
 */
public class WeatherFragmentFragmentProducer(
	private val fragment: Fragment
) : Function0<Fragment> {
	override fun invoke(): Fragment {
		return this@WeatherFragmentFragmentProducer.fragment
	}
}
