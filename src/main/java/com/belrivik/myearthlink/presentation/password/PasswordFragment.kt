/*
 * Lets the user change an account password. Three text fields drive a live strength meter and a
 * row of rule checkboxes, and the submit button is enabled only while the new password qualifies
 * and the other required fields are filled. Submitting sends a JSON body through
 * PasswordViewModel, whose apiPasswordChangeState flow is collected while the view is started.
 * When the changed account matches the signed-in username, a new login runs through
 * LoginViewModel, and its authApiState result leads to a success dialog. Dialog button presses
 * come back as named actions that can finish the host activity with a result code.
 */
package com.belrivik.myearthlink.presentation.password

import android.content.Context
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.autofill.AutofillManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.data.model.LoginResponse
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.AuthenticationManager
import com.belrivik.myearthlink.presentation.login.viewModel.LoginViewModel
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.DeCrypt
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.PasswordUtils
import com.belrivik.myearthlink.util.ProgressUtils
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver

import java.util.regex.Pattern

import kotlinx.coroutines.launch

import org.json.JSONException
import org.json.JSONObject

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The host activity must implement PasswordDataWatcher, because checkInputFields calls the watcher
 * with a non-null assertion on every text change.
 */
class PasswordFragment : Fragment() {

    private val viewModel: PasswordViewModel by viewModel()
    private val loginViewModel: LoginViewModel by viewModel()

    private var mLengthCheckBox: CheckBox? = null
    private var mLowercaseCheckBox: CheckBox? = null
    private var mUppercaseCheckBox: CheckBox? = null
    private var mNumbersCheckBox: CheckBox? = null
    private var mSpecialCharsCheckBox: CheckBox? = null
    private var mStrengthBar: ProgressBar? = null
    var mPasswordInput: EditText? = null
    var mCurrentPasswordInput: EditText? = null
    var mConfirmPasswordInput: EditText? = null
    /**
     * Captured when the button is clicked and read again after the server answers, to store, log
     * in with and register the new credentials.
     */
    private var newPassword: String? = null
    private var mNumbersPattern: Pattern? = null
    private var mLowercasePattern: Pattern? = null
    private var mUppercasePattern: Pattern? = null
    private var mSpecialCharsPattern: Pattern? = null
    private var mChangePasswordButton: Button? = null
    /**
     * Written only by the new-password watcher and read by checkInputFields, so the confirm and
     * current fields can enable the button only after the new password has qualified.
     */
    private var mPasswordIsGood = false
    /**
     * Filled from the EMAIL argument and stays null if the argument is absent. It is sent as the
     * request's email and compared with the signed-in username.
     */
    private var mProfileName: String? = null
    /**
     * Assigned in onAttach only when the host implements the interface, and otherwise stays null.
     */
    var passwordDataWatcher: PasswordDataWatcher? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.ma_password_fragment, container, false)
        // Initialize all your checkboxes and pattern matchers
        mLengthCheckBox = view.findViewById<View>(R.id.length_checkbox) as CheckBox
        mLowercaseCheckBox = view.findViewById<View>(R.id.lowercase_checkbox) as CheckBox
        mUppercaseCheckBox = view.findViewById<View>(R.id.uppercase_checkbox) as CheckBox
        mNumbersCheckBox = view.findViewById<View>(R.id.numbers_checkbox) as CheckBox
        mSpecialCharsCheckBox = view.findViewById<View>(R.id.special_characters_checkbox) as CheckBox

        mStrengthBar = view.findViewById<View>(R.id.strength_bar) as ProgressBar
        // The maximum is 6 because the five rule checks add one point each, and a password of
        // exactly 32 characters earns one extra point.
        mStrengthBar!!.max = 6

        mNumbersPattern = Pattern.compile("[0-9]")
        mLowercasePattern = Pattern.compile("[a-z]")
        mUppercasePattern = Pattern.compile("[A-Z]")
        // Matches any single character from the listed punctuation. The \Q...\E quoting inside the
        // class makes brackets, caret and dash literal instead of class syntax.
        mSpecialCharsPattern = Pattern.compile("[\\Q!#$%()*+,-./:;=?@[]^_`{|}~<>&'\\E]")

        mCurrentPasswordInput = view.findViewById<View>(R.id.current_password) as EditText
        mPasswordInput = view.findViewById<View>(R.id.new_password) as EditText
        mConfirmPasswordInput = view.findViewById<View>(R.id.confirm_password) as EditText

        // Adding text change listeners
        mCurrentPasswordInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // unimplemented
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // unimplemented
            }

            override fun afterTextChanged(editable: Editable?) {
                // The current-password field affects button state only through checkInputFields;
                // it has no strength rules of its own.
                checkInputFields()
            }
        })

        mPasswordInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // unimplemented
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // unimplemented
            }

            override fun afterTextChanged(editable: Editable) {
                // Reset first so that every edit re-derives the flag from scratch, and a stale
                // true cannot survive a change that breaks a rule.
                mPasswordIsGood = false
                val passwordInput = editable.toString()
                var strength = 0

                if (mLowercasePattern!!.matcher(passwordInput).find()) {
                    mLowercaseCheckBox!!.isChecked = true
                    mLowercaseCheckBox!!.setTextColor(
                        ContextCompat.getColor(
                            MyEarthLink.appContext,
                            R.color.ma_password_checked
                        )
                    )
                    strength++
                } else {
                    mLowercaseCheckBox!!.isChecked = false
                    mLowercaseCheckBox!!.setTextColor(
                        ContextCompat.getColor(
                            MyEarthLink.appContext,
                            R.color.darkgray
                        )
                    )
                }

                if (mUppercasePattern!!.matcher(passwordInput).find()) {
                    mUppercaseCheckBox!!.isChecked = true
                    mUppercaseCheckBox!!.setTextColor(
                        ContextCompat.getColor(
                            MyEarthLink.appContext,
                            R.color.ma_password_checked
                        )
                    )
                    strength++
                } else {
                    mUppercaseCheckBox!!.isChecked = false
                    mUppercaseCheckBox!!.setTextColor(
                        ContextCompat.getColor(
                            MyEarthLink.appContext,
                            R.color.darkgray
                        )
                    )
                }

                if (mNumbersPattern!!.matcher(passwordInput).find()) {
                    mNumbersCheckBox!!.isChecked = true
                    mNumbersCheckBox!!.setTextColor(
                        ContextCompat.getColor(
                            MyEarthLink.appContext,
                            R.color.ma_password_checked
                        )
                    )
                    strength++
                } else {
                    mNumbersCheckBox!!.isChecked = false
                    mNumbersCheckBox!!.setTextColor(
                        ContextCompat.getColor(
                            MyEarthLink.appContext,
                            R.color.darkgray
                        )
                    )
                }

                if (mSpecialCharsPattern!!.matcher(passwordInput).find()) {
                    mSpecialCharsCheckBox!!.isChecked = true
                    mSpecialCharsCheckBox!!.setTextColor(
                        ContextCompat.getColor(
                            MyEarthLink.appContext,
                            R.color.ma_password_checked
                        )
                    )
                    strength++
                } else {
                    mSpecialCharsCheckBox!!.isChecked = false
                    mSpecialCharsCheckBox!!.setTextColor(
                        ContextCompat.getColor(
                            MyEarthLink.appContext,
                            R.color.darkgray
                        )
                    )
                }

                // The length rule accepts 8 to 32 characters inclusive, and that is the only rule
                // that depends on length.
                if (passwordInput.length in 8..32) {
                    mLengthCheckBox!!.isChecked = true
                    mLengthCheckBox!!.setTextColor(
                        ContextCompat.getColor(
                            MyEarthLink.appContext,
                            R.color.ma_password_checked
                        )
                    )
                    strength++
                } else {
                    mLengthCheckBox!!.isChecked = false
                    mLengthCheckBox!!.setTextColor(
                        ContextCompat.getColor(
                            MyEarthLink.appContext,
                            R.color.darkgray
                        )
                    )
                }

                // A score of 4 or more with a bad length means all four character classes were
                // found. The bar is then capped at 3 and the password is rejected. For example,
                // "Ab1!" scores 4 but is 4 characters long, so it shows 3. "abcDEF12" scores 4
                // with a valid length and qualifies.
                if (strength >= 4) {
                    if (passwordInput.length in 8..32) {
                        mPasswordIsGood = true
                        // Only the 32-character maximum gets the sixth point. A 31-character
                        // password that meets every rule shows 5.
                        if (passwordInput.length == 32) strength++
                    } else {
                        mPasswordIsGood = false
                        strength = 3
                    }
                } else {
                    mPasswordIsGood = false
                }

                // Update strength bar progress
                mStrengthBar?.progress = strength

                // Change color of the progress drawable using ColorFilter
                val colorResId = resources.getIdentifier(
                    "password_strength_$strength",
                    "color",
                    MyEarthLink.appContext.packageName
                )
                // getIdentifier returns 0 when no color named password_strength_<n> exists. The
                // tint is then skipped and the bar keeps its previous color.
                if (colorResId != 0) {
                    val color = ContextCompat.getColor(MyEarthLink.appContext, colorResId)
                    val colorFilter =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // BlendModeColorFilter exists only from API 29. Older devices get the
                            // equivalent PorterDuff SRC_IN filter, which tints the drawable's
                            // shape with a solid color.
                            BlendModeColorFilter(color, BlendMode.SRC_IN)
                        } else {
                            PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                        }
                    val progressDrawable: Drawable? = mStrengthBar?.progressDrawable
                    progressDrawable?.colorFilter = colorFilter
                }

                // Runs after mPasswordIsGood has been recomputed above, so the button state
                // reflects this edit.
                checkInputFields()
            }
        })

        mConfirmPasswordInput!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // unimplemented
            }

            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // unimplemented
            }

            override fun afterTextChanged(editable: Editable?) {
                checkInputFields()
            }
        })

// Get the arguments
        val showOldPasswordField = arguments?.getBoolean(SHOW_OLD_PASSWORD_FIELD, false)
        mProfileName = arguments?.getString(EMAIL)

// Set visibility of current password field
        if (showOldPasswordField == true) {
            // This visibility also decides whether checkInputFields requires the field to be
            // filled and which old password the click handler sends.
            mCurrentPasswordInput?.visibility = View.VISIBLE
        } else {
            mCurrentPasswordInput?.visibility = View.GONE
        }

// Initialize the button and set its initial state
        mChangePasswordButton = view.findViewById(R.id.change_password_button)
        // Starts disabled. Only checkInputFields turns it on, and only after the user has edited
        // the fields.
        mChangePasswordButton?.isEnabled = false

// Set the onClickListener for the button
        mChangePasswordButton?.setOnClickListener {
            newPassword = mPasswordInput?.text.toString()
            val confirmPassword = mConfirmPasswordInput?.text.toString()
            var dialogText: String
            var title: String

            // Matching is checked only here on click, not in checkInputFields, so the button can
            // be enabled while the two entries still differ.
            if (newPassword != confirmPassword) {
                dialogText = "Your passwords do not match.  Please check your input and try again."
                title = "myEarthLink"
                UIUtils.showDialog(title, dialogText)
                return@setOnClickListener
            }

            // A second check through PasswordUtils that runs after the local meter, so a password
            // the meter accepted can still be refused here.
            if (!PasswordUtils.isPasswordLegal(newPassword)) {
                dialogText = "Incorrect Password format. Must be 8-12 characters and contain 3 of the following: uppercase letter, lowercase letter, a number or a special character."
                title = "myEarthLink"
                UIUtils.showDialog(title, dialogText)
                return@setOnClickListener
            }

            // Create JSON data for API call
            val jsonObject = JSONObject()
            try {
                jsonObject.put("email", mProfileName)
                jsonObject.put("newPassword", newPassword)
                // With the current-password field hidden, the old password comes from
                // AILoginManager instead of user input.
                if (showOldPasswordField == true) {
                    jsonObject.put("oldPassword", mCurrentPasswordInput?.text.toString())
                } else {
                    jsonObject.put("oldPassword", AILoginManager.getPassword())
                }
            } catch (ignored: JSONException) {
            }

            // Call method to submit the data
            submitData(jsonObject)
        }

        setupDialogListeners()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Requested up front so that the later login call after a successful change has a token to
        // work with.
        loginViewModel.getTokenWithRetry()
        // observe the password change API
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels collection when the view stops and restarts it on the next
            // start, so states emitted while stopped are not handled then.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.apiPasswordChangeState.collect {
                  handlePasswordChangeState(it)
                }
            }
        }

        // observe the login state
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                loginViewModel.authApiState.collect { state ->
                    handleAuthState(state)
                }
            }
        }
    }

    private fun handlePasswordChangeState(passwordState: UiState<String>) {
        var dialogText: String

        when (passwordState) {
            is UiState.Initial -> {
                // Could stay silent or show nothing
            }
            is UiState.Loading -> {
                ProgressUtils.show(requireActivity(), "Please wait...", "Submitting information...")
            }
            is UiState.Success -> {
                try {
                    ProgressUtils.hide()

                    // The case-insensitive match means the changed account is the signed-in one.
                    // The device then drops cached mail state, stores the new credentials
                    // encrypted and logs in again. Its outcome arrives through authApiState
                    // instead of a dialog here.
                    if (mProfileName.equals(AILoginManager.getUsername(), ignoreCase = true)) {
                        val afm = context?.getSystemService(AutofillManager::class.java)
                        // commit() tells the autofill service that the form is finished, so the
                        // new credentials can be offered for saving.
                        afm?.commit()
                        MessageManager.singleton().reset(true)
                        DeCrypt.encryptBytes(mProfileName.toString().toByteArray(),"NAME_ENCRYPTION_KEY_PLACEHOLDER",false)
                        DeCrypt.encryptBytes(newPassword.toString().toByteArray(),"PASSWORD_ENCRYPTION_KEY_PLACEHOLDER",true)
                        doLogin(mProfileName,newPassword)
                    }else{
                        dialogText = resources.getString(R.string.change_password_success)
                        showSuccessDialog(dialogText)
                    }
                }catch (e:Exception){
                    showErrorDialog(e.message)
                }
            }

            is UiState.Error -> {
                ProgressUtils.hide()
                showErrorDialog(passwordState.message)
            }

            is UiState.ConsumerAuthError -> {
            }

            is UiState.TimeOut -> {
                ProgressUtils.hide()
                handleTimeout()
            }

            is UiState.ValidationError -> {
                ProgressUtils.hide()
                showErrorDialog(passwordState.message)
            }
        }
    }
    private fun handleAuthState(authState: UiState<LoginResponse?>) {
        // Every completed login outcome, failure included, goes to handleLogin and shows the same
        // success dialog. By this point the password change itself has already succeeded.
        when (authState) {
            is UiState.ConsumerAuthError -> {
                handleLogin()
            }
            is UiState.Error -> {
                handleLogin()
            }
            UiState.Initial, UiState.Loading -> {
                // Don't do anything
            }
            is UiState.Success -> {
                handleLogin()
            }
            is UiState.TimeOut -> {
                handleLogin()
            }
            is UiState.ValidationError -> {
                handleLogin()
            }
        }
    }
    private fun handleLogin(){
        var dialogText = resources.getString(R.string.change_password_success)
        showSuccessDialog(dialogText)
        // The account is registered with AuthenticationManager only when the changed profile is
        // the signed-in user, and it uses the new password kept from the click.
        if (mProfileName.equals(AILoginManager.getUsername(), ignoreCase = true)) {
            Log.d("TAG_CHECKKKK", "onPostExecute")
            AuthenticationManager.singleton()
                .createAccount(mProfileName, newPassword)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Removes the two actions registered in setupDialogListeners, so their listeners do not
        // outlive the fragment.
        DialogFragmentReceiver.unregisterDialogListener(CP_SUCCESS_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(CP_FAILURE_ACTION)
    }
    private fun setupDialogListeners() {

        DialogFragmentReceiver.registerDialogListener(CP_SUCCESS_ACTION) {
            // The success dialog's button always closes the screen and returns 1002 to whoever
            // started the activity.
            requireActivity().setResult(1002)
            requireActivity().finish()
        }

        // Only the negative button of the failure dialog closes the screen
        DialogFragmentReceiver.registerDialogListener(CP_FAILURE_ACTION) { intent ->
            if (intent!!.getIntExtra("ButtonPressed", 0) != -2) {
                // Any other button, such as "Try again", leaves the screen open so the user can
                // submit once more.
                return@registerDialogListener
            }
            requireActivity().setResult(0)
            requireActivity().finish()
        }
    }


    private fun submitData(payload: JSONObject?) {
        // The request is sent only when NetworkUtils reports a connection. Otherwise nothing is
        // submitted and the button stays ready for another try.
        if (NetworkUtils.isNetworkAvailable(MyEarthLink.currentActivity, true, true)) {
            if (payload != null) {
                viewModel.changePassword(payload.toString())
            } else {
                showErrorDialog(getString(R.string.retry_now))
            }
        }
    }
    private fun showSuccessDialog(message: String?) {
        ProgressUtils.hide()
        // An empty or null message falls back to the generic successful_submit text. The
        // CP_SUCCESS_ACTION tag routes the button press to the listener that finishes the
        // activity.
        UIUtils.showDialog(null, if (TextUtils.isEmpty(message)) getString(R.string.successful_submit) else message, getString(R.string.ok), null, null, CP_SUCCESS_ACTION, null)
    }
    private fun handleTimeout() {
        showErrorDialog(getString(R.string.retry_in_30))
    }
    private fun showErrorDialog(message: String?) {
        ProgressUtils.hide()
        // Uses two buttons, "try again" and "cancel", tagged with CP_FAILURE_ACTION. Only the
        // cancel press closes the screen through setupDialogListeners.
        UIUtils.showDialog(null, message, getString(R.string.try_again), getString(R.string.cancel), null, CP_FAILURE_ACTION, null)
    }
    private fun doLogin(username: String?, password: String?) {
        // Null credentials are sent as empty strings instead of nulls.
        loginViewModel.login(username ?: "", password ?: "", null)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is PasswordDataWatcher) {
            passwordDataWatcher = context
        }
    }

    private fun checkInputFields() {

        // check to make sure all the fields are good, if so enable the button
        if (mPasswordIsGood && mConfirmPasswordInput!!.text.isNotEmpty() &&
            ((mCurrentPasswordInput!!.visibility == View.VISIBLE && mCurrentPasswordInput!!.text.isNotEmpty()) ||
                    mCurrentPasswordInput!!.visibility == View.GONE)) {
            // The host is told the same readiness the button reflects, so both stay in step on
            // every edit.
            passwordDataWatcher!!.passwordDataIsReady(true)
            mChangePasswordButton!!.isEnabled = true
        } else {
            passwordDataWatcher!!.passwordDataIsReady(false)
            mChangePasswordButton!!.isEnabled = false
        }

    }

    interface PasswordDataWatcher {
        fun passwordDataIsReady(isReady: Boolean)
    }

    companion object {
        /**
         * Argument keys read in onCreateView. A missing EMAIL leaves the profile name null, and a
         * missing SHOW_OLD_PASSWORD_FIELD hides the current-password field.
         */
        const val EMAIL = "com.belrivik.myearthlink.myaccount.changepasswordactivity.profilename"
        const val SHOW_OLD_PASSWORD_FIELD = "com.belrivik.myearthlink.myaccount.changepasswordactivity.showoldpasswordfield"
        private const val TAG = "ChangePasswordActivity"
        const val DIALOG_TITLE = "myEarthLink"

        /**
         * These actions are prefixed with the package name and link the dialogs shown here to the
         * listeners registered in setupDialogListeners.
         */
        private val CP_SUCCESS_ACTION = Constants.PACKAGE_NAME + ".ChangePasswordActivity.CPSuccess"
        private val CP_FAILURE_ACTION = Constants.PACKAGE_NAME + ".ChangePasswordActivity.CPFailure"
    }
}
