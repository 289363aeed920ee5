/*
 * Signs a plain user in, opens their own profile's edit screen and changes the password through
 * the change-password form. It then checks three results: the login manager holds the new
 * password, the session token differs from the one before the change, and the password stored for
 * biometric sign-in decrypts to the new value.
 */
package com.belrivik.myearthlink.presentation.password

import android.content.Intent
import android.util.Base64
import android.widget.ProgressBar
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.login.Steps
import com.belrivik.myearthlink.presentation.profile.ui.EditProfileActivity
import com.belrivik.myearthlink.util.DeCrypt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChangePasswordActivityTest : AppTest() {
    @Test
    fun changingTheOwnPasswordSignsInAgainWithTheNewOne() {
        val main = Steps.startMain()
        SignIn.asPlainUser(main)
        // Kept so the end of the test can show that the change produced a new session and did not
        // keep this one.
        val firstSession = AILoginManager.getConsumerAuthToken()
        // The profile as the Email Profiles list opens it.
        val profile = Robolectric.buildActivity(EditProfileActivity::class.java, Intent()
            .putExtra("com.belrivik.myearthlink.myaccount.profileName", "Paula Plain")
            .putExtra("com.belrivik.myearthlink.myaccount.profileEmail", "plain@example.com")
            .putExtra("com.belrivik.myearthlink.myaccount.profileMailSpace", "50")
            .putExtra("com.belrivik.myearthlink.myaccount.profileId", 3001)).setup().get()
        Steps.click(profile, R.id.changePasswordButton)
        val screen = Steps.next<ChangePasswordActivity>(profile)

        // This form has a current-password field because it was opened from the signed-in user's
        // own profile.
        Steps.type(screen, R.id.current_password, "PlainPass-1")
        Steps.type(screen, R.id.new_password, "NewPlain-22")
        // The meter is read before the confirmation is typed; this password mixes upper and lower
        // case, digits and a '-' and reads 5.
        assertEquals(5, screen.findViewById<ProgressBar>(R.id.strength_bar).progress)
        Steps.type(screen, R.id.confirm_password, "NewPlain-22")
        Steps.click(screen, R.id.change_password_button)

        // The success dialog appears only after the request completes, so the test polls until the
        // dialog's message is the success string.
        assertTrue(StandIns.waitFor { Steps.message() == screen.getString(R.string.change_password_success) })
        Steps.press()
        // After the dialog is pressed away, the screen's result code is 1002.
        assertEquals(1002, shadowOf(screen).resultCode)
        assertEquals("NewPlain-22", AILoginManager.getPassword())
        assertNotEquals(firstSession, AILoginManager.getConsumerAuthToken())
        // The biometric sign-in keeps the new password, under the key the switch uses.
        val stored = hashMapOf(
            "salt" to Base64.decode(PrefsManager.getKeySalt(), Base64.NO_WRAP),
            "iv" to Base64.decode(PrefsManager.getKeyIV(), Base64.NO_WRAP),
            "encrypted" to Base64.decode(PrefsManager.getKey(), Base64.NO_WRAP))
        // decryptData takes the salt, IV and ciphertext under these map keys, each decoded from
        // the Base64 that the preferences hold.
        assertEquals("NewPlain-22", String(DeCrypt.decryptData(stored, "PASSWORD_ENCRYPTION_KEY_PLACEHOLDER")))
    }
}
