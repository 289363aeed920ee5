package com.belrivik.myearthlink.ui

import android.webkit.WebView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import com.belrivik.myearthlink.presentation.main.Tabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WhatsNewDialogTest : AppTest() {
    private val disclaimer by lazy {
        org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.contact_sync_disclaimer)
    }

    @Test
    fun showsOnceAfterAnUpdateAndThenTheDialogsThatWaited() {
        PrefsManager.setWhatsNewBuildNumber(414)   // the build before this one showed its own
        val first = Tabs.startMain()

        // What's New is up, with the page of this build; the contact-sync question waits behind it.
        val whatsNew = first.supportFragmentManager.findFragmentByTag("WhatsNewDialogFragment") as WhatsNewDialogFragment
        val page = shadowOf(whatsNew.dialog!!.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL
        assertTrue(page.data.contains("<h2>What's New in MyEarthLink</h2>"))
        assertNull(first.supportFragmentManager.findFragmentByTag("syncElnk"))

        AppDialogs.press(R.id.positive_button)
        assertEquals(disclaimer, AppDialogs.message())
        assertEquals(415, PrefsManager.getWhatsNewBuildNumber())

        // Started again, the app doesn't show it a second time.
        val second = Tabs.startMain()
        assertNull(second.supportFragmentManager.findFragmentByTag("WhatsNewDialogFragment"))
    }
}
