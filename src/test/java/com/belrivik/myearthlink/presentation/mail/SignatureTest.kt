/*
 * Saves a two-line signature through the settings screen, reopens the screen to check it was
 * stored, and checks that a new message's body starts with it. The same Settings intent is used to
 * open the screen both times.
 */
package com.belrivik.myearthlink.presentation.mail

import android.content.Intent
import android.widget.EditText
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.mail.view.ComposeActivity
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.settings.SettingsScreen
import com.belrivik.myearthlink.presentation.signature.ui.SignatureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignatureTest : AppTest() {
    /**
     * Builds and fully sets up a SignatureActivity from the intent the Settings tap returned.
     */
    private fun openSignature(intent: Intent) = Robolectric.buildActivity(SignatureActivity::class.java, intent).setup().get()

    @Test
    fun theSavedSignatureIsShownAgainAndEndsEveryNewMessage() {
        val main = ComposeScreen.start()
        val settings = SettingsScreen.open(main)
        val intent = SettingsScreen.tap(settings, "Signature")!!
        var signature = openSignature(intent)
        signature.findViewById<EditText>(R.id.editSignature).setText("Paula Plain\nSent from my phone")
        // clickMenuItem returns true only when the save item was handled.
        assertTrue(shadowOf(signature).clickMenuItem(R.id.menu_item_save))
        // Saving finishes the screen.
        assertTrue(signature.isFinishing)

        // Stored: the screen shows it when opened again.
        signature = openSignature(intent)
        assertEquals("Paula Plain\nSent from my phone", signature.findViewById<EditText>(R.id.editSignature).text.toString())

        // A new message starts with it, its line break as HTML.
        Tabs.open(main, "Mail")
        MailScreen.menu(main, R.id.action_compose)
        val compose = MailScreen.nextForResult(main, ComposeActivity::class.java)
        // The body is two line breaks and then the signature, with its newline turned into <br/>.
        assertTrue(StandIns.waitFor { ComposeScreen.body(compose).html == "<br><br>Paula Plain<br/>Sent from my phone" })
    }
}
