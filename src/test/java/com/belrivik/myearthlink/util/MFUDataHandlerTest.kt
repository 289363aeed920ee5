package com.belrivik.myearthlink.util

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.settings.ReturningUser
import com.belrivik.myearthlink.presentation.mail.managers.MailBackgroundSyncManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The account's mail settings (MFU data), fetched as the folder list loads. */
@RunWith(RobolectricTestRunner::class)
class MFUDataHandlerTest : AppTest() {
    @Test
    fun theFolderListStoresTheAccountsSpamSettings() {
        // Signed in from the launcher; the folder list, not the Inbox list, is what this needs.
        ReturningUser.startDialogsSeen()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        SignIn.asPlainUser(main)
        assertTrue(StandIns.waitFor { !MailBackgroundSyncManager.isSyncing.get() })
        main.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(main.findViewById<View>(R.id.drawerPane), false)
        // The account (stubs/data/accounts.json) keeps known spam, has the spam blocker at level 1
        // and the virus blocker and Spaminator off.
        assertTrue(StandIns.waitFor { PrefsManager.getSaveSpamEnabled() })
        assertEquals(listOf(1, true, false, false, false),
            listOf(PrefsManager.getSpamBlockerLevel(), PrefsManager.getSpamBlockerEnabled(), PrefsManager.getSpaminatorEnabled(),
                PrefsManager.getAntivirusEnabled(), PrefsManager.getSentSpamFolderEnabled()))
    }
}
