package com.belrivik.myearthlink.presentation.login

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.data.model.LoginResponse
import com.belrivik.myearthlink.databinding.SharedLoginContentBinding
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.forgotPassword.ForgotPasswordWebActivity
import com.belrivik.myearthlink.presentation.login.authenticatorApp.LoginAuthenticationApp
import com.belrivik.myearthlink.presentation.login.loginWithOtp.LoginWithOtpActivity
import com.belrivik.myearthlink.presentation.login.securityQuestion.SecurityQuestionActivity
import com.belrivik.myearthlink.presentation.login.viewModel.LoginViewModel
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.BaseFragment
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import com.belrivik.myearthlink.util.ConsumerAuthException
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.ProgressUtils
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import com.google.android.recaptcha.RecaptchaAction
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Base of the screens that need a signed-in account. While no one is signed in, or the stored
 * password needs to be entered again, the sign-in form of shared_login_content is shown and the
 * subclass hides its own content; once signed in, the form goes away and the subclass shows its
 * content. Sign-in runs through LoginViewModel, and a second factor hands over to the MFA screens.
 */
abstract class RequireLoginFragment : BaseFragment() {

    private var _loginBinding: SharedLoginContentBinding? = null

    private val loginViewModel: LoginViewModel by viewModel()

    /**
     * Kept between views, so a subclass may ask for the cancel button before the form exists.
     */
    private var mShowCancelButton = false

    /**
     * The credentials of the running sign-in, handed to the MFA screens when the server asks for a
     * second factor.
     */
    private var mLoginEmail: String = ""
    private var mLoginPassword: String = ""

    /**
     * Dialog actions are keyed per subclass, since the Mail and Contacts screens live side by side.
     */
    private val authErrorListener: String get() = AUTH_ERROR_LISTENER + "." + javaClass.simpleName
    private val openCfsAppListener: String get() = OPEN_CFS_APP_LOGIN + "." + javaClass.simpleName

    /** The fragment whose content the sign-in form stands in for. */
    abstract fun currentFragment(): Fragment

    /** Hides the subclass content while the sign-in form shows. */
    abstract fun hidePrimaryContent()

    /** Shows the subclass content once signed in. */
    abstract fun showPrimaryContent()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val loginBinding = SharedLoginContentBinding.inflate(layoutInflater)
        attachLoginContent(view, loginBinding.root)
        _loginBinding = loginBinding
        setupLoginContent(loginBinding)

        // The device id sent with the sign-in is built from the messaging token.
        loginViewModel.getTokenWithRetry()

        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                loginViewModel.authApiState.collect { state ->
                    handleLoginState(state)
                }
            }
        }

        adjustLayoutForLoginState()
    }

    override fun onResume() {
        super.onResume()
        // The reset page closed on its success address: the password was changed there.
        if (ForgotPasswordWebActivity.isShowDialog) {
            ForgotPasswordWebActivity.isShowDialog = false
            UIUtils.showDialog(null, getString(R.string.change_password_success))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _loginBinding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        DialogFragmentReceiver.unregisterDialogListener(authErrorListener)
        DialogFragmentReceiver.unregisterDialogListener(openCfsAppListener)
    }

    /**
     * Signed in means an account is stored and its password is not waiting to be entered again.
     */
    private fun isSignedIn(): Boolean =
        AILoginManager.isLoggedIn() && !PrefsManager.getIsNewPasswordNeeded()

    /**
     * Shows the sign-in form or the subclass content, whichever the current sign-in state calls
     * for. Does nothing while the fragment has no view.
     */
    fun adjustLayoutForLoginState() {
        val loginBinding = _loginBinding ?: return
        if (isSignedIn()) {
            loginBinding.root.visibility = View.GONE
            showPrimaryContent()
        } else {
            prepareLoginContent(loginBinding)
            loginBinding.root.visibility = View.VISIBLE
            hidePrimaryContent()
        }
    }

    /**
     * Called before a refresh: when the stored password was rejected, the sign-in form replaces
     * the content.
     */
    fun checkForAuthError() {
        if (PrefsManager.getIsNewPasswordNeeded()) {
            adjustLayoutForLoginState()
        }
    }

    fun showCancelButton(show: Boolean) {
        mShowCancelButton = show
        _loginBinding?.cancelBtn?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * 5001 with the dialog flag tells the user that the stored sign-in failed and, once the dialog
     * closes, asks for the password again. 5002, 5003 and 5005 open the second-factor screens,
     * 5004 offers the companion app, 423001 the password reset (every sixth time) and 423123 the
     * payment page. Anything else shows the default error.
     */
    fun showLoginError(errorNumber: Long, shouldShowAuthErrorBox: Boolean) {
        val activity = activity ?: return
        when {
            errorNumber == ConsumerAuthException.AUTHENTICATION_ERROR.toLong() && shouldShowAuthErrorBox -> {
                PrefsManager.setLoginForAuthenticationError(true)
                UIUtils.showDialog(
                    ERROR_DIALOG_AUTHENTICATION_TITLE,
                    getString(R.string.login_error_authentication_issue),
                    getString(R.string.ok),
                    null,
                    null,
                    authErrorListener,
                    null
                )
                DialogFragmentReceiver.registerDialogListener(authErrorListener) {
                    PrefsManager.setShouldShowLoginLayout(true)
                    PrefsManager.setIsNewPasswordNeeded(true)
                    DialogFragmentReceiver.unregisterDialogListener(authErrorListener)
                    adjustLayoutForLoginState()
                }
            }
            errorNumber == ConsumerAuthException.AUTHENTICATIONS_MFA_QUES.toLong() ->
                startSecondFactor(SecurityQuestionActivity::class.java)
            errorNumber == ConsumerAuthException.AUTHENTICATIONS_MFA_OTP.toLong() ->
                startSecondFactor(LoginWithOtpActivity::class.java)
            errorNumber == ConsumerAuthException.AUTHENTICATIONS_MFA_APP.toLong() ->
                startSecondFactor(LoginAuthenticationApp::class.java)
            errorNumber == ConsumerAuthException.CFS3_ACCOUNT_ERROR.toLong() -> {
                DialogFragmentReceiver.registerDialogListener(openCfsAppListener) { intent: Intent? ->
                    if (intent?.getIntExtra("ButtonPressed", 0) == DialogInterface.BUTTON_POSITIVE) {
                        context?.let { UIUtils.openAppOrRedirect(it, CFS_APP_PACKAGE) }
                    }
                }
                UIUtils.showDialogCfs(openCfsAppListener)
            }
            errorNumber == ConsumerAuthException.PASSWORD_MISMATCH.toLong() && shouldShowAuthErrorBox &&
                PrefsManager.getResetPasswordPopUpCount() % 6 == 0 -> {
                PrefsManager.setLoginForAuthenticationError(true)
                UIUtils.showDialog(
                    ERROR_DIALOG_AUTHENTICATION_TITLE,
                    getString(R.string.login_error_authentication_423_issue),
                    getString(R.string.yes),
                    getString(R.string.no),
                    null,
                    authErrorListener,
                    null
                )
                DialogFragmentReceiver.registerDialogListener(authErrorListener) { intent: Intent? ->
                    val buttonPressed = intent?.getIntExtra("ButtonPressed", 0)
                    if (buttonPressed == DialogInterface.BUTTON_POSITIVE) {
                        activity.startActivity(Intent(activity, ForgotPasswordWebActivity::class.java))
                    } else if (buttonPressed == DialogInterface.BUTTON_NEGATIVE) {
                        // Only No moves the count on; the page counts its own visits when it
                        // closes.
                        PrefsManager.setResetPasswordPopUpCount(PrefsManager.getResetPasswordPopUpCount() + 1)
                    }
                    PrefsManager.setShouldShowLoginLayout(true)
                    DialogFragmentReceiver.unregisterDialogListener(authErrorListener)
                }
            }
            errorNumber == ConsumerAuthException.AMOUNT_DUE.toLong() -> {
                _loginBinding?.btnMakePayment?.visibility = View.VISIBLE
                openMakePayment()
            }
            else -> {
                // A reset prompt held back still counts, which spaces the prompts out.
                if (errorNumber == ConsumerAuthException.PASSWORD_MISMATCH.toLong()) {
                    PrefsManager.setResetPasswordPopUpCount(PrefsManager.getResetPasswordPopUpCount() + 1)
                }
                UIUtils.showDialog(ERROR_DIALOG_TITLE, getString(R.string.login_error_default))
            }
        }
    }

    /**
     * The form goes into the subclass view: into the content group of a SwipeRefreshLayout root,
     * else into the root itself, above the content.
     */
    private fun attachLoginContent(root: View, loginView: View) {
        val host: ViewGroup = when (root) {
            is SwipeRefreshLayout -> (0 until root.childCount)
                .map { root.getChildAt(it) }
                .firstOrNull { it is ViewGroup } as? ViewGroup ?: root
            is ViewGroup -> root
            else -> return
        }
        host.addView(
            loginView,
            0,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        )
    }

    private fun setupLoginContent(loginBinding: SharedLoginContentBinding) {
        loginBinding.rememberMeCheckbox.isChecked = PrefsManager.getRememberMeChecked()
        loginBinding.cancelBtn.visibility = if (mShowCancelButton) View.VISIBLE else View.GONE
        loginBinding.btnMakePayment.visibility = View.GONE

        loginBinding.loginBtn.setOnClickListener { attemptLogin() }
        loginBinding.forgotPasswordBtn.setOnClickListener {
            startActivity(Intent(requireActivity(), ForgotPasswordWebActivity::class.java))
        }
        loginBinding.btnMakePayment.setOnClickListener { openMakePayment() }
        loginBinding.btnSupport.setOnClickListener {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(SUPPORT_URL)))
            } catch (e: Exception) {
                // No browser: nothing to open.
            }
        }
        loginBinding.cancelBtn.setOnClickListener { activity?.finish() }
        // Signing out drops the stored account whose password was rejected, so another account
        // can sign in.
        loginBinding.logoutBtn.setOnClickListener {
            AILoginManager.logout { adjustLayoutForLoginState() }
        }
    }

    /**
     * Fills the form for the current state: the stored account when its password must be entered
     * again, else the remembered email.
     */
    private fun prepareLoginContent(loginBinding: SharedLoginContentBinding) {
        val storedUsername = AILoginManager.getUsername()
        if (AILoginManager.isLoggedIn() && !storedUsername.isNullOrEmpty()) {
            loginBinding.username.setText(storedUsername)
            loginBinding.username.isEnabled = false
            loginBinding.logoutBtn.visibility = View.VISIBLE
        } else {
            loginBinding.username.isEnabled = true
            if (loginBinding.username.text.isNullOrEmpty() && PrefsManager.getRememberMeChecked()) {
                loginBinding.username.setText(PrefsManager.getLastEmailUsed() ?: "")
            }
            loginBinding.logoutBtn.visibility = View.GONE
        }
    }

    private fun passwordField(): TextView? = _loginBinding?.password as? TextView

    private fun attemptLogin() {
        val loginBinding = _loginBinding ?: return
        val email = loginBinding.username.text.toString().trim()
        val password = passwordField()?.text?.toString() ?: ""
        if (email.isEmpty() || password.isEmpty()) {
            UIUtils.showDialog(ERROR_DIALOG_TITLE, getString(R.string.login_error_default))
            return
        }
        if (!NetworkUtils.isNetworkAvailable(requireActivity(), true, true)) {
            return
        }
        UIUtils.hideKeyboard(requireActivity())
        mLoginEmail = email
        mLoginPassword = password
        // The bot check token comes from the client MainActivity set up; without one the sign-in
        // goes without a token.
        val recaptcha = MainActivity.recaptchaTasksClient
        if (recaptcha == null) {
            loginViewModel.login(email, password, null)
            return
        }
        recaptcha.executeTask(RecaptchaAction.LOGIN)
            .addOnSuccessListener { token -> loginViewModel.login(email, password, token) }
            .addOnFailureListener { loginViewModel.login(email, password, null) }
    }

    private fun handleLoginState(state: UiState<LoginResponse>) {
        when (state) {
            UiState.Initial -> {
            }
            UiState.Loading -> {
                activity?.let { ProgressUtils.show(it, getString(R.string.app_name), "Signing in...") }
            }
            is UiState.Success -> {
                ProgressUtils.hide()
                onLoginSucceeded()
            }
            is UiState.ConsumerAuthError -> {
                ProgressUtils.hide()
                // A plain 5001 here is a wrong email or password, which gets the default message
                // rather than the stored-sign-in dialog.
                showLoginError(
                    state.statusCode.toLong(),
                    state.statusCode != ConsumerAuthException.AUTHENTICATION_ERROR
                )
            }
            is UiState.Error -> {
                ProgressUtils.hide()
                showLoginError(0L, false)
            }
            is UiState.TimeOut -> {
                ProgressUtils.hide()
                showLoginError(0L, false)
            }
            is UiState.ValidationError -> {
                ProgressUtils.hide()
                showLoginError(0L, false)
            }
        }
    }

    /**
     * AuthApiUseCase has already stored the session and posted LoginEvent. This remembers the
     * email, clears the re-entry flags and starts mail loading.
     */
    private fun onLoginSucceeded() {
        val remember = _loginBinding?.rememberMeCheckbox?.isChecked ?: PrefsManager.getRememberMeChecked()
        PrefsManager.setRememberMeChecked(remember)
        PrefsManager.setLastEmailUsed(if (remember) mLoginEmail else null)
        PrefsManager.setShouldShowLoginLayout(false)
        PrefsManager.setLoginForAuthenticationError(false)
        if (PrefsManager.getIsNewPasswordNeeded()) {
            PrefsManager.setIsNewPasswordNeeded(false)
            if (AILoginManager.getHasElnkEmail()) {
                MessageManager.singleton().createSessionsAgain()
            }
        }
        passwordField()?.text = ""
        mLoginPassword = ""

        AILoginManager.loginComplete()
        ApplicationFirebaseEventQueue().fireEvent("MyAccount_SignIn", 1)

        adjustLayoutForLoginState()
    }

    private fun startSecondFactor(screen: Class<*>) {
        val intent = Intent(requireActivity(), screen)
            .putExtra("email", mLoginEmail)
            .putExtra("password", mLoginPassword)
        startActivity(intent)
    }

    private fun openMakePayment() {
        val intent = Intent(requireActivity(), ForgotPasswordWebActivity::class.java)
            .putExtra("amountDue", MAKE_PAYMENT_URL)
        startActivity(intent)
    }

    companion object {
        private const val AUTH_ERROR_LISTENER = "RequireLoginAuthErrorListener"
        private const val OPEN_CFS_APP_LOGIN = "OpenCFSAppLogin"
        private const val ERROR_DIALOG_AUTHENTICATION_TITLE = "Authentication Failed"
        private const val ERROR_DIALOG_TITLE = "Login Error"
        private const val CFS_APP_PACKAGE = "com.belrivik.app"
        private const val MAKE_PAYMENT_URL = "https://myaccount.provider.example/"
        private const val SUPPORT_URL = "https://support.provider.example/"
    }
}
