/*
 * Holds two separate state flows, one for fetching the block-sender list and one for updating it,
 * and fills each from the use case's flow of Result values. Constructing the view model starts a
 * fetch at once. A successful update sets the put state to Success and then starts a new fetch, so
 * observers of the get state see Loading and then the reloaded list. The reset methods put either
 * flow back to Initial, so a screen can treat a result as a one-time event.
 */
package com.belrivik.myearthlink.presentation.blockSenderList.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrivik.myearthlink.domain.usecase.BlockSenderApiUseCase
import com.belrivik.myearthlink.presentation.blockSenderList.model.BlockListSenderModel
import com.belrivik.myearthlink.presentation.state.UiState

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * ViewModel for managing block sender list state and operations
 */
class BlockSenderListViewModel(
    private val blockSenderApiUseCase: BlockSenderApiUseCase
) : ViewModel() {

    /**
     * Only the private mutable flow is written, and observers get the read-only view below; both
     * flows start at Initial until a call moves them on.
     */
    private val _getBlockSendersState = MutableStateFlow<UiState<BlockListSenderModel>>(UiState.Initial)
    val getBlockSendersState: StateFlow<UiState<BlockListSenderModel>> = _getBlockSendersState

    private val _putBlockSendersState = MutableStateFlow<UiState<BlockListSenderModel>>(UiState.Initial)
    val putBlockSendersState: StateFlow<UiState<BlockListSenderModel>> = _putBlockSendersState

    /**
     * Starting the fetch here means the get state is already Loading or finished by the time a
     * screen starts collecting.
     */
    init {
        getBlockSendersList()
    }

    /**
     * Fetch block sender list from API
     */
    fun getBlockSendersList() {
        viewModelScope.launch {
            // Loading is set before collecting, and each Result the use case emits overwrites the
            // state, so if several are emitted the last one wins.
            _getBlockSendersState.value = UiState.Loading
            
            blockSenderApiUseCase.getBlockSendersList().collect { result ->
                result.fold(
                    onSuccess = { blockListModel ->
                        _getBlockSendersState.value = UiState.Success(blockListModel)
                    },
                    onFailure = { error ->
                        _getBlockSendersState.value = UiState.Error(
                            error.message ?: "Failed to get block sender list"
                        )
                    }
                )
            }
        }
    }

    /**
     * Update block sender list via API
     */
    fun putBlockSendersList(blockListSenderModel: BlockListSenderModel) {
        viewModelScope.launch {
            _putBlockSendersState.value = UiState.Loading
            
            // The refresh in onSuccess starts its own coroutine, so the put state stays Success
            // while the get state goes through Loading again; a failure does not trigger a
            // refresh.
            blockSenderApiUseCase.putBlockSendersList(blockListSenderModel).collect { result ->
                result.fold(
                    onSuccess = { updatedList ->
                        _putBlockSendersState.value = UiState.Success(updatedList)
                        // Refresh the list after successful update
                        getBlockSendersList()
                    },
                    onFailure = { error ->
                        _putBlockSendersState.value = UiState.Error(
                            error.message ?: "Failed to update block sender list"
                        )
                    }
                )
            }
        }
    }

    /**
     * Reset get blocksenders state
     */
    fun resetGetBlockSendersState() {
        // Without a reset, the StateFlow replays its last Success or Error to every new collector.
        _getBlockSendersState.value = UiState.Initial
    }

    /**
     * Reset put blocksenders state
     */
    fun resetPutBlockSendersState() {
        _putBlockSendersState.value = UiState.Initial
    }
}
