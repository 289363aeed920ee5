package com.belrivik.myearthlink.presentation.multiFactorAuth.ui

import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.login.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MutiFactorAuthenticationActivityTest : AppTest() {
    @Test
    fun showsTheMethodsAndSwitchesFromTheAppToSms() {
        Steps.signInWithApp(Steps.startMain())
        val settings = Steps.settingsRow("Multi-Factor Authentication")
        val screen = Steps.next<MutiFactorAuthenticationActivity>(settings)
        val app = screen.findViewById<CompoundButton>(R.id.sAuthenticate)
        val sms = screen.findViewById<CompoundButton>(R.id.sMobilePass)
        // The switch state is set only after the status is fetched, so it is polled.
        assertTrue(StandIns.waitFor { app.isChecked })
        assertTrue(screen.findViewById<TextView>(R.id.tvOtpVerifyStatus).text.startsWith(screen.getText(R.string.verified_at)))

        sms.performClick()
        // Polls the server's status, since the change is saved asynchronously.
        assertTrue(StandIns.waitFor { Steps.mfaStatus().mfaSMSEnabled == true })
        val status = Steps.mfaStatus()
        assertEquals(listOf(true, false, true), listOf(status.mfaSMSEnabled, status.mfaAuthenticatorEnabled, status.mfaEnabled))
        assertTrue(sms.isChecked && !app.isChecked)
    }

    @Test
    fun aMethodTheServerRefusesIsSwitchedOffAgain() {
        SignIn.asPlainUser(Steps.startMain())
        val screen = Steps.next<MutiFactorAuthenticationActivity>(Steps.settingsRow("Multi-Factor Authentication"))
        val security = screen.findViewById<CompoundButton>(R.id.sSecurity)
        // Waits for the progress bar to go, so the tap is not made while the first status load is
        // still running.
        assertTrue(StandIns.waitFor { screen.findViewById<View>(R.id.pbProgress).visibility != View.VISIBLE })

        // The plain user has set no security questions, so the server refuses to turn them on.
        security.performClick()
        // After the refusal the switch is unchecked again, and the server never records the method
        // as on.
        assertTrue(StandIns.waitFor { !security.isChecked })
        assertTrue(Steps.mfaStatus().mfaCQAEnabled != true)
    }
}
