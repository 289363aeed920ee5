/*
 * Signs in as the plain user and opens Sign In with Biometrics from the settings. Switching it on
 * must leave the name and password in PrefsManager, each encrypted with its own salt, IV and key.
 * Reopening must show the switch on, and switching it off must clear the stored values.
 */
package com.belrivik.myearthlink.presentation.biometricLogin.ui

import android.util.Base64
import android.widget.CompoundButton
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.login.Steps
import com.belrivik.myearthlink.util.DeCrypt
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BiometricLoginActivityTest : AppTest() {
    /**
     * Decodes the Base64 salt, IV and ciphertext with NO_WRAP into the map keys
     * DeCrypt.decryptData takes, and builds a String from the bytes it returns.
     */
    private fun decrypt(salt: String?, iv: String?, data: String?, key: String) = String(DeCrypt.decryptData(hashMapOf(
        "salt" to Base64.decode(salt, Base64.NO_WRAP), "iv" to Base64.decode(iv, Base64.NO_WRAP),
        "encrypted" to Base64.decode(data, Base64.NO_WRAP)), key))

    @Test
    fun theSwitchStoresAndClearsTheEncryptedCredentials() {
        SignIn.asPlainUser(Steps.startMain())
        val settings = Steps.settingsRow("Sign In with Biometrics")
        val switch = Steps.next<BiometricLoginActivity>(settings).findViewById<CompoundButton>(R.id.sLoginBiometric)
        // Before the first switch-on no credentials are stored, so the screen starts with the
        // switch off.
        assertFalse(switch.isChecked)

        switch.performClick()
        assertEquals("plain@example.com", decrypt(PrefsManager.getNameSalt(), PrefsManager.getNameIV(), PrefsManager.getName(), "NAME_ENCRYPTION_KEY_PLACEHOLDER"))
        assertEquals("PlainPass-1", decrypt(PrefsManager.getKeySalt(), PrefsManager.getKeyIV(), PrefsManager.getKey(), "PASSWORD_ENCRYPTION_KEY_PLACEHOLDER"))
        // Opened again, the screen finds the credentials; switched off, they are gone.
        val again = Steps.next<BiometricLoginActivity>(Steps.settingsRow("Sign In with Biometrics")).findViewById<CompoundButton>(R.id.sLoginBiometric)
        // A fresh screen reads its state from the stored credentials, not from the earlier
        // activity.
        assertTrue(again.isChecked)
        again.performClick()
        // Switching off must leave the name salt, the password ciphertext and the password salt
        // empty.
        assertEquals(listOf("", "", ""), listOf(PrefsManager.getNameSalt(), PrefsManager.getKey(), PrefsManager.getKeySalt()))
        // A third screen confirms that the cleared state is what gets read back.
        assertFalse(Steps.next<BiometricLoginActivity>(Steps.settingsRow("Sign In with Biometrics")).findViewById<CompoundButton>(R.id.sLoginBiometric).isChecked)
    }
}
