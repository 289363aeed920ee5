/*
 * Unit-tests NewsRepositoryImpl's merging rules with an in-memory NewsApi that serves two
 * hand-built feeds. Each item's createdAt is written in RFC 1123 form relative to one captured
 * now, so ordering and dates can be checked exactly.
 */
package com.belrivik.myearthlink.presentation.news

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.data.network.api.NewsApi
import com.belrivik.myearthlink.data.repository.NewsRepositoryImpl
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** Headlines from several feeds in the feed's shape (guid -> item, as the stand-in gives them). */
@RunWith(RobolectricTestRunner::class)
class HeadlinesRulesTest : AppTest() {
    /**
     * Captured once, so every createdAt and the date check below share the same base.
     */
    private val now = System.currentTimeMillis()
    /**
     * Formats the time that many minutes before now in GMT; for example, 30 gives now minus
     * 1,800,000 ms.
     */
    private fun ago(minutes: Int) = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US)
        .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date(now - minutes * 60_000L))
    /**
     * Builds one JSON member keyed by its guid; thumb adds a relative thumbnail path.
     */
    private fun item(guid: String, title: String, minutes: Int, thumb: Boolean = false) =
        "\"$guid\":{\"id\":\"$guid\",\"title\":\"$title\",\"createdAt\":\"${ago(minutes)}\"" +
            (if (thumb) ",\"thumbnail\":\"reuters/images/$guid.png\"" else "") + "}"

    /**
     * "Bridge reopens" is in both feeds, 30 minutes old in top and 10 in sports; the bad item has
     * neither title nor date.
     */
    private val feeds = mapOf(
        "top-news" to "{" + listOf(item("t1", "Bridge reopens", 30, thumb = true), item("t2", "Storm ahead", 90)).joinToString(",") + "}",
        "sports-news" to "{" + listOf(item("s1", "Bridge reopens", 10), item("s2", "Late goal", 50),
            "\"bad\":{\"id\":\"bad\"}").joinToString(",") + "}")

    private val repository = NewsRepositoryImpl(object : NewsApi {
        override suspend fun fetchHeadlines(url: String): Response<ResponseBody> =
            Response.success(ResponseBody.create(null, feeds.getValue(url.substringAfterLast('/').removeSuffix(".json"))))
        override suspend fun fetchArticleDetail(url: String): Response<ResponseBody> = throw UnsupportedOperationException()
    })

    @Test
    fun feedsAreMergedNewestFirstKeepingTheNewestCopyOfATitle() = runBlocking {
        // Asks for top, spo and an unknown key, yet the result holds only the two known feeds.
        val headlines = repository.getHeadlines(listOf("top", "spo", "unknown")).first().getOrThrow()
        // Ordered by age: s1 (10 min), s2 (50), t2 (90). t1, the older copy of "Bridge reopens",
        // is dropped, and the bad item is absent.
        assertEquals(listOf("s1", "s2", "t2"), headlines.map { it.guid })
        assertEquals(listOf("Bridge reopens", "Late goal", "Storm ahead"), headlines.map { it.title })
        // category is a display name, and categoryKey is the key that was asked for.
        assertEquals(listOf("Sports", "Sports", "Top"), headlines.map { it.category })
        assertEquals(listOf("spo", "spo", "top"), headlines.map { it.categoryKey })
    }

    @Test
    fun anItemKeepsItsThumbnailAndDate() = runBlocking {
        val top = repository.getHeadlines(listOf("top")).first().getOrThrow()
        assertEquals(listOf("t1", "t2"), top.map { it.guid })
        // The relative thumbnail path is prefixed with the files host.
        assertEquals("https://files.newsfeed.example/api/reuters/images/t1.png", top[0].imageUrl)
        assertEquals(listOf(true, false), top.map { it.hasImage })
        // Compared in whole seconds, since the date format keeps no milliseconds.
        assertEquals((now - 30 * 60_000L) / 1000, top[0].pubMillis / 1000)
    }
}
