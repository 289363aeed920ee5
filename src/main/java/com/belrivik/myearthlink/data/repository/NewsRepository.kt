/*
 * Declares news retrieval, where each call returns a Flow of Result values rather than a single
 * value.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.data.model.ArticleDetail
import com.belrivik.myearthlink.data.model.NewsHeadline

import kotlinx.coroutines.flow.Flow

interface NewsRepository {

    /**
     * Takes a list of feed strings and yields Result-wrapped lists of NewsHeadline.
     */
    suspend fun getHeadlines(feeds: List<String>): Flow<Result<List<NewsHeadline>>>
    suspend fun getArticleDetail(guid: String): Flow<Result<ArticleDetail>>

}
