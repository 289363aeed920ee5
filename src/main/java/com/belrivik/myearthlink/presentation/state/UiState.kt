package com.belrivik.myearthlink.presentation.state

/**
 * Sealed class representing the UI state of the application.
 */
sealed class UiState<out T> {
    /**
     * Initial state
     */
    object Initial : UiState<Nothing>()
    
    /**
     * Loading state
     */
    object Loading : UiState<Nothing>()
    
    /**
     * Success state with data
     */
    data class Success<T>(val data: T) : UiState<T>()
    
    /**
     * Error state
     */
    data class Error(val message: String) : UiState<Nothing>()
    
    /**
     * Time out state
     */
    data class TimeOut(val message: String) : UiState<Nothing>()
    
    /**
     * Carries a numeric status code instead of a message, unlike Error.
     */
    data class ConsumerAuthError(val statusCode: Int): UiState<Nothing>()
    
    /**
     * A separate type from Error, so a when over UiState can give it its own branch.
     */
    data class ValidationError(val message: String) : UiState<Nothing>()
}
