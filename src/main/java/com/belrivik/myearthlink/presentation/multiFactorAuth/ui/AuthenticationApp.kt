/*
 * Runs the screen for setting up an authenticator app. It shows a secret and a base64 PNG QR code
 * taken from the launching intent, then takes an OTP from the user. Enabling is a two-step chain:
 * callEnableApi sends the OTP through authAppToken, and only a "verified" result leads
 * hitAuthenticationEnabled to send the settings update through putAuth. Two collectors watch the
 * view model's result streams while the activity is at least STARTED. They show or hide the
 * progress bar and reset each stream after handling a Success or Error.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.ui

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.MultiAuthenticateAppBinding
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.MfaPutModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.viewModel.MultiFactorViewModel
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.UIUtils
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class AuthenticationApp : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned in onCreate before observeViewModel runs, because both collectors and every click
     * handler read it.
     */
    internal lateinit var binding: MultiAuthenticateAppBinding
    internal val viewModel: MultiFactorViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MultiAuthenticateAppBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Set click listeners
        binding.backBtn.setOnClickListener{
            finish()

        }
        binding.btnCancel.setOnClickListener(this)
        binding.btnEnable.setOnClickListener(this)

        // Must come after binding is set, since the collectors touch the progress bar as soon as
        // they receive a state.
        observeViewModel()

        // A malformed base64 payload makes Base64.decode throw. The catch prints the error and
        // leaves the QR image empty, while the rest of the screen stays usable.
        try {
            if (intent != null) {
                binding.txtTitle.text = intent.getStringExtra("secret")
                var st = intent.getStringExtra("qrCode")
                // Strip the data URI prefix, leaving only the base64 payload
                if (!st.isNullOrEmpty() && st.contains("data:image/png;base64,")) {
                    // Drops the first 22 characters, which is the length of
                    // "data:image/png;base64,".
                    st = st.substring(22)
                }
                if (!st.isNullOrEmpty()) {
                    val decodedString = Base64.decode(st, Base64.DEFAULT)
                    // decodeByteArray returns null when the bytes are not an image, and
                    // setImageBitmap(null) then shows nothing.
                    val bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
                    binding.ivQr.setImageBitmap(bitmap)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    private fun observeViewModel() {

        // Observe auth app token
        lifecycleScope.launch {
            // Collection stops when the activity is stopped and starts again when it is next
            // started.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.authAppToken.collect { state ->
                    binding.pbAuthenticator.visibility = View.GONE
                    when (state) {
                        is UiState.Loading -> binding.pbAuthenticator.visibility = View.VISIBLE
                        is UiState.Success -> {
                            binding.pbAuthenticator.visibility = View.GONE
                            // Only the exact message "verified" moves on to the settings update.
                            // Any other message shows the OTP error toast.
                            if (state.data.message == "verified") {
                                hitAuthenticationEnabled()
                            } else {
                                Toast.makeText(this@AuthenticationApp, getString(R.string.login_error_authentication_issue_otp), Toast.LENGTH_SHORT).show()
                            }
                            // Resetting after handling keeps a later collection from acting on the
                            // same result again.
                            viewModel.resetAuthAppToken()
                        }
                        is UiState.Error -> {
                            binding.pbAuthenticator.visibility = View.GONE
                            Toast.makeText(this@AuthenticationApp, getString(R.string.login_error_authentication_issue_otp), Toast.LENGTH_SHORT).show()
                            viewModel.resetAuthAppToken()
                        }
                        else -> {}
                    }
                }
            }
        }

        // Observe put auth
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.putAuthStatus.collect { state ->
                    binding.pbAuthenticator.visibility = View.GONE
                    when (state) {
                        is UiState.Loading -> binding.pbAuthenticator.visibility = View.VISIBLE
                        is UiState.Success -> {
                            binding.pbAuthenticator.visibility = View.GONE
                            // With CLEAR_TOP, if the MFA screen is already in the back stack, the
                            // activities above it are removed instead of stacking a new copy.
                            val intent = Intent(this@AuthenticationApp, MutiFactorAuthenticationActivity::class.java).apply {
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            }
                            startActivity(intent)
                            finish()
                            // Still runs, because finish only schedules the activity's
                            // destruction.
                            viewModel.resetPutAuthStatus()
                        }
                        is UiState.Error -> {
                            binding.pbAuthenticator.visibility = View.GONE
                            Toast.makeText(this@AuthenticationApp,"Failed to change", Toast.LENGTH_SHORT).show()
                            viewModel.resetPutAuthStatus()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCancel -> {
                // Unlike the success path, this adds no CLEAR_TOP flag.
                startActivity(Intent(this, MutiFactorAuthenticationActivity::class.java))
                finish()
            }
            R.id.btnEnable -> {
                // A blank or whitespace-only entry is rejected here. Text that passes is sent
                // untrimmed by callEnableApi.
                if (binding.otpView.text.toString().trim().isEmpty()) {
                    Toast.makeText(this, "Please fill OTP code", Toast.LENGTH_SHORT).show()
                } else {
                    callEnableApi()
                }
            }
        }
    }

    private fun callEnableApi() {
        val strOtp = binding.otpView.text.toString()
        binding.pbAuthenticator.visibility = View.VISIBLE
        viewModel.authAppToken(strOtp)
    }

    internal fun hitAuthenticationEnabled() {
        // Turns on MFA with the authenticator app as the method, and switches the SMS and CQA
        // methods off.
        val mfaPutModel = MfaPutModel().apply {
            mfaAuthenticatorEnabled = true
            mfaEnabled = true
            mfaSMSEnabled = false
            mfaCQAEnabled = false
        }
        binding.pbAuthenticator.visibility = View.VISIBLE
        viewModel.putAuth(mfaPutModel)
    }
    /**
     * Shows a dialog only when errorNumber is 5001 and shouldShowAuthErrorBox is true. For any
     * other code, or when the flag is false, it does nothing.
     */
    protected fun showLoginError(errorNumber: Long, shouldShowAuthErrorBox: Boolean) {
        val resources = resources

        if (errorNumber == 5001L) {
            if (shouldShowAuthErrorBox) {
                UIUtils.showDialog(
                    ERROR_DIALOG_AUTHENTICATION_TITLE,
                    resources.getString(R.string.login_error_authentication_issue_otp),
                    getString(R.string.ok),
                    null,
                    null,
                    null,
                    null
                )
            }
        }

    }
    companion object {
        /**
         * Used as the title of the dialog shown by showLoginError.
         */
        const val ERROR_DIALOG_AUTHENTICATION_TITLE: String = "Authentication Failed"
    }
}
