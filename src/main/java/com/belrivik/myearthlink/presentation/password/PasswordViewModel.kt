package com.belrivik.myearthlink.presentation.password

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrivik.myearthlink.data.error.NetworkError
import com.belrivik.myearthlink.domain.usecase.NetworkApiUseCase
import com.belrivik.myearthlink.presentation.state.UiState
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class PasswordViewModel(private val networkApiUseCase: NetworkApiUseCase) : ViewModel() {

    // Internal MutableSharedFlow to manage password change state
    private val _passwordChangeApiState = MutableSharedFlow<UiState<String>>()

    // Publicly exposed SharedFlow to observe UI state
    val apiPasswordChangeState: SharedFlow<UiState<String>> = _passwordChangeApiState.asSharedFlow()

    /**
     * Function to handle password change API request
     * @param payload - The payload for the password change request
     */
    fun changePassword(payload: String) {
        // viewModelScope cancels this work when the ViewModel is cleared, so no result is emitted
        // for a request still in flight.
        viewModelScope.launch {
            // Emitting loading state to indicate request initiation
            _passwordChangeApiState.emit(UiState.Loading)

            // Perform API request using the network use case
            val result = networkApiUseCase.processPost(
                "/consumer-auth/passwords/change",
                payload
            )

            val error = result.exceptionOrNull()
            // The null check comes first so getOrThrow cannot throw; Timeout is tested before the
            // catch-all Error branch.
            val state = when {
                // If result is successful, emit success state with the password change data
                error == null -> UiState.Success(result.getOrThrow())

                // If the error is a timeout, emit timeout state with the error message
                error is NetworkError.Timeout -> UiState.TimeOut(
                    result.exceptionOrNull()?.message ?: "Unknown error"
                )

                // If a generic error occurs, emit error state with the error message
                else -> UiState.Error(result.exceptionOrNull()?.message ?: "Unknown error")
            }

            // Emit the result to subscribers (success, error, timeout, etc.)
            _passwordChangeApiState.emit(state)
        }
    }
}
