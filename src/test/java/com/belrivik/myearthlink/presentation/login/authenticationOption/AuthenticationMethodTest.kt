package com.belrivik.myearthlink.presentation.login.authenticationOption

import android.view.View
import android.widget.TextView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.login.Steps
import com.belrivik.myearthlink.presentation.login.authenticatorApp.LoginAuthenticationApp
import com.belrivik.myearthlink.presentation.login.loginWithOtp.LoginWithOtpActivity
import com.belrivik.myearthlink.presentation.mail.view.MailFragment
import com.belrivik.myearthlink.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthenticationMethodTest : AppTest() {
    @Test
    fun fromTheAuthenticatorScreenAnSmsCodeSignsInInstead() {
        val main = Steps.startMain()
        SignIn.withPassword<MailFragment>(main, "totp@example.com", "TotpPass-4")
        val app = Steps.next<LoginAuthenticationApp>(main)
        // The link on the authenticator screen opens the method chooser.
        Steps.click(app, R.id.txtChooseAnotherMethod)
        val chooser = Steps.next<AuthenticationMethod>(app)

        // The methods offered are the account's others: SMS to the masked phone, not the app again.
        assertEquals(View.GONE, chooser.findViewById<View>(R.id.btnVerifyApp).visibility)
        assertEquals(View.GONE, chooser.findViewById<View>(R.id.btnVerifyQuestion).visibility)
        // Only the last four digits of the phone number show on the SMS option.
        assertTrue(chooser.findViewById<TextView>(R.id.btnSms).text.endsWith("***-***-0104"))
        Steps.click(chooser, R.id.btnVerifyOTP)
        val otp = Steps.next<LoginWithOtpActivity>(chooser)
        // The code is read as last sent for this account, so the SMS option must have triggered a
        // send.
        Steps.type(otp, R.id.etOtp, Steps.smsCode("totp@example.com"))
        Steps.click(otp, R.id.btnVerifyOtp)

        // Sign-in succeeds when the OTP screen starts MainActivity; started waits for that intent.
        Steps.started<MainActivity>(otp)
        assertEquals("totp@example.com", AILoginManager.getUsername())
    }
}
