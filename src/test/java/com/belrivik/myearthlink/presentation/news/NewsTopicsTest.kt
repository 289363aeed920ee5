/*
 * Turns news topics off from Settings and checks that the News tab follows. The test opens
 * Settings from the main menu, finds the Topics row by its label, and builds each next activity
 * from the intent the previous one started. Switching off every topic but Sports and Technology
 * must leave exactly those in PrefsManager and filter the headlines to their feeds. Switching off
 * the last topic is refused with a dialog, which leaves Sports on and the single-topic ribbon
 * shown.
 */
package com.belrivik.myearthlink.presentation.news

import android.view.View
import android.widget.ListView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.news.NewsStandIn.feedTitles
import com.belrivik.myearthlink.presentation.news.headlines.NewsFragment
import com.belrivik.myearthlink.presentation.news.headlines.NewsRecyclerAdapter
import com.belrivik.myearthlink.presentation.selectNewsTopic.ui.NewsTopicsActivity
import com.belrivik.myearthlink.presentation.settings.ui.SettingsMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsTopicsTest : AppTest() {
    @Test
    fun chosenTopicsDriveTheHeadlinesAndOneAlwaysStaysOn() {
        val main = Tabs.startMain()
        Tabs.open(main, "News")
        val news = Tabs.fragment<NewsFragment>(main).requireView()
        val adapter = news.findViewById<RecyclerView>(R.id.headlines_recycler).adapter as NewsRecyclerAdapter
        // Waits for the first headlines so that later list changes come from the topic choice.
        assertTrue(StandIns.waitFor { adapter.itemCount > 0 })

        // Settings, from the tab's menu, then its Topics row.
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_item_my_account))
        // Settings is built from the intent the menu tap recorded.
        val settings = Robolectric.buildActivity(SettingsMainActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val rows = settings.findViewById<ListView>(R.id.listView)
        // Rows are found by getting each view from the adapter and reading its label; a row
        // without that label view counts as empty.
        val topicsRow = (0 until rows.adapter.count).first {
            (rows.adapter.getView(it, null, rows).findViewById<TextView>(R.id.ma_settings_item_textview)?.text ?: "") == "Topics"
        }
        // performItemClick needs a row view, a position and an id; the index serves as both
        // position and id.
        rows.performItemClick(rows.adapter.getView(topicsRow, null, rows), topicsRow, topicsRow.toLong())
        val topics = Robolectric.buildActivity(NewsTopicsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        val list = topics.findViewById<ListView>(R.id.topicsList)
        // Finds a topic's switch by getting each row view from the adapter and matching its label.
        fun switchOf(title: String): Switch = (0 until list.adapter.count)
            .map { list.adapter.getView(it, null, list) }
            .first { it.findViewById<TextView>(R.id.topic_item_label).text == title }
            .findViewById(R.id.topic_item_switch)

        // Sports and Technology only: the headlines of those two feeds.
        for (title in PrefsManager.getNewsTopicsMetaMap().keys - setOf("Sports", "Technology")) switchOf(title).performClick()
        // Lets the switch changes settle before the saved topics are read.
        Tabs.settle()
        assertEquals(setOf("Sports", "Technology"), PrefsManager.getNewsTopics())
        // The carousel now holds All, Technology and Sports; the headlines are those of its topic.
        val feedOf = mapOf("Sports" to listOf("sports-news"), "Technology" to listOf("technology-news"),
            NewsFragment.MY_NEWS_TOPIC to listOf("sports-news", "technology-news"))
        // The saved filter may be All (MY_NEWS_TOPIC) or either topic, so the expected titles are
        // looked up from whichever filter is saved.
        assertTrue(StandIns.waitFor {
            adapter.currentList.map { it.title } == feedTitles(*feedOf.getValue(PrefsManager.getNewsSelectedFilter()!!).toTypedArray())
        })

        // The last topic can't be switched off.
        switchOf("Technology").performClick()
        val last = switchOf("Sports")
        last.performClick()
        Tabs.settle()
        // The refused switch stays checked, and the prefs keep Sports alone.
        assertTrue(last.isChecked)
        assertEquals(setOf("Sports"), PrefsManager.getNewsTopics())
        // dialogSays also looks in UIUtils' queue, since the message may wait behind other
        // dialogs.
        assertTrue(Tabs.dialogSays("Please select at least one topic."))
        // With one topic left, the News view shows its single-topic ribbon.
        assertEquals(View.VISIBLE, news.findViewById<TextView>(R.id.single_topic_ribbon).visibility)
        // The headlines now come from the sports feed only.
        assertTrue(StandIns.waitFor { adapter.currentList.map { it.title } == feedTitles("sports-news") })
    }
}
