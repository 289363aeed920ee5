package com.belrivik.myearthlink.presentation.mail.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.belrivik.myearthlink.presentation.mail.viewmodel.MailSyncViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ViewModelParameter
import org.koin.androidx.viewmodel.pickFactory
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

internal class MailSyncViewModelProvider(
    private val fragment: Fragment,
    private val qualifier: Qualifier? = null,
    private val ownerProducer:  () -> ViewModelStoreOwner,
    private val extrasProducer: (() -> CreationExtras)? = null,
    private val parameters: (() -> ParametersHolder)? = null
) : () -> MailSyncViewModel {
    /**
     * The owner is asked for its store on each call, so the caller decides which store holds the
     * shared instance.
     */
    @OptIn(KoinInternalApi::class)
    override fun invoke(): MailSyncViewModel {
        val owner = ownerProducer()
        val viewModelStore = owner.viewModelStore
        // Koin 3.1.6 builds view models without CreationExtras (its factories take no extras), so
        // extrasProducer is not consulted; MailSyncViewModel needs no SavedStateHandle.
        // Dependencies resolve from the fragment's Koin scope.
        val scope = fragment.getKoinScope()
        val parameter = ViewModelParameter(
            MailSyncViewModel::class,
            qualifier,
            null,
            parameters,
            owner,
            null
        )
        val provider = ViewModelProvider(viewModelStore, scope.pickFactory(parameter))
        // A qualifier keys the instance in the store, as Koin does itself.
        return if (qualifier != null) {
            provider.get(qualifier.toString(), MailSyncViewModel::class.java)
        } else {
            provider.get(MailSyncViewModel::class.java)
        }
    }
}
