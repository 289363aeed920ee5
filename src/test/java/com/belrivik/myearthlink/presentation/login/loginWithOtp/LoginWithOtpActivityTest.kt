/*
 * Checks that after "resend" the new SMS code signs in. The test records the first code sent, asks
 * for another, and polls until a different code appears, so the code it types is certainly the
 * resent one.
 */
package com.belrivik.myearthlink.presentation.login.loginWithOtp

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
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
class LoginWithOtpActivityTest : AppTest() {
    @Test
    fun theResentSmsCodeSignsIn() {
        val main = Steps.startMain()
        SignIn.withPassword<MailFragment>(main, "sms@example.com", "SmsPass-2")
        val otp = Steps.next<LoginWithOtpActivity>(main)
        // Waits until the first code exists, so it can be told apart from the resent one.
        val first = Steps.smsCode("sms@example.com")

        Steps.click(otp, R.id.tvResend)
        var second = first
        // Polls until the latest SMS code differs from the first, meaning the resend reached the
        // server.
        assertTrue(StandIns.waitFor { second = Steps.smsCode("sms@example.com"); second != first })
        Steps.type(otp, R.id.etOtp, second)
        Steps.click(otp, R.id.btnVerifyOtp)

        Steps.started<MainActivity>(otp)
        assertEquals("sms@example.com", AILoginManager.getUsername())
        assertTrue(AILoginManager.getConsumerAuthToken()!!.isNotEmpty())
        // Once verified, the OTP screen finishes as well as starting the main screen.
        assertTrue(otp.isFinishing)
    }
}
