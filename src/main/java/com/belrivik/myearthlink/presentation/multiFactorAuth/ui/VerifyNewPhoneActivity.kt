/*
 * Lets the user request an SMS one-time code and then verify it, returning to the multi-factor
 * screen once the code is accepted. Clicks on send, resend and verify build request models from
 * the logged-in username and pass them to the shared view model. Two coroutines collect the view
 * model's send and verify status flows while the activity is at least started. Each success or
 * error is reset in the view model after it is handled. The progress bar is shown when a click
 * starts a request and hidden again by the collectors.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.ActivityVerifyNewPhoneBinding
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostSmsModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.PostVerifySmsModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.viewModel.MultiFactorViewModel
import com.belrivik.myearthlink.presentation.state.UiState
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as its own click listener for all three controls and dispatches on the clicked view's id.
 */
class VerifyNewPhoneActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Assigned at the start of onCreate, before any listener or collector can touch the views.
     */
    lateinit var binding: ActivityVerifyNewPhoneBinding
    private val viewModel: MultiFactorViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVerifyNewPhoneBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Prefills the phone field from the optional "phoneNumber" extra; without that extra the
        // field keeps its layout default.
        if (intent != null) {
            if (intent.hasExtra("phoneNumber")) {
                binding.etPhone.setText(intent.getStringExtra("phoneNumber"))
            }
        }
        binding.tvSendOtp.setOnClickListener(this)
        binding.tvResendOtp.setOnClickListener(this)
        binding.btnSmsVerify.setOnClickListener(this)
        // Must run after the binding is set, because both collectors write to its views.
        observeViewModel()
    }

    private fun observeViewModel() {
        lifecycleScope.launch {
            // Collection stops when the activity stops and starts again on the next start, so the
            // reset calls below keep an already handled result from being handled again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.postSmsStatus.collect { value ->
                    binding.pbOtp.visibility = View.GONE
                    when (value) {
                        is UiState.Loading -> {
                            binding.pbOtp.visibility = View.VISIBLE
                        }

                        is UiState.Success -> {
                            binding.pbOtp.visibility = View.GONE
                            // After a successful send, the send link stops taking clicks and the
                            // resend link appears, so further requests go through resend.
                            binding.tvSendOtp.isClickable = false
                            binding.tvSendOtp.isFocusable = false
                            binding.tvResendOtp.visibility = View.VISIBLE
                            Toast.makeText(
                                this@VerifyNewPhoneActivity,
                                "OTP sent",
                                Toast.LENGTH_SHORT
                            ).show()
                            viewModel.resetPostSmsStatus()
                        }

                        is UiState.Error -> {
                            binding.pbOtp.visibility = View.GONE
                            Toast.makeText(
                                this@VerifyNewPhoneActivity,
                                "Failed to send otp",
                                Toast.LENGTH_SHORT
                            ).show()
                            viewModel.resetPostSmsStatus()
                        }

                        else -> {}
                    }
                }

            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.postVerifySmsStatus.collect { value ->
                    binding.pbOtp.visibility = View.GONE
                    when (value) {
                        is UiState.Loading -> {
                            binding.pbOtp.visibility = View.VISIBLE
                        }

                        is UiState.Success -> {
                            binding.pbOtp.visibility = View.GONE
                            // A success whose payload has a message counts as a rejected code;
                            // only a null message counts as verified. For example, a message such
                            // as "invalid" shows "Wrong OTP" and keeps the user on this screen.
                            if (value.data.message == null) {
                                Toast.makeText(
                                    this@VerifyNewPhoneActivity,
                                    "Verified successfully",
                                    Toast.LENGTH_SHORT
                                ).show()
                                val intent = Intent(
                                    this@VerifyNewPhoneActivity,
                                    MutiFactorAuthenticationActivity::class.java
                                )
                                // With CLEAR_TOP, if the multi-factor activity is already in the
                                // back stack, the activities above it are removed, and finish()
                                // also removes this screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                startActivity(intent)
                                finish()
                            } else {
                                Toast.makeText(
                                    this@VerifyNewPhoneActivity,
                                    "Wrong OTP",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            // Runs for both the verified and the rejected outcome.
                            viewModel.resetPostVerifySmsStatus()
                        }

                        is UiState.Error -> {
                            binding.pbOtp.visibility = View.GONE
                            Toast.makeText(
                                this@VerifyNewPhoneActivity,
                                "Failed to verify",
                                Toast.LENGTH_SHORT
                            ).show()
                            viewModel.resetPostVerifySmsStatus()
                        }

                        else -> {}
                    }
                }

            }
        }
    }

    /**
     * Clicks on views with other ids do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.tvSendOtp -> {
                sendOtp()
            }

            R.id.tvResendOtp -> {
                resendOtp()
            }

            R.id.btnSmsVerify -> {
                verifyOtp()
            }
        }
    }

    private fun sendOtp() {
        binding.pbOtp.visibility = View.VISIBLE
        // The user is identified only by the logged-in username, and the expiry value is passed
        // through as written.
        val otp = PostSmsModel().apply {
            email = AILoginManager.username
            expiryINSeconds = 108000000
        }
        viewModel.postSms(otp)
    }

    private fun resendOtp() {
        binding.pbOtp.visibility = View.VISIBLE
        // Builds the same request as sendOtp, so a resend is an ordinary second send.
        val otp = PostSmsModel().apply {
            email = AILoginManager.username
            expiryINSeconds = 108000000
        }
        viewModel.postSms(otp)
    }

    private fun verifyOtp() {
        binding.pbOtp.visibility = View.VISIBLE
        val otp = PostVerifySmsModel().apply {
            email = AILoginManager.username
            // Trimming stops stray spaces from typing or pasting from being sent; an empty field
            // is sent as an empty string.
            code = binding.etOtp.text.toString().trim()
        }
        viewModel.postVerifySms(otp)
    }
}
