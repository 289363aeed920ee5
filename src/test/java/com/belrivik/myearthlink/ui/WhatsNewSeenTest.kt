package com.belrivik.myearthlink.ui

import android.net.ConnectivityManager
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.settings.AppDialogs
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import com.belrivik.myearthlink.presentation.settings.ui.SettingsMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** With nothing new to show, the dialogs that waited for What's New to be decided come up. */
@RunWith(RobolectricTestRunner::class)
class WhatsNewSeenTest : AppTest() {
    @Test
    fun aDialogAskedForBeforeTheMainScreenShowsWhenThereIsNothingNew() {
        ReturningUser.startDialogsSeen()
        val network = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))

        // Settings comes back first, as the system restores it, while offline: its notice waits.
        network.setDefaultNetworkActive(false)
        Robolectric.buildActivity(SettingsMainActivity::class.java).setup()
        assertNull(AppDialogs.message())

        network.setDefaultNetworkActive(true)
        Tabs.startMain()
        assertEquals("Please connect to a network to use all settings.", AppDialogs.message())
    }
}
