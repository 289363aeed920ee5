/*
 * Drives a mail search screen. Query and search-type changes update a single UI state flow and
 * schedule a debounced search, which asks the repository for results and merges streamed chunks
 * back into that state. Only one pending search job is kept at a time, since each change cancels
 * the previous one, and chunks that arrive for an outdated query or type are discarded.
 */
package com.belrivik.myearthlink.presentation.mail.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrivik.myearthlink.data.repository.MailSearchRepository
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class MailSearchViewModel(
    private val repository: MailSearchRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(MailSearchUiState())
    val uiState: StateFlow<MailSearchUiState> = _uiState

    private var searchJob: Job? = null

    fun onSearchQueryChanged(query: String) {
        // An empty query clears the results and cancels any pending search instead of scheduling a
        // new one.
        if (query.isEmpty()) {
            _uiState.value = _uiState.value.copy(
                query = query,
                searchResults = emptyList(),
                isLoading = false
            )
            searchJob?.cancel()
            return
        }

        _uiState.value = _uiState.value.copy(query = query, isLoading = true)
        debounceSearch()
    }

    fun onSearchTypeChanged(type: Int) {
        // Changing the type always clears the results, but a new search runs only when a query is
        // present, so isLoading mirrors that.
        val hasQuery = _uiState.value.query.isNotEmpty()
        _uiState.value = _uiState.value.copy(
            searchType = type,
            searchResults = emptyList(),
            isLoading = hasQuery
        )
        if (hasQuery) {
            debounceSearch()
        }
    }

    private fun debounceSearch() {
        // Cancelling the previous job means that typing three characters within 500 ms starts only
        // one search.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            delay(500)
            performSearch()
        }
    }

    private suspend fun performSearch() {
        // Query and type are read after the delay, so they reflect the latest state, and are
        // captured for the stale check in the callback.
        val query = _uiState.value.query
        val type = _uiState.value.searchType
        if (query.isEmpty()) return

        _uiState.value = _uiState.value.copy(isLoading = true)

        repository.searchMessages(
            "",
            type,
            query,
            object : CacheManager.SearchCallback {
                override fun searchProgress(
                    chunk: List<MessageManager.MessageListItemData?>?,
                    firstChunk: Boolean
                ) {
                    // Each state update is launched on viewModelScope, whose default dispatcher is
                    // the main one.
                    viewModelScope.launch {
                        val c = _uiState.value
                        // Drop results belonging to a query or type that has since changed
                        if (c.query == query && c.searchType == type) {
                            if (chunk != null) {
                                // A first chunk replaces earlier results and later chunks append
                                // to them, so chunks of 20 and then 15 items give 35. Null entries
                                // are dropped.
                                val newList = if (firstChunk) emptyList() else c.searchResults
                                _uiState.value = c.copy(
                                    searchResults = newList + chunk.filterNotNull(),
                                    isLoading = false
                                )
                            } else {
                                // A null chunk adds nothing but still ends loading, and it clears
                                // the results when it is the first chunk.
                                _uiState.value = c.copy(
                                    searchResults = if (firstChunk) emptyList() else c.searchResults,
                                    isLoading = false
                                )
                            }
                        }
                    }
                }
            }
        )
    }
}
