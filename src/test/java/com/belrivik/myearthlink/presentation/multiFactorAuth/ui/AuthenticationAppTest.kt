package com.belrivik.myearthlink.presentation.multiFactorAuth.ui

import android.widget.TextView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.login.Steps
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthenticationAppTest : AppTest() {
    @Test
    fun theSecretShownAndItsCodeTurnTheAuthenticatorOn() {
        SignIn.asPlainUser(Steps.startMain())
        val mfa = Steps.next<MutiFactorAuthenticationActivity>(Steps.settingsRow("Multi-Factor Authentication"))
        Steps.click(mfa, R.id.sAuthenticate)
        val setup = Steps.next<AuthenticationApp>(mfa)

        val secret = JSONObject(StandIns.admin("GET", "totp/plain@example.com")).getString("secret")
        assertEquals(secret, setup.findViewById<TextView>(R.id.txtTitle).text.toString())
        Steps.type(setup, R.id.otpView, Steps.totpCode("plain@example.com"))
        Steps.click(setup, R.id.btnEnable)

        // Waits for the setup screen to hand back to the MFA activity before reading the status.
        Steps.started<MutiFactorAuthenticationActivity>(setup)
        val status = Steps.mfaStatus()
        assertEquals(listOf(true, true, true), listOf(status.mfaAuthenticatorConfigured, status.mfaAuthenticatorEnabled, status.mfaEnabled))
    }
}
