package com.belrivik.myearthlink.presentation.news

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.news.NewsStandIn.feedTitles
import com.belrivik.myearthlink.presentation.news.headlines.NewsFragment
import com.belrivik.myearthlink.presentation.news.headlines.NewsRecyclerAdapter
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout
import com.yarolegovich.discretescrollview.DiscreteScrollView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NewsFragmentTest : AppTest() {
    @Test
    fun topicCarouselShowsEachTopicsHeadlinesNewestFirstOnce() {
        val activity = Tabs.startMain()
        Tabs.open(activity, "News")
        // News is page index 3 of the pager.
        assertEquals(3, activity.findViewById<ViewPager2>(R.id.view_pager).currentItem)
        val view = Tabs.fragment<NewsFragment>(activity).requireView()
        val list = view.findViewById<RecyclerView>(R.id.headlines_recycler)
        val adapter = list.adapter as NewsRecyclerAdapter
        fun titles() = adapter.currentList.map { it.title }

        // "All": every feed, the repeated items once.
        val all = feedTitles("top-news", "us-news", "world-news", "bussiness-news", "politics-news",
            "technology-news", "sports-news", "entertainment-news", "lifestyle-news")
        assertTrue(StandIns.waitFor { titles() == all })
        // Lets layout bind the first row before its views are read.
        Tabs.settle()
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(all[0], first.findViewById<TextView>(R.id.title).text.toString())
        // The newest item's age is shown as relative text.
        assertEquals("15 minutes ago", first.findViewById<TextView>(R.id.timeAgo).text.toString())

        // A tap on "Top" in the topic carousel shows that feed alone.
        val topics = view.findViewById<DiscreteScrollView>(R.id.topics_recycler)
        (0 until topics.childCount).map { topics.getChildAt(it) as TextView }
            .first { it.text == "Top" }.performClick()
        // Lets the carousel scroll come to rest before waiting for the filtered list.
        Tabs.settle()
        assertTrue(StandIns.waitFor { titles() == feedTitles("top-news") })

        // Pull to refresh fetches the list again.
        val before = adapter.currentList
        // Tabs.pullDown drags the layout and draws it so the spinner runs its refresh listener.
        Tabs.pullDown(view.findViewById<ELSwipeRefreshLayout>(R.id.headlines_swipelayout))
        // The identity check tells a refetched list from the old one, since the titles are the
        // same.
        assertTrue(StandIns.waitFor { adapter.currentList !== before && titles() == feedTitles("top-news") })
        assertNotSame(before, adapter.currentList)
    }

    @Test
    fun aFailedLoadOffersATapToRetry() {
        // The outage is set before launch so the first load fails.
        StandIns.admin("PUT", "outage/news")
        val activity = Tabs.startMain()
        Tabs.open(activity, "News")
        val view = Tabs.fragment<NewsFragment>(activity).requireView()
        val error = view.findViewById<TextView>(R.id.news_error_view)
        // Two tries, two seconds apart, then the error.
        assertTrue(StandIns.waitFor { Tabs.settle(500); error.isShown })
        assertEquals("Unable to load news.\nTap to retry.", error.text.toString())

        StandIns.admin("DELETE", "outage/news")
        // The error view itself is the retry button.
        error.performClick()
        val adapter = view.findViewById<RecyclerView>(R.id.headlines_recycler).adapter as NewsRecyclerAdapter
        assertTrue(StandIns.waitFor { adapter.currentList.isNotEmpty() && !error.isShown })

        // A pull to refresh that fails keeps the headlines shown, without the error.
        val shown = adapter.currentList
        StandIns.admin("PUT", "outage/news")
        Tabs.pullDown(view.findViewById<ELSwipeRefreshLayout>(R.id.headlines_swipelayout))
        // A bounded wait that must end false, because no error may show after the failed refresh.
        assertFalse(StandIns.waitFor(6) { Tabs.settle(500); error.isShown })
        // The failed refresh leaves the earlier content in place.
        assertEquals(shown, adapter.currentList)
        // Clears the outage so later tests get news.
        StandIns.admin("DELETE", "outage/news")
    }
}
