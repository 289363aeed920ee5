package com.belrivik.myearthlink.presentation.mail.view

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

import com.belrivik.myearthlink.presentation.mail.viewmodel.MailSyncViewModel

import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.viewmodel.resolveViewModel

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
    override fun invoke(): MailSyncViewModel {
        val viewModelStore = ownerProducer().viewModelStore
        // Caller-supplied extras take precedence; otherwise the fragment's default extras are
        // used.
        val creationExtras = extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        // Dependencies resolve from the fragment's Koin scope.
        val scope = fragment.getKoinScope()
        return resolveViewModel(
            MailSyncViewModel::class,
            viewModelStore,
            extras = creationExtras,
            qualifier = qualifier,
            scope = scope,
            parameters = parameters
        )
    }
}
