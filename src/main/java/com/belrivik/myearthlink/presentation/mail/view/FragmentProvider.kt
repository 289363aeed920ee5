/*
 * Wraps an existing fragment as a function that returns that same fragment on every call.
 */
package com.belrivik.myearthlink.presentation.mail.view

import androidx.fragment.app.Fragment

internal class FragmentProvider(private val fragment: Fragment): () -> Fragment {
    override fun invoke(): Fragment = fragment
}
