/*
 * Runs the SMS one-time-code step of sign-in. It reads the credentials passed in the launching
 * intent, asks the view model for a code right away, and then collects two state flows from the
 * view model: one for sending the code and one for checking it. A successful check does one of
 * three things: it hands off to a separate companion app, offers to install that app, or stores
 * the session in AILoginManager and opens MainActivity. That session-storing sequence appears in
 * three places: verify success, the install dialog's negative button, and onResume after a
 * download tap. verifyQuesResponseModel carries the response between them. Dialog button results
 * arrive through DialogFragmentReceiver listeners keyed by string tags.
 */
package com.belrivik.myearthlink.presentation.login.loginWithOtp

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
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
import com.belrivik.myearthlink.presentation.multiFactorAuth.model.GetOtpResponseModel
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

class LoginWithOtpActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Both mEmail and mUsername come from the "email" extra. mUsername is sent to getOtp and as
     * the request email. mEmail forms the device id suffix and is forwarded to the
     * alternate-method screen.
     */
    private var mEmail: String? = null
    private var mUsername: String? = null
    /**
     * Both fields come from the "password" extra; later code reads only mPassword.
     */
    private var mPass: String? = null
    private var mPassword: String? = null
    /**
     * Session values are filled from a verification response just before they are pushed into
     * AILoginManager, so they hold nothing meaningful until a verify succeeds.
     */
    private var mAuthToken: String? = null
    private var mRefreshToken: String? = null
    private var mSessionKey: String? = null
    private var mRole: String? = null
    private var mAccountNumber: String? = null
    private var mUUID: String? = null
    /**
     * Seconds since the epoch, truncated to Int when the session is stored.
     */
    private var mSessionStart = 0
    private var mUserId = 0
    private var mOwnerId = 0
    private var mTokenExpiration = 0
    private var isFrom: String? = ""
    private var mSessionRetried = false
    private var mIsMigrated = false
    private var mHasEarthlinkEmail = false


    /**
     * These stay null until initViews runs; every use goes through ?., so a view that was not
     * found just skips its action.
     */
    private var btnVerifyOtp: Button?= null
    private var tvResend: TextView?= null
    private var pbOtpVerify: ProgressBar?= null
    private var etOtp: EditText?= null
    private var tvTryAnotherMethod: TextView?= null

    /**
     * Set when the user taps download in the install dialog; onResume checks it to finish the
     * login once the user comes back from the store.
     */
    var isClickDownload: Boolean = false

    private val viewModel: LoginViewModel by viewModel()

    companion object {
        const val ERROR_DIALOG_AUTHENTICATION_TITLE = "Authentication Failed"
        // Tag that links the install prompt shown by UIUtils.showDialogCfs to the listener
        // registered in openDialogHandleClick; onDestroy removes that listener.
        private const val OPEN_CFS_APP_OTP = "OpenCFSAppOtp"
        private const val AUTH_ERROR_LISTENER = "AuthErrorListener"
        private const val ERROR_DIALOG_TITLE = "Login Error"
    }

    /**
     * Starts as an empty model and is replaced by each successful verify response, so onResume can
     * rebuild the session from it after a store visit.
     */
    var verifyQuesResponseModel: VerifyQuesResponseModel = VerifyQuesResponseModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_otp)

        // Order matters: the extras must be read before getOtp so that mUsername is set, and views
        // must exist before listeners attach. With no "email" extra, getOtp receives an empty
        // string.
        handleIntentData()
        initViews()
        initListeners()

        viewModel.getOtp(mUsername ?: "")

        // Collection runs only while the activity is at least started and is cancelled when it
        // stops, so UI updates never reach a stopped screen.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED){
                viewModel.otpApiState.collect{
                    handleGetOtpResponse(it)
                }
            }
        }


        // A separate coroutine is needed because collect suspends for as long as the flow runs;
        // one launch cannot serve both flows.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED){
                viewModel.otpVerifyApiState.collect{
                    handleOtpVerification(it)
                }
            }
        }


        // Registered during creation so the listener exists before the install prompt can be shown
        // from a verify result.
        openDialogHandleClick()
    }

    fun initViews(){
        tvResend = findViewById(R.id.tvResend)
        pbOtpVerify = findViewById(R.id.pbOtpVerify)
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp)
        etOtp = findViewById(R.id.etOtp)
        tvTryAnotherMethod = findViewById(R.id.txtChooseMethod)
        // The alternate-method link is hidden for secondary logins. Otherwise it shows only when
        // at least one of the two MFA method preferences is enabled.
        if (AILoginManager.isSecondary()){
            tvTryAnotherMethod?.visibility = View.GONE
        }else{
            if (!PrefsManager.getMethodMfaCQA() &&
                !PrefsManager.getMethodMfaAuth()
                ){
                tvTryAnotherMethod?.visibility = View.GONE
            }else{
                tvTryAnotherMethod?.visibility = View.VISIBLE
            }
        }
    }

    fun initListeners(){
        tvResend?.setOnClickListener(this)
        btnVerifyOtp?.setOnClickListener(this)
        tvTryAnotherMethod?.setOnClickListener(this)
    }

    fun handleIntentData() {
        // Each extra is read only when present. Missing extras leave the fields null, and isFrom
        // stays empty.
        if (intent.getStringExtra("email") != null) {
            mEmail = intent.getStringExtra("email")
            mUsername = intent.getStringExtra("email")
        }
        if (intent.getStringExtra("password") != null) {
            mPass = intent.getStringExtra("password")
            mPassword = intent.getStringExtra("password")
        }
        if (intent.getStringExtra("isFrom") != null) {
            isFrom = intent.getStringExtra("isFrom")
        }
    }

    /**
     * Every failure variant goes through handleOtpError, which hides the spinner and shows a
     * toast. Only Success hides the spinner with a confirmation, and Initial does nothing.
     */
    fun handleGetOtpResponse(state: UiState<GetOtpResponseModel>) {
        when (state){
            is UiState.Loading -> {
                pbOtpVerify?.visibility = View.VISIBLE
            }
            is UiState.ConsumerAuthError -> {
                handleOtpError()
            }
            is UiState.Error -> {
                handleOtpError()
            }
            UiState.Initial ->{

            }
            is UiState.Success -> {
                pbOtpVerify?.visibility = View.GONE
                Toast.makeText(this, "OTP send", Toast.LENGTH_SHORT).show()
            }
            is UiState.TimeOut -> {
                handleOtpError()
            }
            is UiState.ValidationError -> {
                handleOtpError()
            }
        }
        // Runs after every handled value, Initial included, so each send result is consumed once
        // and then reset through the view model.
        viewModel.clearSendOtpState()
    }

    /**
     * Error, TimeOut and ValidationError only hide the spinner and show a toast. ConsumerAuthError
     * goes through showLoginError with code 5001, which shows the authentication dialog. Success
     * picks one of three paths from the response flags. For example, cfs3=true with
     * hasEarthLinkEmail=false never stores a session. It either launches the companion app and
     * finishes, or shows the install prompt.
     */
    fun handleOtpVerification(otpVerificationState: UiState<VerifyQuesResponseModel>) {
        when(otpVerificationState){
            is UiState.ConsumerAuthError -> {
                pbOtpVerify?.visibility = View.GONE
                showLoginError(
                    5001,
                    true)
            }
            is UiState.Error -> {
                pbOtpVerify?.visibility = View.GONE
                Toast.makeText(this, "Failed to verify OTP", Toast.LENGTH_SHORT).show()
            }
            UiState.Initial -> {

            }
            is UiState.Loading -> {
                pbOtpVerify?.visibility = View.VISIBLE
            }
            is UiState.Success -> {
                val verifyResponse = otpVerificationState.data
                pbOtpVerify?.visibility = View.GONE
                // Saved before branching so that the download path, which leaves for the store,
                // can still complete the login in onResume.
                verifyQuesResponseModel = verifyResponse
                // Example: cfs3=true, hasEarthLinkEmail=true, "don't ask again" off and the
                // companion app not installed leads to the custom dialog. If the app is installed,
                // the option is set, or cfs3 is false, the final branch stores the session
                // directly.
                if (verifyResponse.cfs3 && !verifyResponse.hasEarthLinkEmail) {
                    try {
                        if (appInstalledOrNot()) {
                            // Opens the companion app by package name and closes this screen so
                            // back does not return to the code prompt.
                            startActivity(getPackageManager().getLaunchIntentForPackage("com.belrivik.app"))
                            finish()
                        } else {
                            UIUtils.showDialogCfs(OPEN_CFS_APP_OTP)
                        }
                    } catch (e: Exception) {

                    }
                } else if (verifyResponse.cfs3 && verifyResponse.hasEarthLinkEmail && !PrefsManager.getIsNotAskMeAgain() && !appInstalledOrNot()) {
                    openCfsEarthlinkDialog(verifyResponse)
                }else{
                    mAuthToken = verifyResponse.authToken
                    mRefreshToken = verifyResponse.refreshToken
                    mSessionKey = verifyResponse.sessionId
                    mSessionRetried = false
                    mRole = verifyResponse.role
                    mIsMigrated = verifyResponse.migrated
                    mOwnerId = verifyResponse.ownerId
                    mAccountNumber = verifyResponse.accountNumber.toString()
                    mUserId = verifyResponse.userId
                    mTokenExpiration = verifyResponse.tokenExpiration
                    mHasEarthlinkEmail = verifyResponse.hasEarthLinkEmail
                    mUUID = verifyResponse.uuid

                    // Session start is recorded in whole seconds.
                    mSessionStart = (System.currentTimeMillis() / 1000).toInt()
                    // A timestamp formatted with the default locale's date-time style, stored as
                    // the session timestamp string.
                    val timeStamp = SimpleDateFormat.getDateTimeInstance().format(Date())

                    // The account is created from the original credentials before the session
                    // fields are handed to AILoginManager.
                    AuthenticationManager.singleton().createAccount(mUsername, mPassword)
                    AILoginManager.setConsumerAuthToken(mAuthToken)
                    AILoginManager.setHasElnkEmail(mHasEarthlinkEmail)
                    AILoginManager.setOwnerId(mOwnerId)
                    AILoginManager.setConsumerAuthRefreshToken(mRefreshToken)
                    AILoginManager.setConsumerUUID(mRefreshToken)
                    AILoginManager.setABSyncSession(mSessionKey)
                    AILoginManager.setConsumerUUID(mUUID)
                    AILoginManager.setABSyncSessionTimestamp(timeStamp)
                    AILoginManager.setRole(mRole)
                    AILoginManager.setMigrated(mIsMigrated)
                    AILoginManager.setAccountNumber(mAccountNumber)
                    AILoginManager.setUserId(mUserId)
                    AILoginManager.setTokenExpiration(mTokenExpiration)
                    AILoginManager.setSessionStart(mSessionStart)
                    Log.d("TAG", "User login completed successfully")
                    // Clears the flag that showLoginError sets when an authentication dialog is
                    // shown.
                    if (PrefsManager.getLoginForAuthenticationError()) {
                        PrefsManager.setLoginForAuthenticationError(false)
                    }
                    // This flag is set by the authentication-error listener. On the next
                    // successful login it is cleared, and message sessions are recreated for
                    // accounts that have an email.
                    if (PrefsManager.getIsNewPasswordNeeded()) {
                        PrefsManager.setIsNewPasswordNeeded(false)
                        if (AILoginManager.getHasElnkEmail()) {
                            MessageManager.singleton().createSessionsAgain()
                        }
                    }

                    // loginComplete and the sign-in analytics event run only when a network is
                    // reported; MainActivity opens either way.
                    if (NetworkUtils.isNetworkAvailable(this, true, false)) {
                        AndroidUtils.runOnUIThread {
                            AILoginManager.loginComplete()
                        }
                        val event = ApplicationFirebaseEventQueue()
                        event.fireEvent("MyAccount_SignIn", 1)
                    }
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }
            }
            is UiState.TimeOut -> {
                pbOtpVerify?.visibility = View.GONE
                Toast.makeText(this, "Failed to verify OTP", Toast.LENGTH_SHORT).show()
            }
            is UiState.ValidationError -> {
                pbOtpVerify?.visibility = View.GONE
                Toast.makeText(this, "Failed to verify OTP", Toast.LENGTH_SHORT).show()
            }
        }

        // Resets the verify state after each handled value, like the send flow above.
        viewModel.clearOtpVerifyState()
    }


    fun handleOtpError(){
        pbOtpVerify?.visibility = View.GONE
        Toast.makeText(this, "Failed to send otp", Toast.LENGTH_SHORT).show()
    }

    private fun openDialogHandleClick() {
        // A null intent gives null, and a missing extra gives 0. Neither equals BUTTON_POSITIVE,
        // so only a positive press opens the store page and finishes this screen.
        DialogFragmentReceiver.registerDialogListener(OPEN_CFS_APP_OTP) { intent: Intent? ->
            val buttonPressed = intent?.getIntExtra("ButtonPressed", 0)
            if ((buttonPressed == DialogInterface.BUTTON_POSITIVE)) {
                try {
                    startActivity(
                        Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("https://play.google.com/store/apps/details?id=com.belrivik.app")
                        )
                    )
                    finish()
                } catch (e: Exception) {
                }
            }
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The toolbar up arrow is routed through the back dispatcher, so it behaves like a system
        // back press.
        if (id == android.R.id.home) {
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.tvResend){
            viewModel.getOtp(mUsername ?: "")
        }else if (view.id == R.id.btnVerifyOtp){
            // The trim drops leading and trailing whitespace and control characters, so a blank
            // entry shows a toast and sends nothing.
            if (etOtp?.text.toString().trim { it <= ' ' }.isEmpty()){
                Toast.makeText(this@LoginWithOtpActivity, "Please fill the OTP field", Toast.LENGTH_SHORT).show()
            }else{
                val otpRequest = OtpLoginRequestModel()
                otpRequest.email = mUsername
                otpRequest.password = mPassword
                otpRequest.authenticationCode = etOtp?.text.toString().trim { it <= ' ' }
                // The device id joins the stored push token and mEmail with a hyphen. In a Kotlin
                // string join, a null on either side appears as the text "null".
                otpRequest.deviceId = PrefsManager.getFirebaseToken()+ "-" +mEmail
                // The method is fixed to "sms" because this screen only handles codes sent by text
                // message.
                otpRequest.authenticationMethod= "sms"
                viewModel.verifyOtp(otpRequest)
            }
        }else if (view.id == R.id.txtChooseMethod){
            // Forwards the credentials to the method chooser and marks the origin as "Sms"; this
            // screen stays on the back stack.
            startActivity(
                Intent(this, AuthenticationMethod::class.java)
                    .putExtra("email", mEmail)
                    .putExtra("password", mPassword)
                    .putExtra("isFrom", "Sms")
            )
        }
    }

    /**
     * Three outcomes. Code 5001 with the box allowed shows a one-button authentication dialog.
     * Code 423001 shows a yes/no reset prompt only when the stored popup count is a multiple of 6.
     * Everything else shows the default error. Example: at count 12, 12 % 6 = 0 and the prompt
     * appears; pressing no raises the count to 13. The next five 423001 errors fall to the default
     * dialog and raise it to 18, where the prompt returns.
     */
    fun showLoginError(errorNumber: Long, shouldShowAuthErrorBox: Boolean) {
        val resources = resources
        val ERROR_DIALOG_AUTHENTICATION_TITLE = "Authentication Failed"
        val ERROR_DIALOG_TITLE = "Login Error"
        val AUTH_ERROR_LISTENER = "AuthErrorListener"
        if (errorNumber == 5001L && shouldShowAuthErrorBox) {
            PrefsManager.setLoginForAuthenticationError(true)
            UIUtils.showDialog(
                ERROR_DIALOG_AUTHENTICATION_TITLE,
                resources.getString(R.string.login_error_authentication_issue_otp),
                getString(R.string.ok),
                null,
                null,
                AUTH_ERROR_LISTENER,
                null
            )
            // This listener removes itself after its first callback. It sets the flags that the
            // next successful login reads to clear the new-password state.
            DialogFragmentReceiver.registerDialogListener(AUTH_ERROR_LISTENER) {intent: Intent? ->
                PrefsManager.setShouldShowLoginLayout(true)
                PrefsManager.setIsNewPasswordNeeded(true)
                DialogFragmentReceiver.unregisterDialogListener(
                    AUTH_ERROR_LISTENER
                )
            }
        } else if (errorNumber == 423001L && shouldShowAuthErrorBox && PrefsManager.getResetPasswordPopUpCount() % 6 == 0) {
            PrefsManager.setLoginForAuthenticationError(true)
            UIUtils.showDialog(
                ERROR_DIALOG_AUTHENTICATION_TITLE,
                resources.getString(R.string.login_error_authentication_423_issue),
                getString(R.string.yes),
                getString(R.string.no),
                null,
                AUTH_ERROR_LISTENER,
                null
            )
            // Positive opens the forgot-password page, and negative raises the popup count. Any
            // callback, including one with a null intent, sets the show-login-layout flag.
            DialogFragmentReceiver.registerDialogListener(AUTH_ERROR_LISTENER) { intent: Intent? ->
                if (intent != null && intent.getIntExtra(
                        "ButtonPressed", 0
                    ) == DialogInterface.BUTTON_POSITIVE
                ) {
                    val ip = Intent(this, ForgotPasswordWebActivity::class.java)
                    startActivity(ip)
                } else if (intent != null && intent.getIntExtra(
                        "ButtonPressed", 0
                    ) == DialogInterface.BUTTON_NEGATIVE
                ) {
                    PrefsManager.setResetPasswordPopUpCount(PrefsManager.getResetPasswordPopUpCount() + 1)
                }
                PrefsManager.setShouldShowLoginLayout(true)
            }
        } else {
            // The counter also advances for 423001 errors that fall here, which is what moves it
            // toward the next multiple of 6.
            if (errorNumber == 423001L) {
                PrefsManager.setResetPasswordPopUpCount(PrefsManager.getResetPasswordPopUpCount() + 1)
            }
            UIUtils.showDialog(
                ERROR_DIALOG_TITLE,
                resources.getString(R.string.login_error_default)
            )
        }
    }

    private fun openCfsEarthlinkDialog(verifyResponse: VerifyQuesResponseModel) {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        // Inflated with no parent, so the dialog window supplies the layout parameters.
        val dialogView = inflater.inflate(R.layout.dialog_cfs_earthlink_layout, null)
        builder.setView(dialogView)

        val dialog = builder.create()
        // A transparent window background lets the custom layout's own shape show without the
        // default dialog frame.
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Not cancelable, so only the two buttons can close it; the user must either download or
        // continue.
        dialog.setCancelable(false)
        dialog.show()

        val positiveButton = dialogView.findViewById<Button>(R.id.positive_button)
        val negativeButton = dialogView.findViewById<Button>(R.id.negative_button)
        val msg = dialogView.findViewById<TextView>(R.id.txtMessage)
        val switchOnOFf = dialogView.findViewById<SwitchCompat>(R.id.switchOnOff)

        msg.text = getString(R.string.please_download_our_new_android_app)

        // isClickDownload is set before leaving for the store. When the user returns, onResume
        // completes the login from verifyQuesResponseModel.
        positiveButton.setOnClickListener {
            try {
                isClickDownload = true
                dialog.dismiss()
                startActivity(
                    Intent(
                        "android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/details?id=com.belrivik.app")
                    )
                )
            } catch (_: Exception) {

            }
        }

        // Continues without the companion app and runs the same session-storing sequence as the
        // verify success path, ending in MainActivity.
        negativeButton.setOnClickListener {
            dialog.dismiss()

            mAuthToken = verifyResponse.authToken
            mRefreshToken = verifyResponse.refreshToken
            mSessionKey = verifyResponse.sessionId
            mSessionRetried = false
            mRole = verifyResponse.role
            mIsMigrated = verifyResponse.migrated
            mOwnerId = verifyResponse.ownerId
            mAccountNumber = verifyResponse.accountNumber.toString()
            mUserId = verifyResponse.userId
            mTokenExpiration = verifyResponse.tokenExpiration
            mHasEarthlinkEmail = verifyResponse.hasEarthLinkEmail
            mUUID = verifyResponse.uuid

            mSessionStart = (System.currentTimeMillis() / 1000).toInt()
            val timeStamp = SimpleDateFormat.getDateTimeInstance().format(Date())

            AuthenticationManager.singleton().createAccount(mUsername, mPassword)

            AILoginManager.setConsumerAuthToken(mAuthToken)
            AILoginManager.setHasElnkEmail(mHasEarthlinkEmail)
            AILoginManager.setOwnerId(mOwnerId)
            AILoginManager.setConsumerAuthRefreshToken(mRefreshToken)
            AILoginManager.setConsumerUUID(mRefreshToken)
            AILoginManager.setABSyncSession(mSessionKey)
            AILoginManager.setConsumerUUID(mUUID)
            AILoginManager.setABSyncSessionTimestamp(timeStamp)
            AILoginManager.setRole(mRole)
            AILoginManager.setMigrated(mIsMigrated)
            AILoginManager.setAccountNumber(mAccountNumber)
            AILoginManager.setUserId(mUserId)
            AILoginManager.setTokenExpiration(mTokenExpiration)
            AILoginManager.setSessionStart(mSessionStart)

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
                AndroidUtils.runOnUIThread {
                    AILoginManager.loginComplete()
                }
                val event = ApplicationFirebaseEventQueue()
                event.fireEvent("MyAccount_SignIn", 1)
            }
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        // The switch writes "don't ask again" as soon as it changes. handleOtpVerification reads
        // that value to skip this dialog on later logins.
        switchOnOFf.setOnCheckedChangeListener { _, isChecked ->
            PrefsManager.setIsNotAskMeAgain(isChecked)
        }
    }

    /**
     * Reports whether the companion package is installed. A NameNotFoundException means it is
     * absent, and any other exception propagates.
     */
    private fun appInstalledOrNot(): Boolean {
        val pm = applicationContext.packageManager
        return try {
            pm.getPackageInfo("com.belrivik.app", PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Runs on every resume, including the first one. isClickDownload is false until the download
     * button is tapped, so normally only the super call happens.
     */
    override fun onResume() {
        // Returning from the store after choosing to download: finish the pending login
        if(isClickDownload){
            // Reads the response saved when verification succeeded, because the dialog's
            // verifyResponse parameter is not available here.
            mAuthToken = verifyQuesResponseModel.authToken
            mRefreshToken = verifyQuesResponseModel.refreshToken
            mSessionKey = verifyQuesResponseModel.sessionId
            mSessionRetried = false
            mRole = verifyQuesResponseModel.role
            mIsMigrated = verifyQuesResponseModel.migrated
            mOwnerId = verifyQuesResponseModel.ownerId
            mAccountNumber = verifyQuesResponseModel.accountNumber.toString()
            mUserId = verifyQuesResponseModel.userId
            mTokenExpiration = verifyQuesResponseModel.tokenExpiration
            mHasEarthlinkEmail = verifyQuesResponseModel.hasEarthLinkEmail
            mUUID = verifyQuesResponseModel.uuid

            mSessionStart = (System.currentTimeMillis() / 1000).toInt()
            val timeStamp = SimpleDateFormat.getDateTimeInstance().format(Date())

            AuthenticationManager.singleton().createAccount(mUsername, mPassword)

            AILoginManager.setConsumerAuthToken(mAuthToken)
            AILoginManager.setHasElnkEmail(mHasEarthlinkEmail)
            AILoginManager.setOwnerId(mOwnerId)
            AILoginManager.setConsumerAuthRefreshToken(mRefreshToken)
            AILoginManager.setConsumerUUID(mRefreshToken)
            AILoginManager.setABSyncSession(mSessionKey)
            AILoginManager.setConsumerUUID(mUUID)
            AILoginManager.setABSyncSessionTimestamp(timeStamp)
            AILoginManager.setRole(mRole)
            AILoginManager.setMigrated(mIsMigrated)
            AILoginManager.setAccountNumber(mAccountNumber)
            AILoginManager.setUserId(mUserId)
            AILoginManager.setTokenExpiration(mTokenExpiration)
            AILoginManager.setSessionStart(mSessionStart)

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
                AndroidUtils.runOnUIThread {
                    AILoginManager.loginComplete()
                }
                val event = ApplicationFirebaseEventQueue()
                event.fireEvent("MyAccount_SignIn", 1)
            }
            // finish follows the start, so the flag is never read again by this instance after a
            // completed login.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        super.onResume()
    }

    override fun onDestroy() {
        // Removes the install-prompt listener registered in onCreate so the receiver no longer
        // calls into this destroyed activity.
        DialogFragmentReceiver.unregisterDialogListener(OPEN_CFS_APP_OTP)
        super.onDestroy()
    }
}
