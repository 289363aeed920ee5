/*
 * Exposes two StateFlows of UiState, one for quotes of requested symbols and one for symbol search
 * results, each fed by a StocksApiUseCase flow collected in viewModelScope. Each request cancels
 * the running job of the same kind before launching, so only the latest request writes its state.
 * Each emitted Result is folded into Success or Error.
 */
package com.belrivik.myearthlink.presentation.stocks.viewModel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.belrivik.myearthlink.domain.usecase.StocksApiUseCase
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.model.StockSearchItem

import java.util.ArrayList

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class StockViewModel(private val stocksApiUseCase: StocksApiUseCase) : ViewModel() {

    private val _stocksState = MutableStateFlow<UiState<StocksList>>(UiState.Initial)
    val stocksState: StateFlow<UiState<StocksList>> = _stocksState

    private val _searchStocksState = MutableStateFlow<UiState<ArrayList<StockSearchItem>>>(UiState.Initial)
    val searchStocksState: StateFlow<UiState<ArrayList<StockSearchItem>>> = _searchStocksState

    /**
     * Kept so a newer request or a reset can cancel the collection still in progress.
     */
    private var loadStocksJob: Job? = null  // Track the job
    private var searchStocksJob: Job? = null

    fun loadStocks(symbols: String) {
        // Cancel any previous loadStocks job if it's still running
        loadStocksJob?.cancel()

        loadStocksJob = viewModelScope.launch {
            _stocksState.value = UiState.Loading

            // catch turns exceptions thrown upstream into Error, while failures wrapped in a
            // Result arrive through collect and are folded there.
            stocksApiUseCase.getStocks(symbols)
                .onStart {
                    _stocksState.value = UiState.Loading
                }
                .catch { e ->
                    _stocksState.value = UiState.Error(e.message ?: "Unknown error")
                }
                .collect { result ->
                    _stocksState.value = result.fold(
                        onSuccess = { stocks -> UiState.Success(stocks) },
                        onFailure = { error -> UiState.Error(error.message ?: "Unknown error") }
                    )
                }
        }

    }

    fun resetStocksState(){
        loadStocksJob?.cancel()
        // A StateFlow does not re-emit a value equal to its current one, so going back to Initial
        // lets an identical later result reach collectors as a new change.
        _stocksState.value =  UiState.Initial //Required to reset the flow.
    }

    fun searchStocks(query: String) {


        // A blank query, empty or whitespace only, sets ValidationError and returns before
        // cancelling, so a search already running can still overwrite that state.
        if (query.isBlank()) {
            _searchStocksState.value = UiState.ValidationError("Please enter a valid search query")
            return
        }

        searchStocksJob?.cancel()
        searchStocksJob = viewModelScope.launch {
            _searchStocksState.value = UiState.Loading
            // Every Result the flow emits replaces the state, so the last emission is the one left
            // visible.
            stocksApiUseCase.searchStocks(query).collect { result ->
                _searchStocksState.value = result.fold(
                    onSuccess = { data -> UiState.Success(data)},
                    onFailure = { error -> UiState.Error(error.message ?: "Unknown error")}
                )
            }
        }
    }
}
