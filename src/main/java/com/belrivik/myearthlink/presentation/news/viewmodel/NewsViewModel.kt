package com.belrivik.myearthlink.presentation.news.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrivik.myearthlink.data.model.ArticleDetail
import com.belrivik.myearthlink.data.model.NewsHeadline
import com.belrivik.myearthlink.domain.usecase.NewsUseCase
import com.belrivik.myearthlink.presentation.state.UiState
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

/**
 * ViewModel for managing news data and UI state.
 * 
 * Handles loading headlines from multiple feeds and individual article details.
 * Exposes UI state as StateFlow.
 */
class NewsViewModel(
    private val newsUseCase: NewsUseCase
) : ViewModel() {
    
    // Headlines state
    private val _headlinesState = MutableStateFlow<UiState<List<NewsHeadline>>>(UiState.Initial)
    val headlinesState: StateFlow<UiState<List<NewsHeadline>>> = _headlinesState
    
    // Article detail state
    private val _articleState = MutableStateFlow<UiState<ArticleDetail>>(UiState.Initial)
    val articleState: StateFlow<UiState<ArticleDetail>> = _articleState

    /**
     * Held so a new loadHeadlines call cancels the previous one, and a stale load never overwrites
     * newer state.
     */
    private var headlinesJob: Job? = null
    
    /**
     * Loads news headlines from the provided feeds.
     * Retries when no articles were loaded.
     * 
     * @param feeds List of feeds to fetch from
     */
    fun loadHeadlines(feeds: List<String>) {
        // Validate feeds parameter
        if (feeds.isEmpty()) {
            _headlinesState.value = UiState.Error("No feeds available")
            return
        }
        
        // Cancel any in-flight request
        headlinesJob?.cancel()

        headlinesJob = viewModelScope.launch {
            _headlinesState.value = UiState.Loading

            // Retry logic
            val maxRetries = 3
            val retryDelay = 2000L // 2 seconds
            var lastResult: Result<List<NewsHeadline>>? = null

            // 1 until 3 gives attempts 1 and 2, so there are at most two fetches.
            for (attempt in 1 until maxRetries) {
                try {
                    // Only the last emission of the flow is kept, and each attempt overwrites the
                    // result of the one before.
                    newsUseCase.getHeadlines(feeds).collect { lastResult = it }
                } catch (e: CancellationException) {
                    // Rethrown so a cancelled job stops here instead of being recorded as a
                    // failure and retried.
                    throw e // Re-throw cancellation to properly cancel the coroutine
                } catch (e: Exception) {
                    lastResult = Result.failure(e)
                }

                // Check if we got articles
                if (lastResult?.getOrNull()?.isNotEmpty() == true) {
                    break // Success, we have articles
                }

                // Retry if not successful and not last attempt
                if (attempt < maxRetries - 1) {
                    // With maxRetries 3 this delays only after attempt 1, so there is one 2-second
                    // pause and none after the final attempt.
                    delay(retryDelay)
                }
            }

            // After all retries, update state based on result
            _headlinesState.value = when (val result = lastResult) {
                // Null only if no attempt ran or assigned a result.
                null -> UiState.Error("Unknown error")
                else -> {
                    result.fold(
                        onSuccess = { articles ->
                            if (articles.isEmpty()) {
                                UiState.Error("No articles found for this topic")
                            } else {
                                UiState.Success(articles)
                            }
                        },
                        onFailure = { error ->
                            UiState.Error(error.message ?: "Unknown error")
                        }
                    )
                }
            }
        }
    }
    
    /**
     * Loads article detail for the provided guid.
     * 
     * @param guid Identifier of the article to fetch details for
     */
    fun loadArticleDetail(guid: String) {
        // This job is not tracked, so overlapping calls all write articleState and whichever emits
        // last wins.
        viewModelScope.launch {
            newsUseCase.getArticleDetail(guid)
                .onStart { _articleState.value = UiState.Loading }
                .catch { exception ->
                    _articleState.value = UiState.Error(exception.message ?: "Unknown error")
                }
                .collect { result ->
                    _articleState.value = result.fold(
                        onSuccess = { UiState.Success(it) },
                        onFailure = { UiState.Error(it.message ?: "Unknown error") }
                    )
                }
        }
    }
}
