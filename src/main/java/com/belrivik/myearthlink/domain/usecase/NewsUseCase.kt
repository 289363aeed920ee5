/*
 * Delegates loading headlines for a list of feeds, and looking up a single article by guid, to
 * NewsRepository.
 */
package com.belrivik.myearthlink.domain.usecase

import com.belrivik.myearthlink.data.repository.NewsRepository

class NewsUseCase(private val repo: NewsRepository) {
    suspend fun getHeadlines(feeds: List<String>) = repo.getHeadlines(feeds)
    suspend fun getArticleDetail(guid: String) = repo.getArticleDetail(guid)
}
