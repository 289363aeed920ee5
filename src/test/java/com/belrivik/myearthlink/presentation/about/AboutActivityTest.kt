package com.belrivik.myearthlink.presentation.about

import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.about.ui.AboutActivity
import com.belrivik.myearthlink.presentation.about.ui.AboutWebViewActivity
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.settings.SettingsScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest : AppTest() {
    @Test
    fun showsVersionBuildCopyrightAndEachRowsPage() {
        val settings = SettingsScreen.open(Tabs.startMain())
        val about = Robolectric.buildActivity(AboutActivity::class.java, SettingsScreen.tap(settings, "About")).setup().get()

        fun text(id: Int) = about.findViewById<TextView>(id).text.toString()
        assertEquals("Version: 4.01", text(R.id.version))
        assertEquals("Build: 415", text(R.id.build_id))
        assertEquals("Copyright © ${Calendar.getInstance().get(Calendar.YEAR)}. All rights reserved.", text(R.id.copyright))

        // Each row opens its page: title and what the web view loads.
        val list = about.findViewById<ListView>(R.id.listView)
        // Maps each row's label to a pair of the page title and the loaded URL or data; getView
        // with a null convertView builds a fresh row view for every index.
        val pages = (0 until list.adapter.count).associate { i ->
            val row = list.adapter.getView(i, null, list)
            list.performItemClick(row, i, i.toLong())
            // nextStartedActivity takes the intent the click just started, so each pass builds the
            // page for its own row.
            val page = Robolectric.buildActivity(AboutWebViewActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
            val web = shadowOf(page.findViewById<WebView>(R.id.webView))
            row.findViewById<TextView>(R.id.ma_settings_item_textview).text.toString() to
                (page.findViewById<TextView>(R.id.title).text.toString() to (web.lastLoadedUrl ?: web.lastLoadDataWithBaseURL?.data))
        }
        val site = "http://www.provider.example/about/policies/"
        assertEquals(
            mapOf(
                "End User License Agreement" to ("License Agreement" to "${site}eula/"),
                "Privacy Policy" to ("Privacy Policy" to "${site}privacy/"),
                "Interactive Advertising" to ("Interactive Advertising" to "${site}interactive-advertising/"),
                "Acknowledgements" to ("Acknowledgements" to "${site}acknowledgements/"),
            ),
            pages - "What's New"
        )
        // What's New has no loaded URL, so the elvis above falls back to the data given to
        // loadDataWithBaseURL, and that HTML is what is searched.
        val whatsNew = pages.getValue("What's New")
        assertEquals("What's New", whatsNew.first)
        assertTrue(whatsNew.second!!.contains("<h2>What's New in MyEarthLink</h2>"))
    }
}
