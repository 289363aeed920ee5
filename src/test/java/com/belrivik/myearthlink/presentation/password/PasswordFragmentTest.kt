package com.belrivik.myearthlink.presentation.password

import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.login.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The password rules of the change-password form (another profile's, so no current password). */
@RunWith(RobolectricTestRunner::class)
class PasswordFragmentTest : AppTest() {
    private fun form() = Steps.startMain().let { Robolectric.buildActivity(ChangePasswordActivity::class.java,
        Intent().putExtra(ChangePasswordActivity.EMAIL, "family@example.com")).setup().get() }

    @Test
    fun theStrengthMeterAndTheButtonFollowTheRules() {
        val screen = form()
        Steps.type(screen, R.id.confirm_password, "x")
        // new password to (strength 0..6, can be sent)
        val cases = mapOf(
            "abc" to (1 to false),
            "abcdefgh1" to (3 to false),                   // two kinds and the length: too weak
            "Abcdefgh1" to (4 to true),                    // three kinds and the length
            "Abcdef1!" to (5 to true),
            "Ab1!" to (3 to false),                        // every kind but too short: capped at 3
            "Abcdef1!" + "x".repeat(24) to (6 to true),    // 32 characters
            "Abcdef1!" + "x".repeat(25) to (3 to false))   // 33 characters
        for ((password, expected) in cases) {
            Steps.type(screen, R.id.new_password, password)
            val strength = screen.findViewById<ProgressBar>(R.id.strength_bar).progress
            assertEquals(password, expected, strength to screen.findViewById<View>(R.id.change_password_button).isEnabled)
        }
    }

    @Test
    fun aMismatchOrACharacterNotAllowedIsRefusedBeforeSending() {
        val screen = form()
        Steps.type(screen, R.id.new_password, "Abcdef1!")
        Steps.type(screen, R.id.confirm_password, "Abcdef1?")
        Steps.click(screen, R.id.change_password_button)
        assertEquals("Your passwords do not match.  Please check your input and try again.", Steps.message())
        Steps.press()

        // '<' counts as a special character for the meter, but may not be sent.
        Steps.type(screen, R.id.new_password, "Abcdef1<")
        Steps.type(screen, R.id.confirm_password, "Abcdef1<")
        Steps.click(screen, R.id.change_password_button)
        assertTrue(Steps.message()!!.startsWith("Incorrect Password format. Must be 8-12 characters"))
    }
}
