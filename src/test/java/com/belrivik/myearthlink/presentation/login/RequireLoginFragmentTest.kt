/*
 * Signs in from the form on the Mail tab after two failures, and checks what a successful sign-in
 * leaves behind. An empty password is refused at once, while a wrong one needs a server reply,
 * hence the poll. The test registers itself on the default EventBus to count LoginEvent posts.
 * After the good sign-in it expects the stored session, the hidden form and the mail sync work
 * scheduled.
 */
package com.belrivik.myearthlink.presentation.login

import android.view.View
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.mail.view.MailFragment
import com.belrivik.myearthlink.util.events.LoginEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RequireLoginFragmentTest : AppTest() {
    /**
     * Volatile because onLogin runs on the sign-in thread while the test thread polls the count.
     */
    @Volatile private var loginEvents = 0

    /**
     * Called by EventBus only while the test is registered.
     */
    @Subscribe
    fun onLogin(event: LoginEvent) { loginEvents++ }

    @Test
    fun signsInFromTheMailTabAfterAnEmptyFieldAndAWrongPassword() {
        val activity = Steps.startMain()
        // Registered after the launch and before any sign-in, so every LoginEvent of this test is
        // counted.
        EventBus.getDefault().register(this)
        val defaultError = RuntimeEnvironment.getApplication().getString(R.string.login_error_default)

        // An empty password is refused on the spot: the error shows before anything is sent.
        SignIn.withPassword<MailFragment>(activity, "plain@example.com", "")
        assertEquals(defaultError, Steps.message())
        Steps.press()

        SignIn.withPassword<MailFragment>(activity, "plain@example.com", "WrongPass-1")
        // A wrong password is rejected by the server, so the same default error arrives
        // asynchronously.
        assertTrue(StandIns.waitFor { Steps.message() == defaultError })
        assertFalse(AILoginManager.isLoggedIn())
        Steps.press()

        SignIn.asPlainUser(activity)
        // LoginEvent is posted on the sign-in's own thread once the session is stored.
        assertTrue(StandIns.waitFor { loginEvents > 0 })
        assertEquals("plain@example.com", AILoginManager.getUsername())
        assertTrue(AILoginManager.getConsumerAuthToken()!!.isNotEmpty())
        // The form gives way to the mail content, and mail sync is scheduled for the account.
        assertFalse(SignIn.form<MailFragment>(activity).findViewById<View>(R.id.loginBtn).isShown)
        // The periodic mail refresh is unique work; exactly one enqueued entry is expected for it.
        val work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("mail_periodic_refresh").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single().state)
        EventBus.getDefault().unregister(this)
    }
}
