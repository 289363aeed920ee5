/*
 * Shows a switch that turns biometric login on or off by encrypting or erasing the user's saved
 * login details. On open, checkIfCredentialsExist tries to decrypt the stored name with DeCrypt,
 * and the switch shows whether that yields non-empty text. Checking the switch encrypts the
 * username and password held by AILoginManager. Unchecking it blanks the six stored name and key
 * values in PrefsManager.
 */
package com.belrivik.myearthlink.presentation.biometricLogin.ui

import android.os.Bundle
import android.util.Base64
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.databinding.ActivityBiometricLoginBinding
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.util.DeCrypt

class BiometricLoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBiometricLoginBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBiometricLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val doCredentialsExist = checkIfCredentialsExist()

        // The state is set before the listener is attached, so showing it neither encrypts nor
        // clears anything.
        binding.sLoginBiometric.isChecked = doCredentialsExist

        binding.sLoginBiometric.setOnCheckedChangeListener { _, isChecked ->
            if(isChecked){
                try {
                    // Both values use !!, so a null username or password throws
                    // NullPointerException, which the catch below handles by turning the switch
                    // back off.
                    DeCrypt.encryptBytes(AILoginManager.username!!.toByteArray(), "NAME_ENCRYPTION_KEY_PLACEHOLDER", false) // encrypt email address
                    DeCrypt.encryptBytes(AILoginManager.password!!.toByteArray(), "PASSWORD_ENCRYPTION_KEY_PLACEHOLDER", true) // encrypt password
                } catch (e: Exception) {
                    // Turning the switch back off runs the listener again, which clears anything partly stored.
                    binding.sLoginBiometric.post { binding.sLoginBiometric.isChecked = false }
                    Toast.makeText(this, "Biometric login could not be enabled", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Blanking the name salt is enough for checkIfCredentialsExist to report false
                // next time, since it throws on an empty salt.
                PrefsManager.setNameSalt("")
                PrefsManager.setName("")
                PrefsManager.setNameIV("")
                PrefsManager.setKey("")
                PrefsManager.setKeyIV("")
                PrefsManager.setKeySalt("")
            }

        }


        binding.backBtn.setOnClickListener {
            finish()
        }
    }

    private fun checkIfCredentialsExist(): Boolean {
        try {
            // Builds the map for DeCrypt.decryptData from the three Base64 values stored for the
            // name.
            val encryptedData = HashMap<String, ByteArray>().apply {
                // A missing or empty salt throws here, so the catch returns false without
                // attempting any decoding or decryption.
                if(PrefsManager.getNameSalt().isNullOrEmpty()) {
                    throw IllegalArgumentException("Salt cannot be empty")
                }
                set("salt", Base64.decode(PrefsManager.getNameSalt(), Base64.NO_WRAP))
                set("iv", Base64.decode(PrefsManager.getNameIV(), Base64.NO_WRAP))
                set("encrypted", Base64.decode(PrefsManager.getName(), Base64.NO_WRAP))
            }
            val decryptedEA = DeCrypt.decryptData(encryptedData, "NAME_ENCRYPTION_KEY_PLACEHOLDER")
            // True only when decryption returns bytes forming non-empty UTF-8 text; a null result
            // makes this null == false, which is false.
            return decryptedEA?.toString(Charsets.UTF_8)?.isEmpty() == false
        } catch (e: Exception) {
           // Any exception, such as malformed Base64 or one thrown by DeCrypt, counts as no stored
           // credentials.
           return false
        }
    }
}
