/*
 * Follows one headline from the News tab into its article screen. The test finds the item with
 * guid n-top-001, scrolls it into view so a view holder exists, taps it, and builds
 * ArticleActivity from the intent the tap started, because Robolectric only records started
 * activities. It then checks the fetched body and byline, that each font menu item changes the
 * body size by one scaled point, that the share intent carries the article's portal link, and that
 * Up leads to MainActivity.
 */
package com.belrivik.myearthlink.presentation.news

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.app.NavUtils
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.RecyclerView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.news.article.ArticleActivity
import com.belrivik.myearthlink.presentation.news.headlines.NewsFragment
import com.belrivik.myearthlink.presentation.news.headlines.NewsRecyclerAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticleTest : AppTest() {
    @Test
    fun aHeadlineOpensItsArticleWithFontSizeShareAndUp() {
        val main = Tabs.startMain()
        Tabs.open(main, "News")
        // The headlines list lives inside NewsFragment's view, found through the main activity's
        // fragment manager.
        val list = Tabs.fragment<NewsFragment>(main).requireView().findViewById<RecyclerView>(R.id.headlines_recycler)
        val adapter = list.adapter as NewsRecyclerAdapter
        assertTrue(StandIns.waitFor { adapter.itemCount > 0 })
        // Lets layout run so view holders are bound once the list has filled.
        Tabs.settle()
        val headline = adapter.currentList.first { it.guid == "n-top-001" }
        // findViewHolderForAdapterPosition returns null for rows not laid out, hence the scroll
        // and settle before the tap.
        list.scrollToPosition(adapter.currentList.indexOf(headline))
        Tabs.settle()
        list.findViewHolderForAdapterPosition(adapter.currentList.indexOf(headline))!!.itemView.performClick()

        // The tap only records the intent; the next line builds the activity from it.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ArticleActivity::class.java.name, intent.component!!.className)
        val article = Robolectric.buildActivity(ArticleActivity::class.java, intent).setup().get()
        val body = article.findViewById<TextView>(R.id.article_text_body)
        // The body loads asynchronously, so its text is polled before the content checks.
        assertTrue(StandIns.waitFor { body.text.isNotEmpty() })
        assertTrue(body.text.toString().contains("protected bike lanes on four downtown streets"))
        assertEquals("Dana Reyes", article.findViewById<TextView>(R.id.article_author).text.toString())
        assertEquals("Reuters", article.findViewById<TextView>(R.id.article_publisher).text.toString())
        assertEquals(headline.title, article.findViewById<TextView>(R.id.article_title).text.toString())

        // Larger, then smaller twice: one point under the start.
        val start = body.textSize
        // Text sizes are in pixels, so one point is scaledDensity pixels: with a density of 2.0
        // and a start of 32 px, grow gives 34 and two shrinks give 30.
        val density = article.resources.displayMetrics.scaledDensity
        assertTrue(shadowOf(article).clickMenuItem(R.id.action_grow_font))
        assertEquals(start + density, body.textSize, 0.01f)
        shadowOf(article).clickMenuItem(R.id.action_shrink_font)
        shadowOf(article).clickMenuItem(R.id.action_shrink_font)
        assertEquals(start - density, body.textSize, 0.01f)

        // Share sends the title and the portal link of the article.
        Tabs.settle()
        val bar = article.findViewById<androidx.appcompat.widget.Toolbar>(androidx.appcompat.R.id.action_bar)
        val share = bar.menu.findItem(R.id.menu_item_article_share)
        // Share is backed by an action provider, so the item's provider type is checked rather
        // than a click.
        assertTrue(MenuItemCompat.getActionProvider(share) is ShareActionProvider)
        // Reads the activity's private shareIntent field by reflection to check the text it would
        // send.
        val text = (ArticleActivity::class.java.getDeclaredField("shareIntent").apply { isAccessible = true }
            .get(article) as Intent).getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.contains("https://portal.example/article/top?guid=n-top-001"))

        // Up goes to the main screen, the article's declared parent.
        assertTrue(shadowOf(article).clickMenuItem(android.R.id.home))
        // The parent comes from the activity's manifest declaration, read through NavUtils.
        assertEquals(MainActivity::class.java.name, NavUtils.getParentActivityIntent(article)!!.component!!.className)
    }
}
