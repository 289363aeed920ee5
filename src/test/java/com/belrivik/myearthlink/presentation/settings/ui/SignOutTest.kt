/*
 * Signs out twice: first through the Settings row and its confirmation, then by posting a
 * LogoutEvent. After each sign-out it checks the server, the login manager and the mail tab's
 * sign-in form. The server check sends the old token and expects 401, which shows the session was
 * closed on the server and not only forgotten locally.
 */
package com.belrivik.myearthlink.presentation.settings.ui

import android.util.Base64
import android.view.View
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.login.Steps
import com.belrivik.myearthlink.presentation.mail.view.MailFragment
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.util.events.LogoutEvent
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.net.URL
import javax.net.ssl.HttpsURLConnection

@RunWith(RobolectricTestRunner::class)
class SignOutTest : AppTest() {
    /** What the stand-in answers a request made with [token]: 401 once the session is closed. */
    private fun statusWith(token: String): Int {
        // The account address goes into the path Base64-encoded, without line breaks.
        val b64 = Base64.encodeToString("plain@example.com".toByteArray(), Base64.NO_WRAP)
        val conn = URL("https://localhost:8443/consumer-auth/setup/$b64").openConnection() as HttpsURLConnection
        conn.setRequestProperty("Authorization", "Bearer $token")
        // Reading responseCode is what sends the request.
        return conn.responseCode
    }

    private fun assertSignedOut(main: MainActivity, token: String) {
        assertEquals(401, statusWith(token))
        assertFalse(AILoginManager.isLoggedIn())
        assertNull(AILoginManager.getConsumerAuthToken())
        // The mail tab's login button is shown again as the visible sign of being signed out.
        assertTrue(SignIn.form<MailFragment>(main).findViewById<View>(R.id.loginBtn).isShown)
    }

    @Test
    fun signsOutFromSettingsAndOnALogoutEvent() {
        val launched = Steps.launch()
        SignIn.asPlainUser(launched.get())
        val token = AILoginManager.getConsumerAuthToken()!!
        assertEquals(200, statusWith(token))
        // The main screen is paused and stopped because Settings opens on top of it, as on a
        // device.
        launched.pause().stop()
        val settings = Steps.settingsRow("Sign Out")
        assertEquals(settings.getString(R.string.sign_out_confirmation), Steps.message())
        Steps.press()
        // Polls until the Settings screen finishes after the confirmation is pressed.
        assertTrue(StandIns.waitFor { settings.isFinishing })
        launched.restart().resume()
        Steps.idle()
        assertSignedOut(launched.get(), token)

        // A LogoutEvent (a session that can't be refreshed) signs out too, and the app starts over.
        SignIn.asPlainUser(launched.get())
        val second = AILoginManager.getConsumerAuthToken()!!
        EventBus.getDefault().post(LogoutEvent())
        // After the event, the main screen has started a new MainActivity; that intent is built
        // into a fresh activity so its state can be checked.
        val restarted = Robolectric.buildActivity(MainActivity::class.java, Steps.started<MainActivity>(launched.get())).setup().get()
        assertSignedOut(restarted, second)
    }
}
