/*
 * Runs the security-question step of sign-in. onCreate reads the email and password from the
 * launching intent, asks LoginViewModel for the profile's questions, and collects the fetch state
 * and the verification state together while the activity is started. A fetched list puts one
 * question on screen, and pressing verify sends the answer, that question's sequence id and the
 * credentials back through the view model. A successful verification either hands the user to
 * another app's package or its store page, or copies the returned tokens and account fields into
 * AILoginManager and opens MainActivity. Dialog button presses come back through
 * DialogFragmentReceiver listeners keyed by the companion's tags.
 */
package com.belrivik.myearthlink.presentation.login.securityQuestion

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.bumptech.glide.Glide
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.data.model.VerifyQuesResponseModel
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.AuthenticationManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.mfamodel.PutSecurityQuestionModel
import com.belrivik.myearthlink.mfamodel.SecurityQuestiomItemModel
import com.belrivik.myearthlink.mfamodel.SecurityQuestionModel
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
import java.util.Random

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the click listener for its own views; onClick tells the three registered views apart by
 * id.
 */
class SecurityQuestionActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * View references are filled by initViews and stay null if a layout id is missing, which is
     * why most uses go through safe calls.
     */
    private var tvQuestion: TextView? = null
    private var btnVerify: Button? = null
    private var btnVerifyAlternate: TextView? = null
    private var etAnswer: EditText? = null
    private var pbVerify: ProgressBar? = null
    private var ivEve: ImageView? = null
    /**
     * Sequence id of the question on screen. It starts at 0, so an answer sent before any question
     * loads carries "0".
     */
    private var sId: Int? = 0
    /**
     * True while the answer is shown as plain text; answerMaskOrShow flips it on each eye tap.
     */
    private var isVisible = false
    /**
     * mEmail and mUsername always hold the same intent value, as do mPass and mPassword; the
     * request body reads mEmail and mPass, account creation reads mUsername and mPassword.
     */
    private var mEmail: String? = null
    private var mUsername: String? = null
    private var mPass: String? = null
    private var mPassword: String? = null
    /**
     * Session fields are copied from a verification response just before being pushed into
     * AILoginManager, so they only hold data once a login path has run.
     */
    private var mAuthToken: String? = null
    private var mRefreshToken: String? = null
    private var mSessionKey: String? = null
    private var mSessionRetried = false
    private var mRole: String? = null
    private var mIsMigrated = false
    private var mOwnerId = 0
    private var mHasEarthlinkEmail = false
    private var mUUID: String? = null
    private var mSessionStart = 0
    private var mAccountNumber: String? = null
    private var mUserId = 0
    private var mTokenExpiration = 0
    /**
     * The last question response placed on screen, compared by reference so that a re-delivered
     * state does not re-pick a question.
     */
    private var shownQuestions: SecurityQuestionModel? = null

    /**
     * The view model is resolved through Koin and scoped to this activity.
     */
    private val viewModel by viewModel<LoginViewModel>()
    /**
     * Set only by the download button in openCfsEarthlinkDialog; onResume reads it to finish the
     * login when the user comes back from the store.
     */
    var isClickDownload : Boolean = false
    /**
     * The latest successful verification response, saved so onResume can complete the login after
     * the store page closes.
     */
    var verifyQuesResponseModel : VerifyQuesResponseModel = VerifyQuesResponseModel()

    /**
     * Order matters: views must exist before listeners attach, and handleIntentData must fill
     * mEmail before initData requests questions for it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_question)
        initViews()
        handleIntentData(intent)
        initData()
        initListener()

    }

    /**
     * Looks up each view once; every later reference goes through these fields.
     */
    private fun initViews() {
        tvQuestion = findViewById(R.id.tvQuestion)
        btnVerify = findViewById(R.id.btnQuesVerify)
        etAnswer = findViewById(R.id.etAnswer)
        pbVerify = findViewById(R.id.pdVerifyQuestion)
        ivEve = findViewById(R.id.ivEye)
        btnVerifyAlternate = findViewById(R.id.txtChooseMethod)
    }

    /**
     * Each extra is read only when present, so a missing email or password leaves the matching
     * fields null.
     */
    private fun handleIntentData(intent: Intent) {
        if (intent.getStringExtra("email") != null) {
            mEmail = getIntent().getStringExtra("email")
            mUsername = mEmail
        }
        if (intent.getStringExtra("password") != null) {
            mPass = getIntent().getStringExtra("password")
            mPassword = mPass
        }
    }

    private fun initData() {
        // The link to other sign-in methods is hidden for a secondary login, and otherwise shown
        // only when the preferences enable OTP or auth-app MFA.
        if (AILoginManager.isSecondary()) {
            btnVerifyAlternate?.visibility = View.GONE
        } else {
            if (!PrefsManager.getMethodMfaOTP() && !PrefsManager.getMethodMfaAuth()) {
                btnVerifyAlternate?.visibility = View.GONE
            } else {
                btnVerifyAlternate?.visibility = View.VISIBLE
            }
        }

        // A null email is sent as an empty string rather than skipping the request.
        viewModel.getProfileSecurityQuestions(mEmail.orEmpty())

        lifecycleScope.launch {
            // Collection is cancelled whenever the activity drops below STARTED and restarts when
            // it is started again.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
               // combine waits until each flow has emitted once; after that, any emission from
               // either flow calls both handlers with the latest value of each, so a handler can
               // see a state it has already handled.
               viewModel.securityQuesApiState
                .combine(viewModel.securityQuesVerificationApiState) { securityQuesState, securityQuesVerificationState ->
                    Pair(securityQuesState, securityQuesVerificationState)
                }
                .collect { (securityQuesState, securityQuesVerificationState) ->
                    handleGetProfileSecurityQuesResponse(securityQuesState)
                    // The question handler runs first, so a fetch error toast and a verification
                    // result can both appear for the same emission.
                    handleProfileSecurityQuesVerificationResponse(securityQuesVerificationState)
                }
        }
    }}

    /**
     * Maps the question-fetch state onto the screen: a spinner while loading, a toast for any
     * failure kind, and the question text on success.
     */
    fun handleGetProfileSecurityQuesResponse(
        securityQuesState: UiState<SecurityQuestionModel>,
    ) {
        when(securityQuesState) {
            is UiState.ConsumerAuthError -> {
                showFetchError()
            }
            is UiState.Error -> {
                showFetchError()
            }
            // Initial leaves the screen untouched until a request starts.
            UiState.Initial -> {
            }
            UiState.Loading -> {
                pbVerify?.visibility = View.VISIBLE
            }
            is UiState.Success -> {
                pbVerify?.visibility = View.GONE
                val data = securityQuesState.data
                // The list is passed to setData, which picks which question to show.
                val question: List<SecurityQuestiomItemModel> = data.items

                // The same response seen again keeps the question already on screen.
                if (data !== shownQuestions) {
                    shownQuestions = data
                    setData(question)
                }
                // Rebuilds the options menu after each successful fetch, including re-deliveries
                // of the same data.
                invalidateOptionsMenu()
            }
            is UiState.TimeOut -> {
                showFetchError()
            }
            is UiState.ValidationError -> {
                showFetchError()
            }
        }
    }

    /**
     * Shared by all four failure states of the fetch, so each one hides the spinner before showing
     * the same toast.
     */
    private fun showFetchError() {
        pbVerify?.visibility = View.GONE
        Toast.makeText(this, "Failed to fetch Question", Toast.LENGTH_SHORT).show()
    }


    /**
     * Maps the verification state onto the screen and, on success, chooses one of three login
     * routes from the response's cfs3 and hasEarthLinkEmail flags.
     */
    fun handleProfileSecurityQuesVerificationResponse(
        securityQuesVerificationState: UiState<VerifyQuesResponseModel>,
    ) {
        when (securityQuesVerificationState) {
            is UiState.ConsumerAuthError -> {
                pbVerify?.visibility = View.GONE
                // Status 5001 gets the authentication-failed dialog through showLoginError; every
                // other consumer-auth error only gets a toast.
                if (securityQuesVerificationState.statusCode == 5001){
                    showLoginError(5001, true);
                } else {
                    Toast.makeText(this, "Failed to verify question", Toast.LENGTH_SHORT).show()
                }
            }
            is UiState.Error -> {
                pbVerify?.visibility = View.GONE
                Toast.makeText(this, "Failed to verify question", Toast.LENGTH_SHORT).show()
            }
            UiState.Initial -> {
            }
            // Loading shows the spinner that postQuestionVerify also turns on.
            UiState.Loading -> {
                pbVerify?.visibility = View.VISIBLE
            }
            is UiState.Success -> {
                pbVerify?.visibility = View.GONE

                val data = securityQuesVerificationState.data
                // Kept for onResume, which finishes the login from this copy after a store visit.
                verifyQuesResponseModel = data
                // With cfs3 set and no mailbox, no session is stored here; the user goes to the
                // other app if it is installed, otherwise to a dialog whose positive button opens
                // the store.
                if (data.cfs3 && !data.hasEarthLinkEmail){
                    try {
                        if (appInstalledOrNot()){
                            val launchIntent: Intent? =
                                packageManager.getLaunchIntentForPackage("com.belrivik.app")
                            startActivity(launchIntent)
                            finish()
                        } else {
                            // The dialog's tag matches the listener registered in
                            // openDialogHandleClick, which handles its button press.
                            UIUtils.showDialogCfs(OPEN_CFS_APP_QUES)
                        }
                    } catch (_ : Exception){

                    }

                } else if(data.cfs3 && data.hasEarthLinkEmail){
                    // The offer dialog appears only when "don't ask again" is off and the other
                    // app is missing; if it is installed, or the preference is on, the login
                    // completes here directly.
                    if (!PrefsManager.getIsNotAskMeAgain()){
                        if (!appInstalledOrNot()){
                            openCfsEarthlinkDialog(data)
                        } else {
                            // The login-completion block that follows is repeated in the other
                            // success branches, in the dialog's negative button and in onResume; a
                            // change to it has to be made in every copy.
                            mAuthToken = data.authToken
                            mRefreshToken = data.refreshToken
                            mSessionKey = data.sessionId
                            mSessionRetried = false
                            mRole = data.role
                            mIsMigrated = data.migrated
                            mOwnerId = data.ownerId
                            mAccountNumber = data.accountNumber.toString()
                            mUserId = data.userId
                            mTokenExpiration = data.tokenExpiration
                            mHasEarthlinkEmail = data.hasEarthLinkEmail
                            mUUID = data.uuid

                            //Track the time when login finishes
                            mSessionStart = (System.currentTimeMillis() / 1000).toInt()
                            // Despite the variable name, the timestamp uses the device locale's
                            // default date-time style.
                            val isoFormat =
                                SimpleDateFormat.getDateTimeInstance().format(Date())
                            // Local credentials are created before the session values are handed
                            // to AILoginManager.
                            AuthenticationManager.singleton().createAccount(mUsername, mPassword)
                            AILoginManager.setConsumerAuthToken(mAuthToken)
                            AILoginManager.setHasElnkEmail(mHasEarthlinkEmail)
                            AILoginManager.setOwnerId(mOwnerId)
                            AILoginManager.setConsumerAuthRefreshToken(mRefreshToken)
                            AILoginManager.setABSyncSession(mSessionKey)
                            AILoginManager.setConsumerUUID(mUUID)
                            AILoginManager.setABSyncSessionTimestamp(isoFormat)
                            AILoginManager.setRole(mRole);
                            AILoginManager.setMigrated(mIsMigrated);
                            AILoginManager.setAccountNumber(mAccountNumber);
                            AILoginManager.setUserId(mUserId);
                            AILoginManager.setTokenExpiration(mTokenExpiration);
                            AILoginManager.setSessionStart(mSessionStart);
                            Log.d("TAG", "User login completed successfully")
                            // Clears an earlier authentication-error flag so the next start does
                            // not treat this login as failed.
                            if(PrefsManager.getLoginForAuthenticationError())
                                PrefsManager.setLoginForAuthenticationError(false)
                            // After a forced new password, mail sessions are rebuilt, but only for
                            // an account that has a mailbox.
                            if (PrefsManager.getIsNewPasswordNeeded()) {
                                PrefsManager.setIsNewPasswordNeeded(false)
                                if (AILoginManager.getHasElnkEmail()) {
                                    MessageManager.singleton().createSessionsAgain()
                                }
                            }

                            // Without a network, loginComplete and the sign-in event are both
                            // skipped, yet MainActivity still opens.
                            if (NetworkUtils.isNetworkAvailable(this, true, false)) {
                                AndroidUtils.runOnUIThread(Runnable {
                                    AILoginManager.loginComplete()
                                })
                                val applicationFirebaseEventQueue = ApplicationFirebaseEventQueue()
                                applicationFirebaseEventQueue.fireEvent(
                                    "MyAccount_SignIn",
                                    1
                                )
                            }
                            // finish removes this screen so Back from MainActivity does not return
                            // to the question.
                            startActivity(Intent(this, MainActivity::class.java))
                            finish()

                        }

                    } else {
                        // Reached when "don't ask again" is on: the offer is skipped even though
                        // the other app may be missing.
                        mAuthToken = data.authToken
                        mRefreshToken = data.refreshToken
                        mSessionKey = data.sessionId
                        mSessionRetried = false
                        mRole = data.role
                        mIsMigrated = data.migrated
                        mOwnerId = data.ownerId
                        mAccountNumber = data.accountNumber.toString()
                        mUserId = data.userId
                        mTokenExpiration = data.tokenExpiration
                        mHasEarthlinkEmail = data.hasEarthLinkEmail
                        mUUID = data.uuid
                        //Track the time when login finishes
                        mSessionStart = (System.currentTimeMillis() / 1000).toInt()
                        val isoFormat =
                            SimpleDateFormat.getDateTimeInstance().format(Date())
                        AuthenticationManager.singleton().createAccount(mUsername, mPassword)
                        AILoginManager.setConsumerAuthToken(mAuthToken)
                        AILoginManager.setHasElnkEmail(mHasEarthlinkEmail)
                        AILoginManager.setOwnerId(mOwnerId)
                        AILoginManager.setConsumerAuthRefreshToken(mRefreshToken)
                        AILoginManager.setABSyncSession(mSessionKey)
                        AILoginManager.setConsumerUUID(mUUID)
                        AILoginManager.setABSyncSessionTimestamp(isoFormat)
                        AILoginManager.setRole(mRole);
                        AILoginManager.setMigrated(mIsMigrated);
                        AILoginManager.setAccountNumber(mAccountNumber);
                        AILoginManager.setUserId(mUserId);
                        AILoginManager.setTokenExpiration(mTokenExpiration);
                        AILoginManager.setSessionStart(mSessionStart);
                        Log.d("TAG", "User login completed successfully")
                        if(PrefsManager.getLoginForAuthenticationError())
                            PrefsManager.setLoginForAuthenticationError(false)
                        if (PrefsManager.getIsNewPasswordNeeded()) {
                            PrefsManager.setIsNewPasswordNeeded(false)
                            if (AILoginManager.getHasElnkEmail()) {
                                MessageManager.singleton().createSessionsAgain()
                            }
                        }

                        if (NetworkUtils.isNetworkAvailable(this, true, false)) {
                            AndroidUtils.runOnUIThread(Runnable {
                                AILoginManager.loginComplete()
                            })
                            val applicationFirebaseEventQueue = ApplicationFirebaseEventQueue()
                            applicationFirebaseEventQueue.fireEvent(
                                "MyAccount_SignIn",
                                1
                            )
                        }
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    }

                } else {
                    // Without cfs3 the user is logged in here whatever hasEarthLinkEmail says.
                    mAuthToken = data.authToken
                    mRefreshToken = data.refreshToken
                    mSessionKey = data.sessionId
                    mSessionRetried = false
                    mRole = data.role
                    mIsMigrated = data.migrated
                    mOwnerId = data.ownerId
                    mAccountNumber = data.accountNumber.toString()
                    mUserId = data.userId
                    mTokenExpiration = data.tokenExpiration
                    mHasEarthlinkEmail = data.hasEarthLinkEmail
                    mUUID = data.uuid
                    //Track the time when login finishes
                    mSessionStart = (System.currentTimeMillis() / 1000).toInt()
                    val isoFormat =
                        SimpleDateFormat.getDateTimeInstance().format(Date())
                    AuthenticationManager.singleton().createAccount(mUsername, mPassword)
                    AILoginManager.setConsumerAuthToken(mAuthToken)
                    AILoginManager.setHasElnkEmail(mHasEarthlinkEmail)
                    AILoginManager.setOwnerId(mOwnerId)
                    AILoginManager.setConsumerAuthRefreshToken(mRefreshToken)
                    AILoginManager.setABSyncSession(mSessionKey)
                    AILoginManager.setConsumerUUID(mUUID)
                    AILoginManager.setABSyncSessionTimestamp(isoFormat)
                    AILoginManager.setRole(mRole);
                    AILoginManager.setMigrated(mIsMigrated);
                    AILoginManager.setAccountNumber(mAccountNumber);
                    AILoginManager.setUserId(mUserId);
                    AILoginManager.setTokenExpiration(mTokenExpiration);
                    AILoginManager.setSessionStart(mSessionStart);
                    Log.d("TAG", "User login completed successfully")
                    if(PrefsManager.getLoginForAuthenticationError())
                        PrefsManager.setLoginForAuthenticationError(false)
                    if (PrefsManager.getIsNewPasswordNeeded()) {
                        PrefsManager.setIsNewPasswordNeeded(false)
                        if (AILoginManager.getHasElnkEmail()) {
                            MessageManager.singleton().createSessionsAgain()
                        }
                    }

                    if (NetworkUtils.isNetworkAvailable(this, true, false)) {
                        AndroidUtils.runOnUIThread(Runnable {
                            AILoginManager.loginComplete()
                        })
                        val applicationFirebaseEventQueue = ApplicationFirebaseEventQueue()
                        applicationFirebaseEventQueue.fireEvent(
                            "MyAccount_SignIn",
                            1
                        )
                    }
                    startActivity(Intent(this, MainActivity::class.java))
                    finish()
                }

            }
            is UiState.TimeOut -> {
                pbVerify?.visibility = View.GONE
                Toast.makeText(this, "Failed to verify question", Toast.LENGTH_SHORT).show()
            }
            is UiState.ValidationError -> {
                pbVerify?.visibility = View.GONE
                Toast.makeText(this, "Failed to verify question", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Registers clicks for verify, the eye icon and the alternate-method link, then the dialog
     * listener.
     */
    private fun initListener() {
        btnVerify?.setOnClickListener(this)
        ivEve?.setOnClickListener(this)
        btnVerifyAlternate?.setOnClickListener(this)

        // The listener is registered up front so it is already in place when the verification
        // handler shows the dialog with this tag.
        openDialogHandleClick()
    }

    /**
     * Handles the other-app dialog: only the positive button acts, opening the store listing and
     * closing this screen; any other button or a null intent does nothing.
     */
    private fun openDialogHandleClick() {
        DialogFragmentReceiver.registerDialogListener(
            OPEN_CFS_APP_QUES
        ) { intent ->
            val resultCode: Int? = intent?.getIntExtra(
                "ButtonPressed",
                0
            )
            // getIntExtra falls back to 0, so a non-null intent always yields a number; the result
            // is null only when the intent itself is null.
            if (resultCode != null) {
                if (resultCode == AlertDialog.BUTTON_POSITIVE) {
                    try {
                        val launchIntent =  Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrivik.app"))
                        startActivity(launchIntent)
                        finish()
                    } catch (_ : Exception){

                    }

                }
            }

        }
    }

    /**
     * Builds the verification request and hands it to the view model; the result arrives later
     * through securityQuesVerificationApiState.
     */
    private fun postQuestionVerify() {
        pbVerify?.visibility = View.VISIBLE
        val username = mEmail
        val password = mPass
        val putBodyModel = PutSecurityQuestionModel()
        putBodyModel.setEmail(username)
        putBodyModel.setPassword(password)
        // Trimming drops leading and trailing characters at or below the space code, so "  blue\n"
        // is sent as "blue".
        putBodyModel.setAnswer(etAnswer?.text.toString().trim { it <= ' ' })
        // sId is sent as text, for example 3 becomes "3".
        sId?.let { putBodyModel.setSequenceId(it.toString()) }
        putBodyModel.setDeviceId(PrefsManager.getFirebaseToken() + "-" + mEmail)
        // Marks the request as the question-and-answer method.
        putBodyModel.setAuthenticationMethod("cqa")
        viewModel.verifySecurityQuestion(putBodyModel)
    }

    // With more than one question, one of the first two is picked at random
    private fun setData(items: List<SecurityQuestiomItemModel>) {
        try {
            // nextInt(2) returns only 0 or 1, and the index is used only when the list has two or
            // more items, so any question after the second is never shown.
            val index = Random().nextInt(2)
            if (items.size > 1) {
                sId = items[index]?.getSequenceId()
                tvQuestion?.text = items[index]?.getQuestion()
            } else {
                // For an empty list this index throws, the catch below prints the trace, and both
                // the question text and sId keep their previous values.
                sId = items[0]?.getSequenceId()
                tvQuestion?.text = items[0]?.getQuestion()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dispatches by view id; views without a matching id do nothing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnQuesVerify -> {
                // An answer that is blank after trimming never reaches the network.
                if (etAnswer?.text.toString().trim { it <= ' ' }.isEmpty()) {
                    Toast.makeText(this, "Please fill the answer field", Toast.LENGTH_SHORT).show()
                } else {
                    postQuestionVerify()
                }
            }

            R.id.ivEye -> answerMaskOrShow()
            // Opens the method chooser with the same credentials and an origin marker; this
            // activity is not finished, so Back returns to the question.
            R.id.txtChooseMethod -> {
                val intent = Intent(this, AuthenticationMethod::class.java)
                    .putExtra("email", mEmail)
                    .putExtra("password", mPassword)
                    .putExtra("isFrom", "ques")
                startActivity(intent)
            }
        }
    }

    /**
     * Shows an error dialog for a login error number; 5001 and 423001 get special handling only
     * when shouldShowAuthErrorBox is true, and everything else falls back to the default login
     * error.
     */
    fun showLoginError(errorNumber: Long, shouldShowAuthErrorBox: Boolean) {
        if (errorNumber == 5001L && shouldShowAuthErrorBox) {
            PrefsManager.setLoginForAuthenticationError(true)
            UIUtils.showDialog(
                ERROR_DIALOG_AUTHENTICATION_TITLE,
                resources.getString(R.string.login_error_authentication_issue_question),
                getString(R.string.ok),
                null,
                null,
                AUTH_ERROR_LISTENER,
                null
            )
            // This listener runs on the dialog's result, flags that the login layout and a new
            // password are needed, then removes itself.
            DialogFragmentReceiver.registerDialogListener(
                AUTH_ERROR_LISTENER
            ) {
                PrefsManager.setShouldShowLoginLayout(true)
                PrefsManager.setIsNewPasswordNeeded(true)
                DialogFragmentReceiver.unregisterDialogListener(
                    AUTH_ERROR_LISTENER
                )
            }
        } else if (errorNumber == 423001L && shouldShowAuthErrorBox) {
            // The reset-password prompt appears when the stored count is a multiple of 6. Starting
            // at 0 it shows; "No" raises the count to 1, the next five errors raise it to 6 with
            // the default message, and the prompt then shows again. "Yes" leaves the count
            // unchanged.
            if (PrefsManager.getResetPasswordPopUpCount() % 6 == 0) {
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
                val activity: Activity = this
                // The activity is captured in a local so the lambda starts the forgot-password
                // page from it.
                DialogFragmentReceiver.registerDialogListener(
                    AUTH_ERROR_LISTENER
                ) { intent ->
                    if (intent?.getIntExtra(
                            "ButtonPressed",
                            0
                        ) == AlertDialog.BUTTON_POSITIVE
                    ) {
                        activity.startActivity(
                            Intent(
                                activity,
                                ForgotPasswordWebActivity::class.java
                            )
                        )
                    } else if (intent?.getIntExtra(
                            "ButtonPressed",
                            0
                        ) == AlertDialog.BUTTON_NEGATIVE
                    ) {
                        // Only "No" advances the count; this moves the next prompt five errors
                        // away.
                        PrefsManager.setResetPasswordPopUpCount(
                            PrefsManager.getResetPasswordPopUpCount() + 1
                        )
                    }
                    // Runs after either button, so the login layout is requested even after going
                    // to the reset page.
                    PrefsManager.setShouldShowLoginLayout(true)
                }
            } else {
                // Each suppressed prompt still counts toward the next multiple of 6.
                PrefsManager.setResetPasswordPopUpCount(PrefsManager.getResetPasswordPopUpCount() + 1)
                UIUtils.showDialog(
                    ERROR_DIALOG_TITLE,
                    resources.getString(R.string.login_error_default)
                )
            }
        } else if (errorNumber == 423001L) {
            // Without the auth box, 423001 still advances the counter, so these errors also bring
            // the next prompt closer.
            PrefsManager.setResetPasswordPopUpCount(PrefsManager.getResetPasswordPopUpCount() + 1)
            UIUtils.showDialog(
                ERROR_DIALOG_TITLE,
                resources.getString(R.string.login_error_default)
            )
        } else {
            // Any other error number shows only the default message and leaves the counter alone.
            UIUtils.showDialog(
                ERROR_DIALOG_TITLE,
                resources.getString(R.string.login_error_default)
            )
        }
    }

    /**
     * Switches the answer between masked and plain text, swapping the eye icon to match.
     */
    private fun answerMaskOrShow() {
        if (isVisible) {
            // Masking turns isVisible false and shows the struck-through eye.
            etAnswer?.transformationMethod = PasswordTransformationMethod()
            isVisible = false

            Glide
                .with(this)
                .load(R.drawable.ic_eye_strike)
                .into(ivEve!!)

            // Puts the cursor back at the end of the answer after the transformation changes.
            if (etAnswer != null) {
                etAnswer!!.setSelection(
                    if (etAnswer!!.getText() == null) 0 else etAnswer!!.getText()
                        .length
                )
            }
        } else {
            // A null transformation method shows the answer as typed.
            etAnswer?.transformationMethod = null
            isVisible = true

            Glide
                .with(this)
                .load(R.drawable.ic_eye)
                .into(ivEve!!)

            if (etAnswer != null) {
                etAnswer!!.setSelection(
                    if (etAnswer!!.getText() == null) 0 else etAnswer!!.getText()
                        .length
                )
            }
        }
    }

    /**
     * Offers the other app to a user who has a mailbox; the user must pick download or continue,
     * and the switch sets the "don't ask again" preference.
     */
    private fun openCfsEarthlinkDialog(data : VerifyQuesResponseModel) {
        val builder = AlertDialog.Builder(this)
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_cfs_earthlink_layout, null)
        builder.setView(dialogView)
        val alertDialog = builder.create()
        // A transparent window background lets the custom layout's own shape show.
        alertDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // Not cancelable, so Back and outside taps cannot dismiss the dialog without a choice.
        alertDialog.setCancelable(false)

        alertDialog.show()

        // The view is inflated before show, so these lookups work on it directly.
        val positiveButton  : Button = dialogView.findViewById(R.id.positive_button)
        val negativeButton  : Button = dialogView.findViewById(R.id.negative_button)
        val txtMessage  : TextView = dialogView.findViewById(R.id.txtMessage)
        val switchOnOff: SwitchCompat = dialogView.findViewById(R.id.switchOnOff)
        txtMessage.text = resources.getString(R.string.please_download_our_new_android_app)

        // Download does not log in now; it sets isClickDownload so onResume completes the login
        // when the user returns.
        positiveButton.setOnClickListener {
            try {
                // The flag is set before the store opens, so it is already true when this activity
                // resumes.
                isClickDownload = true
                alertDialog.dismiss()
                val launchIntent =  Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.belrivik.app"))
                startActivity(launchIntent)

            } catch (_ : Exception){

            }
        }
        // Continue logs in immediately from the response passed to the dialog, using the same
        // steps as the direct path.
        negativeButton.setOnClickListener {
            alertDialog.dismiss()
            mAuthToken = data.authToken
            mRefreshToken = data.refreshToken
            mSessionKey = data.sessionId
            mSessionRetried = false
            mRole = data.role
            mIsMigrated = data.migrated
            mOwnerId = data.ownerId
            mAccountNumber = data.accountNumber.toString()
            mUserId = data.userId
            mTokenExpiration = data.tokenExpiration
            mHasEarthlinkEmail = data.hasEarthLinkEmail
            mUUID = data.uuid

            //Track the time when login finishes
            mSessionStart = (System.currentTimeMillis() / 1000).toInt()
            val isoFormat =
                SimpleDateFormat.getDateTimeInstance().format(Date())
            // Same completion steps as the verification handler, with an extra consumer UUID write
            // before the value from the response.
            AuthenticationManager.singleton().createAccount(mUsername, mPassword)
            AILoginManager.setConsumerAuthToken(mAuthToken)
            AILoginManager.setHasElnkEmail(mHasEarthlinkEmail)
            AILoginManager.setOwnerId(mOwnerId)
            AILoginManager.setConsumerAuthRefreshToken(mRefreshToken)
            AILoginManager.setConsumerUUID(mRefreshToken)
            AILoginManager.setABSyncSession(mSessionKey)
            AILoginManager.setConsumerUUID(mUUID)
            AILoginManager.setABSyncSessionTimestamp(isoFormat)
            AILoginManager.setRole(mRole);
            AILoginManager.setMigrated(mIsMigrated);
            AILoginManager.setAccountNumber(mAccountNumber);
            AILoginManager.setUserId(mUserId);
            AILoginManager.setTokenExpiration(mTokenExpiration);
            AILoginManager.setSessionStart(mSessionStart);
            Log.d("TAG", "User login completed successfully")
            if(PrefsManager.getLoginForAuthenticationError())
                PrefsManager.setLoginForAuthenticationError(false)
            if (PrefsManager.getIsNewPasswordNeeded()) {
                PrefsManager.setIsNewPasswordNeeded(false)
                if (AILoginManager.getHasElnkEmail()) {
                    MessageManager.singleton().createSessionsAgain()
                }
            }

            if (NetworkUtils.isNetworkAvailable(this, true, false)) {
                AndroidUtils.runOnUIThread(Runnable {
                    AILoginManager.loginComplete()
                })
                val applicationFirebaseEventQueue = ApplicationFirebaseEventQueue()
                applicationFirebaseEventQueue.fireEvent(
                    "MyAccount_SignIn",
                    1
                )
            }
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }

        // The switch is read only when toggled; leaving it alone keeps whatever preference was
        // already stored.
        switchOnOff.setOnCheckedChangeListener { buttonView, isChecked ->
            PrefsManager.setIsNotAskMeAgain(isChecked)
        }
    }

    /**
     * Returns whether the other app's package is installed.
     */
    private fun appInstalledOrNot(): Boolean {
        val pm = applicationContext.packageManager
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            pm.getPackageInfo("com.belrivik.app", PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    // Coming back after the download button was pressed finishes the pending login
    override fun onResume() {
        // Runs on every resume, but only acts after the download button was pressed in the offer
        // dialog.
        if (isClickDownload) {
            // Takes its values from the response saved by the verification handler, since the
            // dialog's data is no longer in scope.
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

            //Track the time when login finishes
            mSessionStart = (System.currentTimeMillis() / 1000).toInt()
            val isoFormat =
                SimpleDateFormat.getDateTimeInstance().format(Date())
            AuthenticationManager.singleton().createAccount(mUsername, mPassword)
            AILoginManager.setConsumerAuthToken(mAuthToken)
            AILoginManager.setHasElnkEmail(mHasEarthlinkEmail)
            AILoginManager.setOwnerId(mOwnerId)
            AILoginManager.setConsumerAuthRefreshToken(mRefreshToken)
            AILoginManager.setConsumerUUID(mRefreshToken)
            AILoginManager.setABSyncSession(mSessionKey)
            AILoginManager.setConsumerUUID(mUUID)
            AILoginManager.setABSyncSessionTimestamp(isoFormat)
            AILoginManager.setRole(mRole);
            AILoginManager.setMigrated(mIsMigrated);
            AILoginManager.setAccountNumber(mAccountNumber);
            AILoginManager.setUserId(mUserId);
            AILoginManager.setTokenExpiration(mTokenExpiration);
            AILoginManager.setSessionStart(mSessionStart);
            Log.d("TAG", "User login completed successfully")
            if(PrefsManager.getLoginForAuthenticationError())
                PrefsManager.setLoginForAuthenticationError(false)
            if (PrefsManager.getIsNewPasswordNeeded()) {
                PrefsManager.setIsNewPasswordNeeded(false)
                if (AILoginManager.getHasElnkEmail()) {
                    MessageManager.singleton().createSessionsAgain()
                }
            }

            if (NetworkUtils.isNetworkAvailable(this, true, false)) {
                AndroidUtils.runOnUIThread(Runnable {
                    AILoginManager.loginComplete()
                })
                val applicationFirebaseEventQueue = ApplicationFirebaseEventQueue()
                applicationFirebaseEventQueue.fireEvent(
                    "MyAccount_SignIn",
                    1
                )
            }
            // Opening MainActivity and finishing here means the store round trip ends on the main
            // screen.
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
        // super.onResume runs after the login block, including when finish has already been
        // called.
        super.onResume()
    }

    /**
     * Removes the other-app dialog listener so its callback cannot reach this activity after it is
     * destroyed.
     */
    override fun onDestroy() {
        DialogFragmentReceiver.unregisterDialogListener(OPEN_CFS_APP_QUES)
        super.onDestroy()
    }

    /**
     * These tags key both the dialogs and their DialogFragmentReceiver listeners, so each dialog
     * and its listener must use the same string.
     */
    companion object {
        const val ERROR_DIALOG_AUTHENTICATION_TITLE = "Authentication Failed"
        private const val ERROR_DIALOG_TITLE = "Login Error"
        /**
         * Shared by the 5001 and 423001 dialogs in showLoginError.
         */
        private const val AUTH_ERROR_LISTENER = "AuthErrorListener"
        /**
         * Used by the dialog shown when the other app is missing and by the listener in
         * openDialogHandleClick.
         */
        private const val OPEN_CFS_APP_QUES = "OpenCFSAppQues"
    }
}
