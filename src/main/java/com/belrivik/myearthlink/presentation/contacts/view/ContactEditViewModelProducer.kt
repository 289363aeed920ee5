/*
 * Builds a ContactViewModel on demand for one activity, so it can be passed wherever a function
 * that returns a ViewModel is expected. Each call reads the activity's store, creation extras and
 * Koin scope. It then asks Koin for a factory and lets ViewModelProvider return the model held in
 * that store, or create it there.
 */
package com.belrivik.myearthlink.presentation.contacts.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import com.belrivik.myearthlink.presentation.contacts.viewmodel.ContactViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.core.scope.Scope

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
        // If no extras producer is given, or it returns null, the activity's default creation
        // extras are used.
        val extras = extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
        val viewModelScope: Scope = activity.getKoinScope()
        val factory = getViewModelFactory(
          owner = { ViewModelOwner.from(activity, activity) },
          clazz = ContactViewModel::class,
          qualifier = qualifier,
          parameters = parameters,
          scope = viewModelScope
        )
        // The provider keys by class, so later calls on the same activity return the instance
        // already held in its store rather than a new one.
        return ViewModelProvider(viewModelStore, factory, extras).get(ContactViewModel::class.java)
    }

}
