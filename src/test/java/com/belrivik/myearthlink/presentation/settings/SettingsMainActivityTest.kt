package com.belrivik.myearthlink.presentation.settings

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.main.Tabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.URL
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class SettingsMainActivityTest : AppTest() {
    /** The stand-in's answer to a request made with this session token. */
    private fun statusWith(token: String?): Int {
        val conn = URL("https://localhost:8443/ma/mailboxes/100001").openConnection() as HttpsURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        return conn.responseCode
    }

    @Test
    fun eachRowOpensItsScreenAndSignOutAsksFirst() {
        ReturningUser.startDialogsSeen()
        val main = Tabs.startMain()
        SignIn.asPlainUser(main)
        val settings = SettingsScreen.open(main)

        val items = SettingsScreen.labels(settings) - setOf("Profile", "Mail", "Contacts", "News", "Security", "Support")
        val opened = items.associateWith { label ->
            SettingsScreen.tap(settings, label)?.let { it.component?.shortClassName ?: "${it.action} ${it.dataString}" }
        }
        val p = ".presentation."
        assertEquals(mapOf(
            "Email Profiles" to "${p}profile.ui.EmailProfileListActivity",
            "Sign Out" to null,
            "Message Display" to "${p}messageDisplay.ui.MessageDisplayActivity",
            "Unread Mail Notification" to "${p}unreadMailNotification.ui.MailNotificationSettingsActivity",
            "Background Mail Refresh" to "${p}backgroundMailRefresh.ui.BackgroundRefreshActivity",
            "Signature" to "${p}signature.ui.SignatureActivity",
            "Blocked Sender List" to "${p}blockSenderList.ui.BlockSenderListActivity",
            "Sync EarthLink Contacts" to "${p}syncEarthLinkContacts.ui.SyncElnkContactsActivity",
            "Topics" to "${p}selectNewsTopic.ui.NewsTopicsActivity",
            "Multi-Factor Authentication" to "${p}multiFactorAuth.ui.MutiFactorAuthenticationActivity",
            "Security Questions" to "${p}multiFactorAuth.ui.AddQuestionAnswerActivity",
            "Sign In with Biometrics" to "${p}biometricLogin.ui.BiometricLoginActivity",
            "About" to "${p}about.ui.AboutActivity",
            "Contact Us" to "android.intent.action.VIEW https://www.earthlink.net/about-us/contact/",
        ), opened)

        // Sign Out asks first; Yes ends the session on the server and closes Settings.
        assertEquals("Are you sure you want to sign out?", AppDialogs.message())
        val token = AILoginManager.getConsumerAuthToken()
        assertEquals(200, statusWith(token))
        AppDialogs.press(R.id.positive_button)
        assertTrue(StandIns.waitFor { settings.isFinishing })
        assertFalse(AILoginManager.isLoggedIn)
        assertEquals(401, statusWith(token))
    }
}
