package com.belrivik.myearthlink.presentation.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.data.repository.MultiFactorRepo
import com.belrivik.myearthlink.presentation.login.authenticatorApp.LoginAuthenticationApp
import com.belrivik.myearthlink.presentation.login.loginWithOtp.LoginWithOtpActivity
import com.belrivik.myearthlink.presentation.login.securityQuestion.SecurityQuestionActivity
import com.belrivik.myearthlink.presentation.mail.view.MailFragment
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.SettingMfaModel
import com.belrivik.myearthlink.presentation.settings.entry.SettingsListEntry
import com.belrivik.myearthlink.presentation.settings.ui.SettingsMainActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** What the sign-in and account-security tests do as the user: screens, dialogs, codes. */
object Steps {
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The app from its launcher, with the dialogs of a first start (What's New, contact sync) accepted. */
    fun startMain(): MainActivity = launch().get()

    fun launch(): ActivityController<MainActivity> {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        repeat(4) {
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            dialog?.findViewById<View>(R.id.positive_button)?.performClick()
            idle()
        }
        return activity
    }

    /** The message of the app's dialog on top, or null when none shows. */
    fun message(): String? {
        idle()
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return null
        return dialog.findViewById<TextView>(R.id.message)?.text?.toString()
    }

    /** Presses a button of the dialog on top (OK / Yes by default). */
    fun press(button: Int = R.id.positive_button) {
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        idle()
    }

    /** The intent of the screen [from] opened, once it has opened one of type [A]. */
    inline fun <reified A : Activity> started(from: Activity): Intent {
        var intent: Intent? = null
        assertTrue(StandIns.waitFor { intent = shadowOf(from).nextStartedActivity; intent?.component?.className == A::class.java.name })
        return intent!!
    }

    /** The next screen [from] opened, running. */
    inline fun <reified A : Activity> next(from: Activity): A =
        Robolectric.buildActivity(A::class.java, started<A>(from)).setup().get()

    fun type(screen: Activity, id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)

    fun click(screen: Activity, id: Int) {
        screen.findViewById<View>(id).performClick()
        idle()
    }

    /** The code the stand-in last sent by SMS for [email], once there is one. */
    fun smsCode(email: String): String {
        var code: String? = null
        assertTrue(StandIns.waitFor { code = runCatching { JSONObject(StandIns.admin("GET", "sms/$email")).getString("code") }.getOrNull(); code != null })
        return code!!
    }

    /** The code the authenticator app shows now for [email]'s secret. */
    fun totpCode(email: String): String = JSONObject(StandIns.admin("GET", "totp/$email")).getString("code")

    /** Signs in sms@example.com: password on the Mail tab, then the code sent by SMS. */
    fun signInWithSms(main: MainActivity) {
        SignIn.withPassword<MailFragment>(main, "sms@example.com", "SmsPass-2")
        val otp = next<LoginWithOtpActivity>(main)
        type(otp, R.id.etOtp, smsCode("sms@example.com"))
        click(otp, R.id.btnVerifyOtp)
        SignIn.awaitSession()
    }

    /** Signs in totp@example.com: password on the Mail tab, then the authenticator code. */
    fun signInWithApp(main: MainActivity) {
        SignIn.withPassword<MailFragment>(main, "totp@example.com", "TotpPass-4")
        val app = next<LoginAuthenticationApp>(main)
        type(app, R.id.etOtp, totpCode("totp@example.com"))
        click(app, R.id.btnSubmit)
        SignIn.awaitSession()
    }

    /** Signs in cqa@example.com: password on the Mail tab, then the question asked (seed answers). */
    fun signInWithQuestion(main: MainActivity): SecurityQuestionActivity {
        SignIn.withPassword<MailFragment>(main, "cqa@example.com", "CqaPass-3")
        val screen = next<SecurityQuestionActivity>(main)
        val question = screen.findViewById<TextView>(R.id.tvQuestion)
        assertTrue(StandIns.waitFor { question.text.isNotEmpty() })
        val answers = mapOf("What was the name of your first pet?" to "Rex", "In what city were you born?" to "Springfield")
        type(screen, R.id.etAnswer, answers.getValue(question.text.toString()))
        click(screen, R.id.btnQuesVerify)
        SignIn.awaitSession()
        return screen
    }

    /** The signed-in account's MFA settings as the stand-in holds them, read by the app's own code. */
    fun mfaStatus(): SettingMfaModel =
        runBlocking { KoinJavaComponent.get<MultiFactorRepo>(MultiFactorRepo::class.java).getAuthStatus().first().getOrThrow() }

    /** The Settings screen, with the row labelled [label] tapped. */
    fun settingsRow(label: String): SettingsMainActivity {
        val settings = Robolectric.buildActivity(SettingsMainActivity::class.java).setup().get()
        val list = settings.findViewById<ListView>(R.id.listView)
        val row = (0 until list.adapter.count).first { (list.adapter.getItem(it) as SettingsListEntry).mText == label }
        list.performItemClick(list.adapter.getView(row, null, list), row, row.toLong())
        idle()
        return settings
    }
}
