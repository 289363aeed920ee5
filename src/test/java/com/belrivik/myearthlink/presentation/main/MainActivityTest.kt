/*
 * Launches the main activity through the package's launcher intent, as the home screen would, and
 * checks the tab pager: five pages with fixed titles, opening on Mail.
 */
package com.belrivik.myearthlink.presentation.main

import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {
    @Test
    fun startsFromTheLauncherOnTheMainScreenWithFiveTabs() {
        val app = RuntimeEnvironment.getApplication()
        // The manifest must declare a launcher entry; the !! fails the test if none resolves.
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        // Runs posted main-thread work so the pager's adapter and current item are set before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle()

        val pager = activity.findViewById<ViewPager2>(R.id.view_pager)
        assertEquals(5, pager.adapter!!.itemCount)
        val titles = (0 until 5).map { (pager.adapter as MyFragmentPagerAdapter).getPageTitle(it) }
        assertEquals(listOf("Stocks", "Contacts", "Mail", "News", "Weather"), titles)
        // The pager must start on Mail, index 2 in the titles list.
        assertEquals("Mail", titles[pager.currentItem])
    }
}
