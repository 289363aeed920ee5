/*
 * Builds news headlines and article details by fetching JSON through NewsApi and parsing it with
 * org.json. getHeadlines resolves each requested feed key through TOPIC_URL_MAP to a display name
 * and URL, fetches and parses every item, then sorts the collected headlines newest first and
 * drops repeated titles before emitting one Result. getArticleDetail fetches a single article by
 * guid and emits its html, author and provider. Both flows run upstream work on Dispatchers.IO and
 * turn uncaught exceptions into Result.failure.
 */
package com.belrivik.myearthlink.data.repository

import android.util.Log
import com.belrivik.myearthlink.data.model.ArticleDetail
import com.belrivik.myearthlink.data.model.NewsHeadline
import com.belrivik.myearthlink.data.network.api.NewsApi
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONObject

class NewsRepositoryImpl(
    private val api: NewsApi
) : NewsRepository {

    companion object {
        private const val TAG = "NewsRepositoryImpl"
        /**
         * Keys are lowercase codes mapped to a pair of display name and feed URL; callers' keys
         * are lowercased before lookup, so "NAT" finds "nat".
         */
        private val TOPIC_URL_MAP = mapOf(
            "nat" to ("U.S." to "https://files.newsfeed.example/api/reuters/us-news.json"),
            "spo" to ("Sports" to "https://files.newsfeed.example/api/reuters/sports-news.json"),
            "top" to ("Top" to "https://files.newsfeed.example/api/reuters/top-news.json"),
            "ent" to ("Entertainment" to "https://files.newsfeed.example/api/reuters/entertainment-news.json"),
            "tec" to ("Technology" to "https://files.newsfeed.example/api/reuters/technology-news.json"),
            "hea" to ("Health & Lifestyle" to "https://files.newsfeed.example/api/reuters/lifestyle-news.json"),
            "str" to ("Strange" to "https://files.newsfeed.example/api/reuters/entertainment-news.json"),
            "pol" to ("Political" to "https://files.newsfeed.example/api/reuters/politics-news.json"),
            "bus" to ("Business" to "https://files.newsfeed.example/api/reuters/bussiness-news.json"),
            "int" to ("International" to "https://files.newsfeed.example/api/reuters/world-news.json")
        )
    }

    override suspend fun getHeadlines(feeds: List<String>): Flow<Result<List<NewsHeadline>>> = flow {
        val headlines = mutableListOf<NewsHeadline>()
        // RFC 1123 style timestamps
        val dateFormat = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)

        feeds.forEach { feed ->
            val mapping = TOPIC_URL_MAP[feed.lowercase()] ?: return@forEach
            val (displayName, url) = mapping

            // Errors for one feed are logged and the loop moves on, so a single failing feed does
            // not empty the whole result.
            try {
                val response = api.fetchHeadlines(url)
                if (response.isSuccessful) {
                    val responseBody = response.body()?.string()
                    if (responseBody != null) {
                        val root = JSONObject(responseBody)
                        // The top-level object maps a key to each item; the headline's guid is
                        // taken from the item's own "id" field, not from this key.
                        val keys = root.keys()
                        while (keys.hasNext()) {
                            val guid = keys.next()
                            try {
                                val item = root.getJSONObject(guid)
                                // Parse the publish date
                                val dateVal = try {
                                    // A null parse result or a parse exception both fall back to
                                    // one hour before now (3,600,000 ms), so such items still
                                    // sort, just as if recently published.
                                    dateFormat.parse(item.getString("createdAt"))?.time
                                        ?: (System.currentTimeMillis() - 3600000)
                                } catch (e: Exception) {
                                    System.currentTimeMillis() - 3600000 // fallback to 1 hr ago
                                }

                                val thumbnailPath = item.optString("thumbnail", "")
                                // The thumbnail is a relative path appended to the API base, e.g.
                                // "img/a.jpg" becomes ".../api/img/a.jpg"; an empty path leaves
                                // imageUrl empty and hasImage false.
                                val thumbnailUrl = if (thumbnailPath.isNotEmpty()) {
                                    "https://files.newsfeed.example/api/$thumbnailPath"
                                } else {
                                    ""
                                }

                                headlines.add(
                                    NewsHeadline(
                                        guid = item.getString("id"),
                                        title = item.getString("title"),
                                        category = displayName,
                                        categoryKey = feed,
                                        imageUrl = thumbnailUrl,
                                        hasImage = thumbnailPath.isNotEmpty(),
                                        pubMillis = dateVal
                                    )
                                )
                            } catch (e: Exception) {
                                // An item missing "id" or "title" or not an object is dropped here
                                // while the remaining items are still read.
                                Log.e(TAG, "Item parse error: ", e)
                            }
                        }
                    }
                } else {
                    Log.e(TAG, "Failed to fetch headlines for $feed: ${response.code()}")
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the generic catch below cannot swallow it and keep
                // the flow running after its collector is cancelled.
                throw e
            } catch (e: Exception) {
                Log.e(TAG, "Exception fetching headlines for $feed", e)
            }
        }

        // Sorting first matters because distinctBy keeps the first occurrence: two items titled
        // "X" at 10:00 and 09:00 leave only the 10:00 one.
        val sorted = headlines
            .sortedByDescending { it.pubMillis }
            .distinctBy { it.title }

        // Emits success even when every feed failed or was skipped, in which case the list is
        // empty.
        emit(Result.success(sorted))
    }.catch { e ->
        Log.e(TAG, "Exception in getHeadlines flow", e)
        emit(Result.failure(e))
    }.flowOn(Dispatchers.IO)

    override suspend fun getArticleDetail(guid: String): Flow<Result<ArticleDetail>> = flow {
        val url = "https://files.newsfeed.example/api/reuters/single/$guid.json"
        val response = api.fetchArticleDetail(url)
        if (response.isSuccessful) {
            val responseBody = response.body()?.string()
            if (responseBody != null) {
                // A missing "html" field throws and ends up as a failure through catch, while
                // author and provider default to empty strings.
                val root = JSONObject(responseBody)
                emit(Result.success(ArticleDetail(
                    body = root.getString("html"),
                    author = root.optString("author", ""),
                    publisher = root.optString("provider", "")
                )))
            } else {
                emit(Result.failure(Exception("Empty response body")))
            }
        } else {
            emit(Result.failure(Exception("Failed to fetch article: ${response.code()}")))
        }
    }.catch { e ->
        Log.e(TAG, "Exception in getArticleDetail flow", e)
        // Only exceptions from upstream land here, including network errors from
        // fetchArticleDetail and JSON errors.
        emit(Result.failure(e))
    }.flowOn(Dispatchers.IO)
}
