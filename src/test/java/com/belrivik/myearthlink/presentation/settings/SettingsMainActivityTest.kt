/*
 * Signs a plain user in, opens Settings, taps every row that is not a section header and records
 * what each tap started. Each result is the short class name of the target activity, the action
 * and data of an implicit intent, or null when nothing was started.
 */
package com.belrivik.myearthlink.presentation.settings

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.presentation.main.Tabs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsMainActivityTest : AppTest() {
    @Test
    fun eachRowOpensItsScreen() {
        ReturningUser.startDialogsSeen()
        val main = Tabs.startMain()
        SignIn.asPlainUser(main)
        val settings = SettingsScreen.open(main)

        // Removing the header labels leaves only the tappable rows; the expected map's order does
        // not matter, because map equality ignores order.
        val items = SettingsScreen.labels(settings) - setOf("Profile", "Mail", "Contacts", "News", "Security", "Support")
        val opened = items.associateWith { label ->
            SettingsScreen.tap(settings, label)?.let { it.component?.shortClassName ?: "${it.action} ${it.dataString}" }
        }
        // shortClassName drops the app's package, so each expected name starts with
        // ".presentation.".
        val p = ".presentation."
        // Sign Out maps to null because tapping it starts no activity.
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
    }
}
