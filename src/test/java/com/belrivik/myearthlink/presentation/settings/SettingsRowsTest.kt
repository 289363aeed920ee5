/*
 * Without a sign-in, Settings shows only the News, Security and Support sections, and each row
 * marked as needing sign-in starts nothing when tapped.
 */
package com.belrivik.myearthlink.presentation.settings

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.presentation.main.Tabs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signed out, Settings keeps News, Security and Support; the security rows say sign-in is needed. */
@RunWith(RobolectricTestRunner::class)
class SettingsRowsTest : AppTest() {
    @Test
    fun signedOutShowsOnlyNewsSecurityAndSupportWithSignInRequiredRows() {
        val settings = SettingsScreen.open(Tabs.startMain())
        val needSignIn = listOf(
            "Multi-Factor Authentication (sign in required)",
            "Security Questions (sign in required)",
            "Sign In with Biometrics (sign in required)",
        )
        assertEquals(
            listOf("News", "Topics", "Security") + needSignIn + listOf("Support", "About", "Contact Us"),
            SettingsScreen.labels(settings)
        )
        // The label is passed as the assertion message, so a failure names the row that started a
        // screen.
        for (label in needSignIn) assertNull(label, SettingsScreen.tap(settings, label))
    }
}
