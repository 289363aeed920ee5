/*
 * Shows and changes a user's multi-factor settings for text-message codes, security questions and
 * an authenticator app, one switch each. onCreate wires the switches and links, starts collecting
 * three view model flows and requests the current status. A successful status goes to setData,
 * which fills the screen and checks the enabled switches. A switch the user moves goes through
 * onCheckedChanged, which keeps text and questions exclusive and sends one PUT; success refetches
 * status, while failure clears the switches and refetches. Turning the authenticator on requests
 * setup data instead and opens the setup screen with it.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.ActivityMutiFactorAuthenticationBinding
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.AuthenticateApp
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.MfaPutModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.SettingMfaModel
import com.belrivik.myearthlink.presentation.multiFactorAuth.viewModel.MultiFactorViewModel
import com.belrivik.myearthlink.presentation.state.UiState
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone

class MutiFactorAuthenticationActivity : AppCompatActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    internal lateinit var binding: ActivityMutiFactorAuthenticationBinding
    /**
     * These flags hold the last choice and are passed into the PUT builders. Only onCheckedChanged
     * writes them, so they can differ from what the server last reported.
     */
    private var mfaEnable = false
    private var otpBtn = false
    private var quesBtn = false
    /**
     * Cleared after each PUT result and when loaded data checks the authenticator switch.
     */
    internal var isClickCheckBox = false
    private var authBtn = false

    private val viewModel: MultiFactorViewModel by viewModel()
    /**
     * True only between setData checking an unchecked authenticator switch and the callback that
     * change fires. The callback reads it to skip the setup request, then clears it.
     */
    private var isFromApi = false
    /** Set while switches are changed in code, so only the switch the user moved sends a PUT. */
    private var isSwitchingOthers = false
    private lateinit var startForResult: ActivityResultLauncher<Intent>

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMutiFactorAuthenticationBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Registered here because result launchers must be registered before the activity reaches
        // STARTED. A RESULT_OK from the question screen refetches status, so the question count
        // redraws.
        startForResult =
            registerForActivityResult(
                ActivityResultContracts.StartActivityForResult(),
            ) { result: ActivityResult? ->
                if (result != null && result.resultCode == RESULT_OK) {
                    viewModel.getAuthStatus()
                }
            }

        // When AILoginManager.isSecondary() is true, both one-time code cards are hidden;
        // otherwise both are shown.
        if (AILoginManager.isSecondary()) {
            binding.cardOneTime.visibility = View.GONE
            binding.cardOneTimeVerified.visibility = View.GONE
        } else {
            binding.cardOneTime.visibility = View.VISIBLE
            binding.cardOneTimeVerified.visibility = View.VISIBLE
        }
        binding.sMobilePass.setOnCheckedChangeListener(this)
        binding.sSecurity.setOnCheckedChangeListener(this)
        binding.sAuthenticate.setOnCheckedChangeListener(this)
        binding.tvVerify.setOnClickListener(this)
        binding.tvAddQuestion.setOnClickListener(this)
        binding.tvSecurityHeader.setOnClickListener(this)
        binding.tvAuthenticateHeader.setOnClickListener(this)
        binding.backBtn.setOnClickListener { finish() }

        observeViewModel()
        viewModel.getAuthStatus()
    }

    /**
     * Starts three independent collectors: status, PUT result and authenticator setup. Each runs
     * only while the activity is at least STARTED and restarts when it returns there, so a state
     * left in a flow would be handled again. For that reason every Success and Error is followed
     * by a reset call. Each collector first hides the progress bar and shows it again only for
     * Loading.
     */
    private fun observeViewModel() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.mfaStatus.collect { state ->
                    binding.pbProgress.visibility = View.GONE
                    when (state) {
                        is UiState.Loading -> {
                            binding.pbProgress.visibility = View.VISIBLE
                        }
                        is UiState.ConsumerAuthError -> {
                        }
                        is UiState.Success -> {
                            binding.pbProgress.isVisible = false
                            Log.d("TAG_DATA", "observeViewModel: ---> " + state.data)
                            this@MutiFactorAuthenticationActivity.setData(state.data)
                            invalidateOptionsMenu() // Dynamically updates the menu
                            viewModel.resetMfaStatus() // Reset state to prevent reprocessing
                        }
                        is UiState.Error -> {
                            binding.pbProgress.visibility = View.GONE
                            Toast.makeText(
                                this@MutiFactorAuthenticationActivity,
                                state.message,
                                Toast.LENGTH_SHORT,
                            ).show()
                            viewModel.resetMfaStatus()
                        }
                        is UiState.Initial -> {
                        }

                        is UiState.TimeOut -> {
                        }
                        is UiState.ValidationError -> {
                        }
                    }
                }
            }
        }
        // Put Auth status
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.putAuthStatus.collect { state ->
                    binding.pbProgress.visibility = View.GONE
                    when (state) {
                        is UiState.Loading -> {
                            binding.pbProgress.visibility = View.VISIBLE
                        }
                        is UiState.ConsumerAuthError -> {
                        }
                        is UiState.Success -> {
                            binding.pbProgress.isVisible = false
                            // A saved change is not applied locally; status is fetched again and
                            // setData redraws from the server values.
                            isClickCheckBox = false
                            viewModel.getAuthStatus()
                            viewModel.resetPutAuthStatus()
                        }
                        is UiState.Error -> {
                            binding.pbProgress.visibility = View.GONE
                            isClickCheckBox = false
                            // A refused change would leave the moved switch in its new position,
                            // so all switches are cleared and rebuilt from a fresh status.
                            reloadSwitchesFromServer()
                            Toast.makeText(
                                this@MutiFactorAuthenticationActivity,
                                state.message,
                                Toast.LENGTH_SHORT,
                            ).show()
                            viewModel.resetPutAuthStatus()
                        }
                        is UiState.Initial -> {
                        }

                        is UiState.TimeOut -> {
                        }
                        is UiState.ValidationError -> {
                        }
                    }
                }
            }
        }

        // Auth APP data
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.authApp.collect { state ->
                    binding.pbProgress.visibility = View.GONE
                    when (state) {
                        is UiState.Loading -> {
                            binding.pbProgress.visibility = View.VISIBLE
                        }
                        is UiState.ConsumerAuthError -> {
                        }
                        is UiState.Success -> {
                            binding.pbProgress.isVisible = false
                            val data: AuthenticateApp = state.data
                            // The message is lowercased before comparing, so any casing matches.
                            // Unchecking the switch here happens with isSwitchingOthers unset, so
                            // onCheckedChanged runs its off branch and sends a PUT with
                            // authenticator and mfaEnabled both false.
                            if (data.message.lowercase() == "already setup") {
                                binding.sAuthenticate.isChecked = false
                                Toast.makeText(
                                    this@MutiFactorAuthenticationActivity,
                                    data.message,
                                    Toast.LENGTH_SHORT,
                                ).show()
                            } else {
                                // Any other message counts as a new setup. The QR code and secret
                                // go to AuthenticationApp under the keys qrCode and secret,
                                // through plain startActivity, so returning does not trigger a
                                // status refresh here.
                                val intent =
                                    Intent(
                                        this@MutiFactorAuthenticationActivity,
                                        AuthenticationApp::class.java,
                                    )
                                intent.putExtra("qrCode", data.qrCode)
                                intent.putExtra("secret", data.secret)
                                startActivity(intent)
                            }
                            viewModel.resetAuthApp() // Reset state to prevent reprocessing
                        }
                        is UiState.Error -> {
                            binding.pbProgress.visibility = View.GONE
                            // Clearing the switches also drops the authenticator check the user
                            // just made; the refetch restores whatever the server has enabled.
                            reloadSwitchesFromServer()
                            Toast.makeText(
                                this@MutiFactorAuthenticationActivity,
                                state.message,
                                Toast.LENGTH_SHORT,
                            ).show()
                            viewModel.resetAuthApp()
                        }
                        is UiState.Initial -> {
                        }

                        is UiState.TimeOut -> {
                        }
                        is UiState.ValidationError -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * Masked number passed to the verify screen. It stays empty until setData sees a non-empty
     * mobileMfaLast4; for example "1234" gives "*** *** 1234".
     */
    var phoneNumber = ""

    /**
     * Dispatches by view id. Verify opens with plain startActivity, while add-question goes
     * through startForResult so that a RESULT_OK brings a status refresh.
     */
    override fun onClick(view: View) {
        if (view.id == R.id.tvVerify) {
            val intent = Intent(view.context, VerifyNewPhoneActivity::class.java)
            intent.putExtra("phoneNumber", phoneNumber)
            startActivity(intent)
        }
        if (view.id == R.id.tvAddQuestion) {
            val intent = Intent(view.context, AddQuestionAnswerActivity::class.java)
            startForResult.launch(intent)
        }
    }

    /**
     * Redraws the screen from one status response. Null and false are handled alike for the
     * verified flag, and null is handled like any count other than 3. The enabled flags only ever
     * check a switch, so a false or null flag leaves that switch as it was, which is why
     * reloadSwitchesFromServer clears them first. Switches are checked with isSwitchingOthers set
     * so no PUT goes out, except the authenticator, which relies on isFromApi. Any exception is
     * logged, and the remaining steps are skipped.
     */
    fun setData(data: SettingMfaModel) {
        try {
            val methodMfaCQA = PrefsManager.getMethodMfaCQA()
            // Both question cards follow the stored preference, whatever the response holds.
            if (methodMfaCQA) {
                binding.cdSecurityQuestion.visibility = View.VISIBLE
                binding.cdSecurityGrey.visibility = View.VISIBLE
            } else {
                binding.cdSecurityQuestion.visibility = View.GONE
                binding.cdSecurityGrey.visibility = View.GONE
            }
            // region mfaNumberVerified | mfaNumberVerifiedAt | mobileMfaLast4
            if (data.mfaNumberVerified != null) {
                if (data.mfaNumberVerified == true) {
                    binding.tvVerify.visibility = View.GONE
                    binding.ivVerfied.visibility = View.VISIBLE
                    // The verified label followed by formatedDate's output, which is an empty
                    // string when mfaNumberVerifiedAt is null.
                    binding.tvOtpVerifyStatus.text =
                        "${getText(com.belrivik.myearthlink.R.string.verified_at)}${
                            formatedDate(
                                data.mfaNumberVerifiedAt,
                            )
                        }"
                    // The text-message switch can be tapped only once the number is verified; both
                    // unverified branches make it unclickable.
                    binding.sMobilePass.isClickable = true
                } else {
                    binding.ivVerfied.visibility = View.GONE
                    binding.tvOtpVerifyStatus.text =
                        getText(com.belrivik.myearthlink.R.string.not_verified)
                    binding.sMobilePass.isClickable = false
                    // Only assign phone number if it is not null or empty
                    if (!data.mobileMfaLast4.isNullOrEmpty()) {
                        phoneNumber = "*** *** " + data.mobileMfaLast4
                        binding.tvVerify.visibility = View.VISIBLE
                    }
                }
            } else {
                binding.ivVerfied.visibility = View.GONE
                binding.tvOtpVerifyStatus.text =
                    getText(com.belrivik.myearthlink.R.string.not_verified)
                binding.sMobilePass.isClickable = false
                // Only assign phone number if it is not null or empty
                if (!data.mobileMfaLast4.isNullOrEmpty()) {
                    phoneNumber = "*** *** " + data.mobileMfaLast4
                    binding.tvVerify.visibility = View.VISIBLE
                }
            }

            // region mfaSMSEnabled
            if (data.mfaSMSEnabled != null) {
                if (data.mfaSMSEnabled == true) {
                    isSwitchingOthers = true
                    binding.sMobilePass.isChecked = true
                    isSwitchingOthers = false
                }
            }

            // region cqaCount
            if (data.cqaCount != null) {
                // Exactly 3 answers counts as complete. Any other count, such as 2 or 4, shows the
                // add link and red incomplete text.
                if (data.cqaCount == 3) {
                    binding.tvAddQuestion.visibility = View.GONE
                    binding.ivCompleted.visibility = View.VISIBLE
                    binding.tvQuestionVerifyStatus.text = getText(R.string.completed)
                    binding.tvQuestionVerifyStatus.setTextColor(getColor(R.color.black))
                } else {
                    binding.tvAddQuestion.visibility = View.VISIBLE
                    binding.ivCompleted.visibility = View.GONE
                    binding.tvQuestionVerifyStatus.text = getText(R.string.incomplete)
                    binding.tvQuestionVerifyStatus.setTextColor(getColor(R.color.red))
                }
            } else {
                binding.tvAddQuestion.visibility = View.VISIBLE
                binding.ivCompleted.visibility = View.GONE
                binding.tvQuestionVerifyStatus.text = getText(R.string.incomplete)
                binding.tvQuestionVerifyStatus.setTextColor(getColor(R.color.red))
            }

            // region mfaCQAEnabled
            if (data.mfaCQAEnabled != null) {
                if (data.mfaCQAEnabled == true) {
                    isSwitchingOthers = true
                    binding.sSecurity.isChecked = true
                    isSwitchingOthers = false
                }
            }

            // region mfaAuthenticatorEnabled
            if (data.mfaAuthenticatorEnabled != null) {
                if (data.mfaAuthenticatorEnabled == true) {
                    // Set before checking the switch when it is unchecked, because that change in
                    // code also fires onCheckedChanged. The flag tells that callback the change
                    // came from loaded data and not from the user.
                    isFromApi = !binding.sAuthenticate.isChecked
                    binding.sAuthenticate.isChecked = true
                }
            }
        } catch (ex: Exception) {
            Log.e("TAG_QUES", "Error in setData", ex)
        }
    }

    /**
     * Returns an empty string for null. For example, an input at 02:00 UTC is shown as the
     * previous day's month/day/year on a device five hours behind UTC.
     */
    private fun formatedDate(mFormat: String?): String {
        if (mFormat == null) {
            return ""
        }
        // 'Z' is quoted, so it matches a literal character and no offset is parsed. The time is
        // read as UTC and shown as month/day/year in the device's default zone.
        val inputFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
        inputFormat.timeZone = TimeZone.getTimeZone("UTC")
        val outputFormat = SimpleDateFormat("MM/dd/yyyy")

        var date: Date? = null
        try {
            date = inputFormat.parse(mFormat)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return outputFormat.format(date!!)
    }

    /**
     * Maps a moved switch to stored flags and a request. Turning text or questions on sends a PUT
     * with that method alone enabled and mfaEnabled true. Turning either off sends that method
     * false and mfaEnabled false. Turning the authenticator on sends no PUT and requests setup
     * data instead; turning it off sends a PUT through authenticationDisable.
     */
    override fun onCheckedChanged(
        compoundButton: CompoundButton,
        b: Boolean,
    ) {
        // Runs for user taps and also for isChecked changes made in code, but not for those made
        // while isSwitchingOthers is set.
        if (isSwitchingOthers) return
        val id = compoundButton.id
        when (id) {
            R.id.sMobilePass ->
                if (b) {
                    // The three methods are kept mutually exclusive: turning one on unchecks the
                    // other two, and the one PUT below carries all three.
                    binding.sMobilePass.isChecked = true
                    // Without the flag, unchecking the other two would run their off branches and
                    // send two more PUTs with mfaEnabled false.
                    isSwitchingOthers = true
                    binding.sSecurity.isChecked = false
                    binding.sAuthenticate.isChecked = false
                    isSwitchingOthers = false
                    otpBtn = true
                    quesBtn = false
                    authBtn = false
                    mfaEnable = true

                    mfaFunctionOTP(true, quesBtn, authBtn, mfaEnable)
                } else {
                    // Setting a switch to the state it already has fires no callback, so this line
                    // does not re-enter this method.
                    binding.sMobilePass.isChecked = false
                    otpBtn = false
                    mfaEnable = false
                    mfaFunctionOTP(otpBtn, quesBtn, authBtn, mfaEnable)
                }
            R.id.sSecurity ->
                if (b) {
                    binding.sSecurity.isChecked = true
                    isSwitchingOthers = true
                    binding.sMobilePass.isChecked = false
                    binding.sAuthenticate.isChecked = false
                    isSwitchingOthers = false
                    authBtn = false
                    otpBtn = false
                    quesBtn = true
                    mfaEnable = true
                    mfaFunctionSecurity(otpBtn, quesBtn, authBtn, mfaEnable)
                } else {
                    binding.sSecurity.isChecked = false
                    quesBtn = false
                    mfaEnable = false
                    mfaFunctionSecurity(otpBtn, quesBtn, authBtn, mfaEnable)
                }
            R.id.sAuthenticate ->
                if (b) {
                    // The other two flags are cleared, but unlike the other branches their
                    // switches are not unchecked here.
                    authBtn = true
                    otpBtn = false
                    quesBtn = false

                    // When setData checked the switch, isFromApi is true and the setup request is
                    // skipped. Clearing it means the next user tap requests setup again.
                    if (!isFromApi) {
                        authenticateApp()
                    } else {
                        isFromApi = false
                        isClickCheckBox = false
                    }
                } else {
                    binding.sAuthenticate.isChecked = false
                    authBtn = false
                    authenticationDisable(otpBtn, quesBtn)
                }
        }
    }

    /**
     * Shows the progress bar right away; the authApp collector hides it on its next state.
     */
    private fun authenticateApp() {
        binding.pbProgress.visibility = View.VISIBLE
        viewModel.authApp()
    }

    /**
     * Builds the PUT for the text-message switch. The question flag in the request is always
     * false, which keeps it exclusive of text messages; the authenticator flag and mfaEnabled come
     * from the caller.
     */
    private fun mfaFunctionOTP(
        otpMfa: Boolean,
        quesMfa: Boolean,
        authBtn: Boolean,
        mfaEnable: Boolean,
    ) {
        binding.pbProgress.visibility = View.VISIBLE
        val model = MfaPutModel()
        model.mfaSMSEnabled = otpMfa
        model.mfaEnabled = mfaEnable
        model.mfaCQAEnabled = false

        model.mfaAuthenticatorEnabled = authBtn

        viewModel.putAuth(model)
    }

    /**
     * After a refused request: the switches are cleared without sending anything, and status is
     * fetched again so they match the server.
     */
    private fun reloadSwitchesFromServer() {
        // Without the flag, each uncheck would run an off branch and send its own PUT.
        isSwitchingOthers = true
        binding.sMobilePass.isChecked = false
        binding.sSecurity.isChecked = false
        binding.sAuthenticate.isChecked = false
        isSwitchingOthers = false
        viewModel.getAuthStatus()
    }

    /**
     * Copies all four arguments into the request. From the on branch this is text false, questions
     * true, authenticator false and enabled true.
     */
    private fun mfaFunctionSecurity(
        otpMfa: Boolean,
        quesMfa: Boolean,
        authMfa: Boolean,
        mfaEnable: Boolean,
    ) {
        binding.pbProgress.visibility = View.VISIBLE

        val model = MfaPutModel()
        model.mfaSMSEnabled = otpMfa
        model.mfaAuthenticatorEnabled = authMfa
        model.mfaEnabled = mfaEnable
        model.mfaCQAEnabled = quesMfa

        viewModel.putAuth(model)
    }

    /**
     * Runs when the authenticator switch goes off, including after a reply saying it is already
     * set up. The request turns the authenticator, questions and mfaEnabled off, and passes the
     * text flag through from otpBtn.
     */
    private fun authenticationDisable(
        otpBtn: Boolean,
        quesBtn: Boolean,
    ) {
        binding.pbProgress.visibility = View.VISIBLE
        val model = MfaPutModel()
        model.mfaAuthenticatorEnabled = false

        model.mfaSMSEnabled = otpBtn
        model.mfaCQAEnabled = false
        model.mfaEnabled = false

        viewModel.putAuth(model)
    }
}
