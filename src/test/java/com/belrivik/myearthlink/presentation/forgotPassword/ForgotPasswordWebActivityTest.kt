/*
 * Covers the web page screen used for password reset and for payment. The forgot-password button
 * opens the reset page, and Back walks the WebView's history before it closes the screen. A page
 * load of the success address finishes the screen and leaves a message on the form. A past-due
 * sign-in opens the same activity on the account page with a payment title. The activity
 * controller is kept so the main screen can be paused and resumed around the reset.
 */
package com.belrivik.myearthlink.presentation.forgotPassword

import android.view.View
import android.webkit.WebView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.presentation.login.Steps
import com.belrivik.myearthlink.presentation.mail.view.MailFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordWebActivityTest : AppTest() {
    @Test
    fun forgotPasswordAndMakePaymentOpenTheirPagesAndBackStepsBack() {
        // The controller is kept because the reset below pauses and resumes the main screen.
        val launched = Steps.launch()
        val main = launched.get()
        SignIn.form<MailFragment>(main).findViewById<View>(R.id.forgotPasswordBtn).performClick()
        val page = Steps.next<ForgotPasswordWebActivity>(main)
        val web = page.findViewById<WebView>(R.id.fp_web_view)
        assertEquals("https://login.provider.example/forgot-password", shadowOf(web).lastLoadedUrl)

        // The user follows a link, then goes Back twice: first to the form, then out.
        shadowOf(web).pushEntryToHistory("https://login.provider.example/forgot-password")
        // Two history entries give Back one step to take inside the WebView.
        shadowOf(web).pushEntryToHistory("https://login.provider.example/forgot-password/verify")
        // With history behind it, Back goes back in the page instead of finishing the screen.
        page.onBackPressedDispatcher.onBackPressed()
        assertEquals("https://login.provider.example/forgot-password", web.url)
        assertFalse(page.isFinishing)
        // On the first history entry there is nowhere to go back to, so Back finishes the screen.
        page.onBackPressedDispatcher.onBackPressed()
        assertTrue(page.isFinishing)

        // A reset that reaches the success address closes the page, and the form tells the user.
        SignIn.form<MailFragment>(main).findViewById<View>(R.id.forgotPasswordBtn).performClick()
        val reset = Steps.next<ForgotPasswordWebActivity>(main)
        // The main screen is paused while the reset page is on top, as on a device, and resumed
        // after the page finishes.
        launched.pause()
        // Makes the shadow WebView run the client's page-load callbacks, so the loadUrl below
        // reaches the page's WebViewClient.
        shadowOf(reset.findViewById<WebView>(R.id.fp_web_view)).performSuccessfulPageLoadClientCallbacks()
        reset.findViewById<WebView>(R.id.fp_web_view).loadUrl("https://login.provider.example/change-password/successful")
        // Runs the work that the success address posts to the main looper, including finishing the
        // page.
        Steps.idle()
        assertTrue(reset.isFinishing)
        launched.resume()
        assertEquals(main.getString(R.string.change_password_success), Steps.message())
        Steps.press()

        // A past-due account is sent to the payment page.
        SignIn.withPassword<MailFragment>(main, "pastdue@example.com", "PastduePass-7")
        // Steps.started waits for the intent, and the activity is built from it by hand, as
        // Steps.next would do.
        val pay = Robolectric.buildActivity(ForgotPasswordWebActivity::class.java, Steps.started<ForgotPasswordWebActivity>(main)).setup().get()
        assertEquals("https://myaccount.provider.example/", shadowOf(pay.findViewById<WebView>(R.id.fp_web_view)).lastLoadedUrl)
        assertEquals(pay.getString(R.string.make_payment), pay.supportActionBar?.title)
    }
}
