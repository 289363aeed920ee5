package com.belrivik.myearthlink.presentation.profile.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.password.ChangePasswordActivity

class EditProfileActivity : AppCompatActivity() {
    /**
     * Registered as a property so the launcher exists before the activity starts, as
     * registerForActivityResult requires. Any other result code, including a cancel, leaves this
     * screen open.
     */
    private val deleteProfileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == DELETE_MAILBOX_RESULT) {
                Log.d(TAG, "Return from DeleteEmailProfileActivity with result OK")
                // pass on the Delete profile result code
                setResult(DELETE_MAILBOX_RESULT)
                // The result is set before finishing so the calling activity receives it.
                this.finish()
            }
        }

    private val changePasswordLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // PasswordFragment closes the change password screen with 1002 on success.
            if (result.resultCode == 1002) {
                Log.d(TAG, "Password changed successfully")
            }
        }


    // Variables
    var mBackBtn: ImageView? = null
    var mToolbar: Toolbar? = null
    var mProfileName: String? = null
    var mProfileEmail: String? = null
    var mProfileId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.my_account_activity_edit_profile)


        // Toolbar Related
        mToolbar = findViewById(R.id.toolbar)

        // Initialize Views
        mBackBtn = findViewById(R.id.backBtn)

        // Makes mToolbar the action bar, so the options menu and the home item below go through
        // it.
        setSupportActionBar(mToolbar)

        // Actions
        mBackBtn?.setOnClickListener { finish() }

        // Get Intents Extras (Data Passed)
        val intent = intent
        mProfileName = intent.getStringExtra("com.belrivik.myearthlink.myaccount.profileName")
        val nameTextView = findViewById<TextView>(R.id.profileName)
        nameTextView.text = mProfileName

        mProfileEmail = intent.getStringExtra("com.belrivik.myearthlink.myaccount.profileEmail")
        val emailTextView = findViewById<TextView>(R.id.profileEmail)
        emailTextView.text = mProfileEmail

        // Falls back to 0 when the extra is absent, and that 0 is still sent as PROFILE_ID on
        // delete.
        mProfileId = intent.getIntExtra("com.belrivik.myearthlink.myaccount.profileId", 0)

        val mailspace = intent.getStringExtra("com.belrivik.myearthlink.myaccount.profileMailSpace")
        val MailSpaceTextView = findViewById<TextView>(R.id.profileMailSpace)
        val msg = String.format(
            resources.getString(R.string.email_profile_mailspace),
            mailspace
        )
        MailSpaceTextView.text = msg
    }

    // Adding Toolbar Menu Items
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_delete_profile, menu)
        return true
    }

    // Update Toolbar Menu Item Visibility
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Visibility is set here rather than at inflation, so it follows the login state each time
        // the menu is prepared.
        super.onPrepareOptionsMenu(menu)
        val item = menu.findItem(R.id.action_delete_profile)
        // Only allow deleting a profile if we are currently NOT logged into this account
        item.isVisible = AILoginManager.username != mProfileEmail
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle Item Clicks
        when (item.itemId) {
            // The toolbar's up arrow arrives as android.R.id.home.
            android.R.id.home -> finish() // Back Button

            R.id.action_delete_profile -> {
                // Launch the DeleteEmailProfileActivity as a result activity.
                // If it returns the delete result code, that means the profile was deleted;
                // pass the result code back to the previous activity to tell it to
                // refresh the mailboxes.
                val intent = Intent(this, DeleteEmailProfileActivity::class.java)
                intent.putExtra("PROFILE_EMAIL", mProfileEmail)
                intent.putExtra("PROFILE_NAME", mProfileName)
                intent.putExtra("PROFILE_ID", mProfileId)
                deleteProfileLauncher.launch(intent)
            }

            else -> return super.onOptionsItemSelected(item)
        }
        // True marks both handled ids as consumed; any other id is left to super.
        return true
    }

    // On btnChangePassword Button Click
    fun onChangePasswordButton(view: View) {
        Log.d(TAG, "Change Password Button Pressed")
        val intent = Intent(view.context, ChangePasswordActivity::class.java)

        intent.putExtra(
            "com.belrivik.myearthlink.myaccount.changepasswordactivity.profilename",
            mProfileEmail
        )

        // if this is our own profile,
        // ask the user for the old password
        if (mProfileEmail == AILoginManager.username) {
            // Set only for the logged-in profile; for any other profile the extra is absent.
            intent.putExtra(
                "com.belrivik.myearthlink.myaccount.changepasswordactivity.showoldpasswordfield",
                true
            )
        }

        changePasswordLauncher.launch(intent)
    }

    companion object {
        // DEBUG
        const val TAG: String = "EditProfileActivity"

        /**
         * A custom code distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so a plain OK from
         * the delete screen is not read as a deletion.
         */
        private const val DELETE_MAILBOX_RESULT = 1001
    }
}
