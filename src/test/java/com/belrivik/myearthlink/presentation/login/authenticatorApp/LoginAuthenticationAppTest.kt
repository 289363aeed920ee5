package com.belrivik.myearthlink.presentation.login.authenticatorApp

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.login.Steps
import com.belrivik.myearthlink.presentation.mail.view.MailFragment
import com.belrivik.myearthlink.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginAuthenticationAppTest : AppTest() {
    @Test
    fun theAuthenticatorCodeSignsIn() {
        val main = Steps.startMain()
        SignIn.withPassword<MailFragment>(main, "totp@example.com", "TotpPass-4")
        val screen = Steps.next<LoginAuthenticationApp>(main)

        // The code is read just before it is typed, because an authenticator code is valid only
        // for the moment it is shown.
        Steps.type(screen, R.id.etOtp, Steps.totpCode("totp@example.com"))
        Steps.click(screen, R.id.btnSubmit)

        // Waits for the screen to start MainActivity, the sign that verification succeeded.
        Steps.started<MainActivity>(screen)
        assertEquals("totp@example.com", AILoginManager.getUsername())
        assertTrue(AILoginManager.getConsumerAuthToken()!!.isNotEmpty())
    }
}
