package com.belrivik.myearthlink.data.model

/**
 * A news headline; natural ordering puts the newest [pubMillis] first.
 */
data class NewsHeadline(
    val guid: String,
    val title: String,
    val category: String,
    val categoryKey: String,
    val imageUrl: String,
    val hasImage: Boolean,
    val pubMillis: Long
) : Comparable<NewsHeadline> {
    /**
     * Reversed comparison puts newest first: 2000 sorts before 1000. Equal pubMillis compare as 0
     * even when other fields differ.
     */
    override fun compareTo(other: NewsHeadline): Int = other.pubMillis.compareTo(pubMillis)
}
