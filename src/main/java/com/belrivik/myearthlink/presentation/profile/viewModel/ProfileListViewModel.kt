/*
 * Loads the mailbox list and the user info as soon as the view model is created and exposes each
 * as a StateFlow of UiState; mailbox deletions go out as one-off events on a SharedFlow. Every
 * network call follows the same pattern: set or emit Loading, call the use case, then fold its
 * Result into Success, TimeOut for NetworkError.Timeout, or Error for any other failure. The reset
 * methods put a state back to Initial.
 */
package com.belrivik.myearthlink.presentation.profile.viewModel

import android.util.Base64

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrivik.myearthlink.data.error.NetworkError
import com.belrivik.myearthlink.domain.usecase.NetworkApiUseCase
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.profile.model.UserInfo
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Mailboxes
import com.belrivik.myearthlink.presentation.state.UiState

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

class ProfileListViewModel(
    private val networkApiUseCase: NetworkApiUseCase
) : ViewModel() {

    /**
     * Starts as Initial, while user info starts as Loading; both become Loading anyway once the
     * fetches launched from init begin.
     */
    private val _getMailBoxesState = MutableStateFlow<UiState<Mailboxes>>(UiState.Initial)
    val getMailBoxesState: StateFlow<UiState<Mailboxes>> = _getMailBoxesState

    private val _userInfoState = MutableStateFlow<UiState<UserInfo>>(UiState.Loading)
    val userInfoState: StateFlow<UiState<UserInfo>> = _userInfoState

    /**
     * No replay, so anything emitted while nothing is collecting is lost and a new collector never
     * sees an earlier deletion result.
     */
    private val _deleteMailboxState = MutableSharedFlow<UiState<String>>()
    val deleteMailboxState: SharedFlow<UiState<String>> = _deleteMailboxState.asSharedFlow()

    init {
        getMailboxes()

        // A missing account number is sent as the text "0" rather than failing.
        val accountNumber = AILoginManager.accountNumber ?: "0"
        val userId = AILoginManager.userId.toString()
        fetchUserInfo(accountNumber = accountNumber, userId = userId)
    }

    fun getMailboxes(forceUpdate: Boolean = false) {

        viewModelScope.launch {

            _getMailBoxesState.value = UiState.Loading

            // The key is the username's UTF-8 bytes in Base64; with DEFAULT flags the output ends
            // in a newline, for example "ab" becomes "YWI=\n". A null username turns into the text
            // "null" before encoding.
            val ailoginKey =
                AILoginManager.username.toString().toByteArray(Charsets.UTF_8).let {
                    Base64.encodeToString(
                        it,
                        Base64.DEFAULT
                    )
                }

            val result = networkApiUseCase.getMailboxes(
                forceUpdate,
                AILoginManager.accountNumber ?: "0",
                ailoginKey
            )

            // A failure whose localizedMessage is null is reported as "Unknown error".
            val state = result.fold(
                onSuccess = { UiState.Success(it) },
                onFailure = { error ->
                    when (error) {
                        is NetworkError.Timeout -> UiState.TimeOut(
                            message = error.localizedMessage ?: "Unknown error",
                        )

                        else -> UiState.Error(
                            message = error.localizedMessage ?: "Unknown error",
                        )
                    }
                }
            )

            // StateFlow skips a value equal to the current one, so an identical Success is not
            // delivered again unless the state has changed in between.
            _getMailBoxesState.value = state
        }
    }

    fun fetchUserInfo(forceUpdate: Boolean = false, accountNumber: String, userId: String) {
        viewModelScope.launch {
            _userInfoState.value = UiState.Loading

            val result = networkApiUseCase.getUserInfo(forceUpdate, accountNumber, userId)

            val state = result.fold(
                onSuccess = { UiState.Success(it) },
                onFailure = { error ->
                    when (error) {
                        is NetworkError.Timeout -> UiState.TimeOut(
                            message = error.localizedMessage ?: "Unknown error"
                        )

                        else -> UiState.Error(
                            message = error.localizedMessage ?: "Unknown error"
                        )
                    }
                }
            )

            _userInfoState.value = state
        }
    }

    fun deleteMailbox(accountId: String, mailboxId: Int, payload: String) {
        viewModelScope.launch {
            // Loading and the result are separate emissions; a collector that subscribes after the
            // call has begun misses Loading.
            _deleteMailboxState.emit(UiState.Loading)

            val result = networkApiUseCase.deleteMailbox(accountId, mailboxId, payload)

            val state = result.fold(
                onSuccess = { UiState.Success(it) },
                onFailure = { error ->
                    when (error) {
                        is NetworkError.Timeout -> UiState.TimeOut(
                            message = error.localizedMessage ?: "Unknown error"
                        )

                        else -> UiState.Error(
                            message = error.localizedMessage ?: "Unknown error"
                        )
                    }
                }

            )

            _deleteMailboxState.emit(state)
        }
    }

    /**
     * Going back to Initial means that a later result equal to the previous one still counts as a
     * change and reaches collectors.
     */
    fun resetUserInfoApiState() {
        _userInfoState.value = UiState.Initial
    }

    fun resetMailBoxesApiState() {
        _getMailBoxesState.value = UiState.Initial
    }
}
