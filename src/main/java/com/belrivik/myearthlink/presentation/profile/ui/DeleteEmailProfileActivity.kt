/*
 * Shows a confirmation screen for deleting one email mailbox profile: it fills the warning text
 * from intent extras and, when the delete button is pressed, asks the view model to delete the
 * mailbox. A coroutine collects the view model's delete state while the activity is started. It
 * shows a progress indicator while loading, then a success or error dialog. Dialog button presses
 * come back through DialogFragmentReceiver listeners keyed by two action strings. These are
 * registered at the end of onCreate and removed in onDestroy.
 */
package com.belrivik.myearthlink.presentation.profile.ui

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.profile.viewModel.ProfileListViewModel
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.CustomActionBarActivity
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.ProgressUtils
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.koin.androidx.viewmodel.ext.android.viewModel

class DeleteEmailProfileActivity : CustomActionBarActivity() {

    private var mProfileName: String? = null
    var mProfileEmail: String? = null
    /**
     * Falls back to 0 when the intent has no PROFILE_ID extra, and that 0 is then sent as the
     * mailbox id.
     */
    private var mProfileId = 0

    private var mBackBtn: ImageView? = null
    private var mDeleteProfileButton: Button? = null

    private val viewModel: ProfileListViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ma_delete_profile_activity)

        mBackBtn = findViewById(R.id.backBtn)
        mBackBtn!!.setOnClickListener { finish() }

        val i = intent
        mProfileName = i.getStringExtra(PROFILE_NAME)
        mProfileEmail = i.getStringExtra(PROFILE_EMAIL)
        mProfileId = i.getIntExtra(PROFILE_ID, 0)

        var text = resources.getString(R.string.profile_once_deleted)
        // Each format call fills the first placeholder of a resource string; the email goes into
        // the header and the profile name into bullets 1 and 5.
        text = String.format(text, mProfileEmail)
        (findViewById<View>(R.id.delete_profile_1) as TextView).text = text
        text = resources.getString(R.string.delete_profile_bullet_1)
        text = String.format(text, mProfileName)
        (findViewById<View>(R.id.delete_bullet_1) as TextView).text = text
        text = resources.getString(R.string.delete_profile_bullet_5)
        text = String.format(text, mProfileName)
        (findViewById<View>(R.id.delete_bullet_5) as TextView).text = text

        setActionBarTitle("Delete Email Profile")

        mDeleteProfileButton = findViewById(R.id.delete_profile_button)
        // The request body is always an empty JSONObject, so the view model receives the string
        // "{}".
        mDeleteProfileButton!!.setOnClickListener { v: View? ->
            val mailbox = JSONObject()
            deleteMailbox(mProfileId, mailbox)
        }

        lifecycleScope.launch {
            // Collection runs only while the activity is at least started; it is cancelled on stop
            // and relaunched on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.deleteMailboxState.collect { state ->
                    when (state) {
                        is UiState.Loading -> ProgressUtils.show(this@DeleteEmailProfileActivity, "Please wait...", "Submitting information...")
                        is UiState.Success -> {
                            ProgressUtils.hide()
                            // The email is passed four times so the success string can use it in
                            // up to four placeholders.
                            val successMsg = String.format(
                                resources.getString(R.string.delete_profile_success),
                                mProfileEmail, mProfileEmail, mProfileEmail, mProfileEmail
                            )
                            showSuccessDialog(successMsg)
                        }
                        is UiState.TimeOut -> {
                            ProgressUtils.hide()
                            handleTimeout()
                        }
                        is UiState.Error -> {
                            ProgressUtils.hide()
                            showErrorDialog(state.message)
                        }
                        else -> {}
                    }
                }
            }
        }
        // Both listeners must exist before any dialog can be dismissed, since a button press is
        // delivered only to a listener registered for its action.
        setupDialogListeners()
    }

    /**
     * On the error dialog, pressing try again leaves the activity open, so the user can press the
     * delete button to send the request again.
     */
    private fun setupDialogListeners() {
        // Result code 1001 tells the caller that the deletion succeeded before this screen closes.
        DialogFragmentReceiver.registerDialogListener(DP_SUCCESS_ACTION) {
            setResult(1001)
            finish()
        }
        // Only the cancel button of the error dialog closes the screen
        DialogFragmentReceiver.registerDialogListener(DP_FAILURE_ACTION) { intent ->
            if (intent!!.getIntExtra("ButtonPressed", 0) == DialogInterface.BUTTON_NEGATIVE) {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * Removes both listeners registered in setupDialogListeners, so presses on these actions are
     * no longer routed to this destroyed instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogFragmentReceiver.unregisterDialogListener(DP_SUCCESS_ACTION)
        DialogFragmentReceiver.unregisterDialogListener(DP_FAILURE_ACTION)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "entered onResume()")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun deleteMailbox(mailboxId: Int, request: JSONObject) {
        // When no account number is available, the literal "0" is sent instead.
        val accountNumber = AILoginManager.getAccountNumber() ?: "0"
        val requestString = request.toString()
        viewModel.deleteMailbox(accountNumber, mailboxId, requestString)
    }

    /**
     * Hides the progress indicator itself. An empty or null message falls back to the generic
     * successful_submit text, shown with a single OK button.
     */
    fun showSuccessDialog(message: String?) {
        ProgressUtils.hide()
        UIUtils.showDialog(
            null,
            if (TextUtils.isEmpty(message)) getString(R.string.successful_submit) else message,
            getString(R.string.ok), null, null,
            DP_SUCCESS_ACTION, null
        )
    }

    /**
     * A timeout reuses the error dialog, so its try again and cancel buttons behave exactly as for
     * an error.
     */
    fun handleTimeout() {
        showErrorDialog(getString(R.string.retry_in_30))
    }

    /**
     * The positive button is try again and the negative button is cancel; both are tagged with
     * DP_FAILURE_ACTION.
     */
    fun showErrorDialog(errorMsg: String?) {
        ProgressUtils.hide()
        UIUtils.showDialog(
            null,
            errorMsg,
            getString(R.string.try_again), getString(R.string.cancel), null,
            DP_FAILURE_ACTION, null
        )
    }

    companion object {
        private val TAG: kotlin.String = DeleteEmailProfileActivity::class.java.simpleName
        /**
         * Extra keys that callers must use when starting this activity.
         */
        const val PROFILE_NAME: kotlin.String = "PROFILE_NAME"
        const val PROFILE_EMAIL: kotlin.String = "PROFILE_EMAIL"
        const val PROFILE_ID: kotlin.String = "PROFILE_ID"
        /**
         * Prefixing with the package name keeps these action strings distinct within
         * DialogFragmentReceiver.
         */
        private val DP_SUCCESS_ACTION: kotlin.String = Constants.PACKAGE_NAME + ".DeleteEmailProfileActivity.DPSuccess"
        private val DP_FAILURE_ACTION: kotlin.String = Constants.PACKAGE_NAME + ".DeleteEmailProfileActivity.DPFailure"
    }
}
