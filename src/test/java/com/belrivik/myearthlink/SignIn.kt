package com.belrivik.myearthlink

import android.widget.TextView
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.login.RequireLoginFragment
import com.belrivik.myearthlink.presentation.main.MainActivity
import org.junit.Assert.assertTrue

/** Signs in as a person does: the sign-in form of the tab that shows it, then Login. */
object SignIn {
    inline fun <reified F : RequireLoginFragment> form(activity: MainActivity): android.view.View {
        val fragment = activity.supportFragmentManager.fragments.first { it is F }
        return fragment.requireView()
    }

    inline fun <reified F : RequireLoginFragment> withPassword(activity: MainActivity, email: String, password: String) {
        val form = form<F>(activity)
        form.findViewById<TextView>(R.id.username).text = email
        form.findViewById<TextView>(R.id.password).text = password
        form.findViewById<android.view.View>(R.id.loginBtn).performClick()
    }

    fun asPlainUser(activity: MainActivity) {
        withPassword<com.belrivik.myearthlink.presentation.mail.view.MailFragment>(activity, "plain@example.com", "PlainPass-1")
        awaitSession()
    }

    /** Waits until the sign-in has stored the session: the name and password first, the token after them. */
    fun awaitSession() =
        assertTrue(StandIns.waitFor { AILoginManager.isLoggedIn() && !AILoginManager.getConsumerAuthToken().isNullOrEmpty() })
}
