package com.belrivik.myearthlink.presentation.contacts.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import com.belrivik.myearthlink.presentation.contacts.viewmodel.ContactViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope
import org.koin.viewmodel.resolveViewModel

/**
 * Resolves the [ContactViewModel] from Koin in the scope of the given activity.
 */
class ContactEditViewModelProducer(
  private val activity: ComponentActivity,
  private val qualifier: Qualifier?,
  private val extrasProducer: (() -> CreationExtras?)?,
  private val parameters: (() -> ParametersHolder)?
) : () -> ViewModel {

    @OptIn(KoinInternalApi::class)
    override fun invoke(): ViewModel {
        val viewModelStore: ViewModelStore = activity.viewModelStore
        // Caller extras win; when there is no producer or it returns null, the activity's default
        // extras are used.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val viewModelScope: Scope = activity.getKoinScope()
        return resolveViewModel(
          vmClass = ContactViewModel::class,
          viewModelStore = viewModelStore,
          key = null,
          extras = extras,
          qualifier = qualifier,
          scope = viewModelScope,
          parameters = parameters
        )
    }

}
