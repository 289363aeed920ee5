/*
 * Exposes the result of the config use case to the UI as a StateFlow of UiState. Loading starts
 * once when the view model is created and can be rerun by calling loadConfig again.
 */
package com.belrivik.myearthlink.presentation.main

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrivik.myearthlink.domain.usecase.GetConfigUseCase
import com.belrivik.myearthlink.presentation.state.UiState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MainViewModel(
    private val getConfigUseCase: GetConfigUseCase
) : ViewModel() {

    private val _packageInfoState = MutableStateFlow<UiState<String>>(UiState.Initial)
    val packageInfoState: StateFlow<UiState<String>> = _packageInfoState

    init {
        loadConfig()
    }

    fun loadConfig() {
        viewModelScope.launch {
            _packageInfoState.value = UiState.Loading
            // Loading is set first so observers see the transition. A null success becomes Success
            // with an empty string, and a failure without a localized message becomes Error with a
            // fixed fallback text.
            _packageInfoState.value = getConfigUseCase()
                .fold(
                    onSuccess = { UiState.Success(it ?: "") },
                    onFailure = { UiState.Error(it.localizedMessage ?: "Unknown error") }
                )
        }
    }
}
