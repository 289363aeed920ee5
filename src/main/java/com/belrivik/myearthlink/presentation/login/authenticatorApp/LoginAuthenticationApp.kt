/*
 * Runs the authenticator-app step of sign-in. The user types a code, and the activity sends it to
 * LoginViewModel along with the email and password from its launch intent, then reacts to the OTP
 * state flow the view model publishes. A successful result does one of three things: it hands off
 * to another installed app, offers to install that app through a dialog, or stores the returned
 * tokens and account data in AILoginManager and opens MainActivity. Dialog answers come back
 * through DialogFragmentReceiver callbacks keyed by the listener names in the companion object.
 * The isClickDownload field and the saved response model carry the install choice across to
 * onResume, which finishes the login when the user returns.
 */
package com.belrivik.myearthlink.presentation.login.authenticatorApp

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.data.model.OtpLoginRequestModel
import com.belrivik.myearthlink.data.model.VerifyQuesResponseModel
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.AuthenticationManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.forgotPassword.ForgotPasswordWebActivity
import com.belrivik.myearthlink.presentation.login.authenticationOption.AuthenticationMethod
import com.belrivik.myearthlink.presentation.login.viewModel.LoginViewModel
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Implements View.OnClickListener so the submit button and the choose-another-method link share
 * one onClick dispatcher, which branches on the view id.
 */
class LoginAuthenticationApp : AppCompatActivity(), View.OnClickListener {

    private var passcode: EditText? = null
    private var submit: Button? = null
    private var authenticator: TextView? = null
    private var txtMethod: TextView? = null
    /**
     * Shown while a verify request is in flight and hidden again by every state of the OTP flow
     * except Loading and Initial.
     */
    internal var progress: ProgressBar? = null
    /**
     * Empty until handleIntentData copies the launch extras. Both credentials are sent with every
     * code check and passed to AuthenticationManager.createAccount on success.
     */
    internal var mEmail: String = ""
    internal var mPassword: String = ""
    /**
     * Set only by the download button of the install dialog. onResume reads it to finish the login
     * once the user comes back from the store.
     */
    private var isClickDownload: Boolean = false

    private var txtDescribe: TextView? = null

    companion object {

        private const val ERROR_DIALOG_TITLE = "Login Error"
        const val ERROR_DIALOG_AUTHENTICATION_TITLE = "Authentication Failed"
        /**
         * Listener key shared by showLoginError's dialogs and their DialogFragmentReceiver
         * callbacks. A dialog shown with a key reports its pressed button to the callback
         * registered under the same key.
         */
        private const val AUTH_ERROR_LISTENER = "AuthErrorListener"
        /**
         * Key for the install dialog shown from the success branch. Its callback is registered in
         * openDialogHandleClick and removed in onDestroy.
         */
        private const val OPEN_CFS_APP_AUTH = "OpenCFSAppAuth"
    }

    private val viewModel: LoginViewModel by viewModel()
    /**
     * Holds the last successful verify response. onResume reads it after the user returns from the
     * store, and it is assigned before the dialog that can set isClickDownload is opened.
     */
    var verifyQuesResponseModel = VerifyQuesResponseModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_authentication_app)
        // Views are looked up first because initData and initListener use them, and the intent
        // extras are copied before any code can be submitted. Collection of the OTP state starts
        // last, once the listeners exist.
        initViews()
        handleIntentData(intent)
        initData()
        initListener()
        handleAuthenticatorOtpState()
    }

    private fun initViews() {
        passcode = findViewById(R.id.etOtp)
        submit = findViewById(R.id.btnSubmit)
        authenticator = findViewById(R.id.txtChooseAnotherMethod)
        txtMethod = findViewById(R.id.txtDontHave)
        progress = findViewById(R.id.pb)
        txtDescribe = findViewById(R.id.tvTextLabel)
    }

    /**
     * Hides the link to other methods and its label when AILoginManager reports a secondary login,
     * or when neither the OTP nor the CQA method is enabled in PrefsManager. Both are shown only
     * for a non-secondary login with at least one of those methods enabled.
     */
    private fun initData() {
        if (AILoginManager.isSecondary()) {
            authenticator?.visibility = View.GONE
            txtMethod?.visibility = View.GONE
        } else if (!PrefsManager.getMethodMfaOTP() && !PrefsManager.getMethodMfaCQA()) {
            authenticator?.visibility = View.GONE
            txtMethod?.visibility = View.GONE
        } else {
            authenticator?.visibility = View.VISIBLE
            txtMethod?.visibility = View.VISIBLE
        }
    }

    private fun initListener() {
        submit?.setOnClickListener(this)
        authenticator?.setOnClickListener(this)
        openDialogHandleClick()
    }

    /**
     * Missing extras leave the empty-string defaults in place, so a launch without them sends
     * empty credentials.
     */
    private fun handleIntentData(intent: Intent) {
        if (intent.getStringExtra("email") != null) {
            mEmail = intent.getStringExtra("email")!!
        }
        if (getIntent().getStringExtra("password") != null) {
            mPassword = intent.getStringExtra("password")!!
        }
    }

    /**
     * Collects the view model's OTP state only while the activity is at least STARTED.
     * repeatOnLifecycle cancels the collector when the activity stops and starts a new one on the
     * next start.
     */
    private fun handleAuthenticatorOtpState() {
        val activity = this@LoginAuthenticationApp
        lifecycleScope.launch {
            activity.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.otpVerifyApiState.collect { state ->
                    when (state) {
                        UiState.Loading -> {
                            progress?.visibility = View.VISIBLE
                        }
                        is UiState.ConsumerAuthError -> {
                            progress?.visibility = View.GONE
                            showLoginError(5001, true)
                        }
                        is UiState.Error -> {
                            progress?.visibility = View.GONE
                            Toast.makeText(this@LoginAuthenticationApp, "Failed to verify OTP", Toast.LENGTH_SHORT).show()
                        }

                        // Initial needs no UI change but still reaches the clear call after the
                        // when.
                        UiState.Initial -> {

                        }

                        is UiState.Success -> {
                            progress?.visibility = View.GONE
                            verifyQuesResponseModel = state.data

                            // Three outcomes depend on the response flags. With cfs3 and no
                            // EarthLink email, the login hands off to the other app. With cfs3 and
                            // an email, it offers the install dialog only if the user has not
                            // opted out and the app is absent. Everything else completes the login
                            // here; for example, cfs3 true with hasEarthLinkEmail true and the app
                            // installed falls through to the last branch.
                            if (verifyQuesResponseModel.cfs3 && !verifyQuesResponseModel.hasEarthLinkEmail) {
                                // Any exception while launching the app or showing the dialog is
                                // caught and dropped, so the activity stays on this screen.
                                try {
                                    if (appInstalledOrNot()) {
                                        // Starts the other app's launch activity, then finishes
                                        // this one so it leaves the back stack.
                                        val launchIntent = packageManager.getLaunchIntentForPackage("com.belrivik.app")
                                        startActivity(launchIntent)
                                        finish()
                                    } else {
                                        // The callback registered in openDialogHandleClick handles
                                        // the user's answer to this dialog.
                                        UIUtils.showDialogCfs(OPEN_CFS_APP_AUTH)
                                    }
                                } catch (ignored: Exception) {
                                }
                            } else if (verifyQuesResponseModel.cfs3 && verifyQuesResponseModel.hasEarthLinkEmail && !PrefsManager.getIsNotAskMeAgain() && !appInstalledOrNot()) {
                                openCfsEarthlinkDialog(verifyQuesResponseModel)
                            } else {
                                // The timestamp uses the default locale's date-time style and is
                                // stored as the sync session time.
                                val currentDateTimeString = SimpleDateFormat.getDateTimeInstance().format(Date())
                                // Stores the credentials and every session field from the
                                // response. The same sequence appears in the decline button of
                                // openCfsEarthlinkDialog and in onResume, so a change here usually
                                // belongs in all three.
                                AuthenticationManager.singleton().createAccount(mEmail, mPassword)
                                AILoginManager.setConsumerAuthToken(verifyQuesResponseModel.authToken)
                                AILoginManager.setHasElnkEmail(verifyQuesResponseModel.hasEarthLinkEmail)
                                AILoginManager.setOwnerId(verifyQuesResponseModel.ownerId)
                                AILoginManager.setConsumerAuthRefreshToken(verifyQuesResponseModel.refreshToken)
                                AILoginManager.setConsumerUUID(verifyQuesResponseModel.refreshToken)
                                AILoginManager.setABSyncSession(verifyQuesResponseModel.sessionId)
                                AILoginManager.setConsumerUUID(verifyQuesResponseModel.uuid)
                                AILoginManager.setABSyncSessionTimestamp(currentDateTimeString)
                                AILoginManager.setRole(verifyQuesResponseModel.role)
                                AILoginManager.setMigrated(verifyQuesResponseModel.migrated)
                                AILoginManager.setAccountNumber(verifyQuesResponseModel.accountNumber.toString())
                                AILoginManager.setUserId(verifyQuesResponseModel.userId)
                                AILoginManager.setTokenExpiration(verifyQuesResponseModel.tokenExpiration)
                                // Session start is stored in whole seconds since the epoch; for
                                // example, 1,700,000,000,123 ms becomes 1,700,000,000.
                                AILoginManager.setSessionStart((System.currentTimeMillis() / 1000).toInt())
                                Log.d("TAG", "User login completed successfully")

                                // A successful login clears the flag that showLoginError sets when
                                // it shows an authentication dialog.
                                if (PrefsManager.getLoginForAuthenticationError()) {
                                    PrefsManager.setLoginForAuthenticationError(false)
                                }


                                // When IsNewPasswordNeeded is set, as the showLoginError callback
                                // does, the flag is cleared here. Mail sessions are recreated only
                                // for accounts with an EarthLink email.
                                if (PrefsManager.getIsNewPasswordNeeded()) {
                                    PrefsManager.setIsNewPasswordNeeded(false)
                                    if (AILoginManager.getHasElnkEmail()) {
                                        MessageManager.singleton().createSessionsAgain()
                                    }
                                }
                                // loginComplete and the sign-in analytics event run only when the
                                // network check passes. MainActivity opens either way.
                                if (NetworkUtils.isNetworkAvailable(this@LoginAuthenticationApp, true, false)) {
                                    AndroidUtils.runOnUIThread { AILoginManager.loginComplete() }
                                    ApplicationFirebaseEventQueue().fireEvent("MyAccount_SignIn", 1)
                                }
                                val intent = Intent(this@LoginAuthenticationApp, MainActivity::class.java)
                                startActivity(intent)
                                finish()

                            }
                        }
                        is UiState.TimeOut -> {
                            progress?.visibility = View.GONE
                            Toast.makeText(this@LoginAuthenticationApp, "Failed to verify OTP", Toast.LENGTH_SHORT).show()
                        }
                        is UiState.ValidationError -> {
                            progress?.visibility = View.GONE
                            Toast.makeText(this@LoginAuthenticationApp, "Failed to verify OTP", Toast.LENGTH_SHORT).show()
                        }


                    }
                    // Runs after every state, including Initial and Loading, so each emission is
                    // followed by a call that clears the view model's OTP state.
                    viewModel.clearOtpVerifyState()
                }
            }
        }
    }

    /**
     * Registers the install-dialog callback under OPEN_CFS_APP_AUTH. initListener calls this
     * during onCreate, before the success branch can show that dialog. Only the positive button
     * acts: it opens the store listing and finishes this activity.
     */
    private fun openDialogHandleClick(){
        val activity = this@LoginAuthenticationApp
        DialogFragmentReceiver.registerDialogListener(OPEN_CFS_APP_AUTH) { intent ->
            val buttonPressed = intent?.getIntExtra("ButtonPressed", 0)
            // A null intent or a missing extra yields null or 0, neither of which matches
            // BUTTON_POSITIVE, so nothing happens.
            if (buttonPressed != null && buttonPressed == AlertDialog.BUTTON_POSITIVE) {
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.belrivik.app")
                        )
                    )
                    activity.finish()
                } catch (ignored: Exception) {
                }
            }
        }
    }


    override fun onClick(view: View) {
        when {
            view.id == R.id.btnSubmit -> when {
                // Whitespace and control characters up to U+0020 are trimmed, so a code made only
                // of spaces is rejected with a toast and no request is sent.
                passcode?.text.toString().trim { it <= ' ' }.isEmpty() -> Toast.makeText(this, "Please fill the Verification field", Toast.LENGTH_SHORT).show()
                else -> verifyOtpApi()
            }
            // Passes the credentials to the method picker with an isFrom marker. This activity is
            // not finished, so it stays on the back stack.
            view.id == R.id.txtChooseAnotherMethod -> startActivity(Intent(this, AuthenticationMethod::class.java).putExtra("email", mEmail).putExtra("password", mPassword).putExtra("isFrom", "Authenticator"))
        }
    }


    /**
     * Builds the request the view model sends. The result arrives through otpVerifyApiState, not
     * as a return value.
     */
    private fun verifyOtpApi() {
        val otpRequestModel = OtpLoginRequestModel()
        otpRequestModel.setEmail(mEmail)
        otpRequestModel.setPassword(mPassword)
        otpRequestModel.setAuthenticationCode(passcode?.text.toString().trim { it <= ' ' })
        // The device id is the stored Firebase token joined to the email with a hyphen; for
        // example, token abc and email user give abc-user.
        otpRequestModel.setDeviceId(PrefsManager.getFirebaseToken() + "-" + mEmail)
        otpRequestModel.setAuthenticationMethod("authenticator")
        viewModel.verifyOtp(otpRequestModel)
    }

    /**
     * Chooses one of three dialogs by error number and flag. 5001 with the flag shows the
     * authentication dialog. 423001 with the flag shows a yes/no reset-password prompt only when
     * the stored count is a multiple of 6. Every other case, including 423001 between multiples,
     * shows the default login error, and a 423001 there adds one to the count.
     */
    fun showLoginError(errorNumber: Long, shouldShowAuthErrorBox: Boolean) {
        if (errorNumber == 5001L && shouldShowAuthErrorBox) {
            PrefsManager.setLoginForAuthenticationError(true)
            UIUtils.showDialog(ERROR_DIALOG_AUTHENTICATION_TITLE, resources.getString(R.string.login_error_authentication_issue_otp), getString(R.string.ok), null, null, AUTH_ERROR_LISTENER, null)
            // The callback runs for any button, sets the two flags and then removes itself, so a
            // later dialog under the same key needs a fresh registration.
            DialogFragmentReceiver.registerDialogListener(AUTH_ERROR_LISTENER) { intent ->
                PrefsManager.setShouldShowLoginLayout(true)
                PrefsManager.setIsNewPasswordNeeded(true)
                DialogFragmentReceiver.unregisterDialogListener(AUTH_ERROR_LISTENER)
            }

        } else if (errorNumber == 423001L && shouldShowAuthErrorBox && PrefsManager.getResetPasswordPopUpCount() % 6 == 0) {
            PrefsManager.setLoginForAuthenticationError(true)
            val activity: Activity? = this
            UIUtils.showDialog(ERROR_DIALOG_AUTHENTICATION_TITLE, resources.getString(R.string.login_error_authentication_423_issue), getString(R.string.yes), getString(R.string.no), null, AUTH_ERROR_LISTENER, null)
            DialogFragmentReceiver.registerDialogListener(AUTH_ERROR_LISTENER) { intent ->
                if (intent != null && intent.getIntExtra("ButtonPressed", 0) == AlertDialog.BUTTON_POSITIVE) {
                    activity?.let {
                        startActivity(Intent(it, ForgotPasswordWebActivity::class.java))
                    }
                } else if (intent != null && intent.getIntExtra("ButtonPressed", 0) == AlertDialog.BUTTON_NEGATIVE) {
                    PrefsManager.setResetPasswordPopUpCount(PrefsManager.getResetPasswordPopUpCount() + 1)
                }
                PrefsManager.setShouldShowLoginLayout(true)
            }
        } else {
            if (errorNumber == 423001L) {
                PrefsManager.setResetPasswordPopUpCount(PrefsManager.getResetPasswordPopUpCount() + 1)
            }
            UIUtils.showDialog(ERROR_DIALOG_TITLE, resources.getString(R.string.login_error_default))
        }
    }



    /**
     * Shows a non-cancelable dialog offering the other app, so the user must press one of its
     * buttons. data must be a VerifyQuesResponseModel, because the decline button casts it and any
     * other type throws ClassCastException there.
     */
    internal fun openCfsEarthlinkDialog(data: Any) {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_cfs_earthlink_layout, null)
        builder.setView(dialogView)
        val dialog = builder.create()
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.show()

        val positiveButton = dialogView.findViewById<Button>(R.id.positive_button)
        val negativeButton = dialogView.findViewById<Button>(R.id.negative_button)
        val txtMessage = dialogView.findViewById<TextView>(R.id.txtMessage)
        val switchOnOff = dialogView.findViewById<SwitchCompat>(R.id.switchOnOff)
        val activity: Activity? = this


        txtMessage.text = getString(R.string.please_download_our_new_android_app)
        positiveButton.setOnClickListener {
            try {
                // The flag is set before leaving for the store so that onResume completes the
                // login when the activity comes back to the front.
                isClickDownload = true
                dialog.dismiss()
                activity!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrivik.app")))

            } catch (ignored: Exception) {
            }

        }
        // Declining completes the login immediately with the passed model, following the same
        // steps as the success branch of the OTP state.
        negativeButton.setOnClickListener {
            dialog.dismiss()
            val currentDateTimeString = SimpleDateFormat.getDateTimeInstance().format(Date())
            AuthenticationManager.singleton().createAccount(mEmail, mPassword)
            val model = data as VerifyQuesResponseModel
            AILoginManager.setConsumerAuthToken(model.authToken)
            AILoginManager.setHasElnkEmail(model.hasEarthLinkEmail)
            AILoginManager.setOwnerId(model.ownerId)
            AILoginManager.setConsumerAuthRefreshToken(model.refreshToken)
            AILoginManager.setConsumerUUID(model.refreshToken)
            AILoginManager.setABSyncSession(model.sessionId)
            AILoginManager.setConsumerUUID(model.uuid)
            AILoginManager.setABSyncSessionTimestamp(currentDateTimeString)
            AILoginManager.setRole(model.role)
            AILoginManager.setMigrated(model.migrated)
            AILoginManager.setAccountNumber(model.accountNumber.toString())
            AILoginManager.setUserId(model.userId)
            AILoginManager.setTokenExpiration(model.tokenExpiration)
            AILoginManager.setSessionStart((System.currentTimeMillis() / 1000).toInt())
            Log.d("TAG", "User login completed successfully")

            if (PrefsManager.getLoginForAuthenticationError()) {
                PrefsManager.setLoginForAuthenticationError(false)
            }


            if (PrefsManager.getIsNewPasswordNeeded()) {
                PrefsManager.setIsNewPasswordNeeded(false)
                if (AILoginManager.getHasElnkEmail()) {
                    MessageManager.singleton().createSessionsAgain()
                }
            }
            if (NetworkUtils.isNetworkAvailable(activity, true, false)) {
                AndroidUtils.runOnUIThread { AILoginManager.loginComplete() }
                ApplicationFirebaseEventQueue().fireEvent("MyAccount_SignIn", 1)
            }


            startActivity(Intent(this@LoginAuthenticationApp, MainActivity::class.java))
            finish()

        }

        // Every toggle writes the opt-out at once. When it is true, the success branch skips this
        // dialog on later logins.
        switchOnOff.setOnCheckedChangeListener { buttonView, isChecked ->
            PrefsManager.setIsNotAskMeAgain(isChecked)
        }

    }

    /**
     * True only when the package manager resolves com.belrivik.app. NameNotFoundException means
     * it is not installed.
     */
    internal fun appInstalledOrNot(): Boolean {
        var app_installed = false
        val pm = applicationContext.packageManager
        try {
            pm.getPackageInfo("com.belrivik.app", PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    override fun onResume() {
        // Finish the login when the user comes back after opening the store page
        if (isClickDownload) {
            // Uses the verifyQuesResponseModel saved by the success branch, the same model the
            // install dialog was given.
            val currentDateTimeString = SimpleDateFormat.getDateTimeInstance().format(Date())
            AuthenticationManager.singleton().createAccount(mEmail, mPassword)
            AILoginManager.setConsumerAuthToken(verifyQuesResponseModel.authToken)
            AILoginManager.setHasElnkEmail(verifyQuesResponseModel.hasEarthLinkEmail)
            AILoginManager.setOwnerId(verifyQuesResponseModel.ownerId)
            AILoginManager.setConsumerAuthRefreshToken(verifyQuesResponseModel.refreshToken)
            AILoginManager.setConsumerUUID(verifyQuesResponseModel.refreshToken)
            AILoginManager.setABSyncSession(verifyQuesResponseModel.sessionId)
            AILoginManager.setConsumerUUID(verifyQuesResponseModel.uuid)
            AILoginManager.setABSyncSessionTimestamp(currentDateTimeString)
            AILoginManager.setRole(verifyQuesResponseModel.role)
            AILoginManager.setMigrated(verifyQuesResponseModel.migrated)
            AILoginManager.setAccountNumber(verifyQuesResponseModel.accountNumber.toString())
            AILoginManager.setUserId(verifyQuesResponseModel.userId)
            AILoginManager.setTokenExpiration(verifyQuesResponseModel.tokenExpiration)
            AILoginManager.setSessionStart((System.currentTimeMillis() / 1000).toInt())
            Log.d("TAG", "User login completed successfully")



            if (PrefsManager.getLoginForAuthenticationError()) {
                PrefsManager.setLoginForAuthenticationError(false)
            }


            if (PrefsManager.getIsNewPasswordNeeded()) {
                PrefsManager.setIsNewPasswordNeeded(false)
                if (AILoginManager.getHasElnkEmail()) {
                    MessageManager.singleton().createSessionsAgain()
                }
            }
            if (NetworkUtils.isNetworkAvailable(this, true, false)) {
                AndroidUtils.runOnUIThread { AILoginManager.loginComplete() }
                ApplicationFirebaseEventQueue().fireEvent("MyAccount_SignIn", 1)
            }


            startActivity(Intent(this@LoginAuthenticationApp, MainActivity::class.java))
            finish()
        }
        // super.onResume runs after the login steps, even when finish has just been called.
        super.onResume()
    }



    override fun onDestroy() {
        // Removes the install-dialog callback registered through initListener. That lambda
        // captures this activity.
        DialogFragmentReceiver.unregisterDialogListener(OPEN_CFS_APP_AUTH)

        super.onDestroy()
    }


}
