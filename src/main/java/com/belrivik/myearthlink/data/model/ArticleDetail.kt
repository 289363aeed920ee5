/*
 * Holds an article's body text with its author and publisher.
 */
package com.belrivik.myearthlink.data.model

data class ArticleDetail(
    val body: String,
    val author: String,
    val publisher: String
)
