package com.belrivik.myearthlink.presentation.multiFactorAuth.ui

import android.widget.TextView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.login.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerifyNewPhoneActivityTest : AppTest() {
    @Test
    fun theCodeSentToTheNewPhoneVerifiesIt() {
        Steps.signInWithQuestion(Steps.startMain())
        val mfa = Steps.next<MutiFactorAuthenticationActivity>(Steps.settingsRow("Multi-Factor Authentication"))
        // Once the status is read, the unverified number can be verified.
        val status = mfa.findViewById<TextView>(R.id.tvOtpVerifyStatus)
        // The verify link is used only after the status text is read, so the tap meets a loaded
        // screen.
        assertTrue(StandIns.waitFor { status.text == mfa.getText(R.string.not_verified) })
        Steps.click(mfa, R.id.tvVerify)
        val phone = Steps.next<VerifyNewPhoneActivity>(mfa)
        // The phone screen shows the number masked, with only its last four digits.
        assertEquals("*** *** 0103", phone.findViewById<TextView>(R.id.etPhone).text.toString())

        Steps.click(phone, R.id.tvSendOtp)
        // Steps.smsCode reads the code issued for this account, so it must come after the
        // tvSendOtp tap.
        Steps.type(phone, R.id.etOtp, Steps.smsCode("cqa@example.com"))
        Steps.click(phone, R.id.btnSmsVerify)

        Steps.started<MutiFactorAuthenticationActivity>(phone)
        // Read from the server once the phone screen has returned to the MFA screen.
        assertEquals(true, Steps.mfaStatus().mfaNumberVerified)
    }
}
