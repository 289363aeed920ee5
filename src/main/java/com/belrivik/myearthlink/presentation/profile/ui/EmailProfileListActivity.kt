/*
 * Shows the account's mailbox profiles in a list fed by two view-model state flows, one for
 * mailboxes and one for user info, each collected only while the activity is started. Each handler
 * turns the refresh spinner on or off, stores the received data in a field, rebuilds that part of
 * the UI on the UI thread and then calls the view model's reset for that flow. Tapping a row opens
 * EditProfileActivity for a result. Result code 1000 or 1001 refetches both flows and empties the
 * list until the new mailboxes arrive.
 */
package com.belrivik.myearthlink.presentation.profile.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.profile.adapter.ProfileListAdapter
import com.belrivik.myearthlink.presentation.profile.model.UserInfo
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Item
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Mailboxes
import com.belrivik.myearthlink.presentation.profile.viewModel.ProfileListViewModel
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.CustomActionBarActivity
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class EmailProfileListActivity : CustomActionBarActivity() {
    var tvTittle: TextView? = null
    /**
     * This field is replaced with a new list in adjustUIForMailboxes, so the click listener always
     * indexes the list built from the latest mailboxes result.
     */
    var mProfilesList: ArrayList<Item> = ArrayList()
    var mListView: ListView? = null
    var mProgressBar: SwipeRefreshLayout? = null

    /**
     * Set to true by adjustUIForUserInfo once the mailbox count reaches the allowed maximum.
     */
    var mAtProfileFreeLimit = false
    var mAdditionalMailBoxFee: String? = null
    var mBackBtn: ImageView? = null

    var mMailboxes: Mailboxes? = null

    var mUserInfo: UserInfo? = null

    var mProfileListAdapter: ProfileListAdapter? = null
    var mShowAddProfile = false

    private val viewModel: ProfileListViewModel by viewModel()

    companion object {
        const val DIALOG_TITLE = "myEarthLink"
        private val ADD_FEE_ACTION: String =
            Constants.PACKAGE_NAME + ".EmailProfileListActivity.AddFee"

        // Log Tag
        private const val TAG = "EmailProfileListActivity"
    }

    // Receiving the result from the called activity
    private val profileResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            when (result.resultCode) {
                // Both result codes lead to the same reload, and any other result code is ignored.
                1000 -> handleProfileResult()
                1001 -> handleProfileResult()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_account_activity_email_profile_list)
        // Initiate the list view
        mListView = findViewById(R.id.profileListView)
        mProgressBar = findViewById(R.id.detailProgressSpinner)
        tvTittle = findViewById(R.id.title)
        mBackBtn = findViewById(R.id.backBtn)
        // The swipe gesture is turned off, so the layout only shows a spinner through
        // isRefreshing.
        mProgressBar?.setEnabled(false)

        // Observe Get Profile List api flow
        lifecycleScope.launch {
            // repeatOnLifecycle stops collecting when the activity falls below STARTED and starts
            // again on return, so states are only handled while it is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.getMailBoxesState.collect { response ->
                    handleMailBoxesState(response)
                }
            }
        }

        // Observe User Info api flow
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.userInfoState.collect { response ->
                    handleUserInfoState(response)
                }
            }
        }

        // Initialise the adapter
        mProfileListAdapter = ProfileListAdapter(this, mProfilesList)
        mListView?.setAdapter(mProfileListAdapter)

        // Open the tapped profile for editing
        mListView?.setOnItemClickListener { adapterView: AdapterView<*>?, view: View?, i: Int, l: Long ->
            val item = mProfilesList[i]

            // Pass the profile details to the edit screen
            val intent = Intent(view?.context, EditProfileActivity::class.java)
            // The edit screen receives these four extras under these exact keys.
            intent.putExtra("com.belrivik.myearthlink.myaccount.profileName", item.firstName + " " + item.lastName)
            intent.putExtra("com.belrivik.myearthlink.myaccount.profileEmail", item.email)
            intent.putExtra("com.belrivik.myearthlink.myaccount.profileMailSpace", item.quotaInMB)
            intent.putExtra("com.belrivik.myearthlink.myaccount.profileId", item.id)
            // Start profile activity for result
            profileResultLauncher.launch(intent)
        }

        mBackBtn?.setOnClickListener { v: View? -> finish() }

        ApplicationFirebaseEventQueue.event("MyAccount_OpenEmailProfiles", 1)
    }

    /**
     * Loading only shows the spinner. Success stores the data and posts the list rebuild with zero
     * delay. TimeOut and Error hide the spinner and show a dialog. Any other state changes nothing
     * on screen.
     */
    private fun handleMailBoxesState(mailboxesState: UiState<Mailboxes?>) {
        if (mailboxesState is UiState.Loading) {
            mProgressBar?.isRefreshing = true
        } else if (mailboxesState is UiState.Success) {
            mMailboxes = mailboxesState.data
            AndroidUtils.runOnUIThread({
                mProgressBar?.isRefreshing = false
                adjustUIForMailboxes()
            }, 0)
        } else if (mailboxesState is UiState.TimeOut) {
            mProgressBar?.isRefreshing = false
            UIUtils.showDialog(DIALOG_TITLE, getString(R.string.retry_now))
        } else if (mailboxesState is UiState.Error) {
            mProgressBar?.isRefreshing = false
            UIUtils.showDialog(DIALOG_TITLE, mailboxesState.message)
        }
        // Reset mail box Api state
        viewModel.resetMailBoxesApiState()
    }

    private fun handleUserInfoState(userInfoState: UiState<UserInfo?>) {
        // Loading is matched by equality here, while the other states are matched by type. Unlike
        // the mailboxes handler, a state that matches no branch still hides the spinner.
        if (userInfoState == UiState.Loading) {
            mProgressBar?.isRefreshing = true
        } else if (userInfoState is UiState.Success) {
            mUserInfo = userInfoState.data
            AndroidUtils.runOnUIThread({
                mProgressBar?.isRefreshing = false
                adjustUIForUserInfo()
            }, 0)
        } else if (userInfoState is UiState.TimeOut) {
            mProgressBar?.isRefreshing = false
            UIUtils.showDialog(DIALOG_TITLE, getString(R.string.retry_now))
        } else if (userInfoState is UiState.Error) {
            mProgressBar?.isRefreshing = false
            UIUtils.showDialog(DIALOG_TITLE, userInfoState.message)
        } else {
            mProgressBar?.isRefreshing = false
        }
        // Reset User Info Api state
        viewModel.resetUserInfoApiState()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the dialog listener registered under this activity's add-fee action key.
        DialogFragmentReceiver.unregisterDialogListener(ADD_FEE_ACTION)
    }

    /**
     * The profile activity was returned. Reloads the mailboxes and user info and clears the list.
     */
    private fun handleProfileResult() {
        Log.d(TAG, "Return from Adding or Deleting a profile with result OK")
        // Fetch Mail Boxes information
        viewModel.getMailboxes(true)

        // Fetch User info
        val defaultAccountNumber: String? = AILoginManager.accountNumber
        // If no account number is stored, the request is sent with "0".
        val primaryAccountNumber: String =
            defaultAccountNumber ?: "0"
        viewModel.fetchUserInfo(
            true,
            primaryAccountNumber,
            AILoginManager.userId.toString()
        )
        // The list is emptied at once and refills when the next mailboxes Success state arrives.
        mProfileListAdapter?.updateMenuList(ArrayList())
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "entered onResume()")
    }

    private fun adjustUIForMailboxes() {
        val mMailboxes = mMailboxes
        if (mMailboxes != null) {
            // Copies the items, or uses an empty list when items is null, so a later reorder never
            // touches the Mailboxes object's own list.
            mProfilesList = ArrayList(mMailboxes.items?: arrayListOf())

            // Ensure the primary is on the top of the list.
            for (i in mProfilesList.indices) {
                val profile = mProfilesList[i]
                if (profile.type == "primary") {
                    if (i > 0) {
                        mProfilesList.add(0, mProfilesList.removeAt(i))
                    }
                    break
                }
            }

            mProfileListAdapter?.updateMenuList(mProfilesList)
        }
    }

    // Work out the mailbox limit and the fee for additional mailboxes
    private fun adjustUIForUserInfo() {
        val userInfo = mUserInfo
        if (userInfo != null) {
            // Null counts are treated as 0. Example: with 5 mailboxes and a maximum of 5, 5 >= 5
            // sets the limit flag. With both values null, 0 >= 0 also sets it.
            val mailBoxCount = userInfo.mailboxCount ?:0
            val maxAllowedMailBox = userInfo.maxAllowedMailboxes?:0
            mAdditionalMailBoxFee = userInfo.extraMailboxRate.toString()
            if (mailBoxCount >= maxAllowedMailBox) {
                mAtProfileFreeLimit = true
            }
            // The add-profile flag is cleared whenever user info is present, whatever the limit
            // result.
            mShowAddProfile = false
        }
    }

}
