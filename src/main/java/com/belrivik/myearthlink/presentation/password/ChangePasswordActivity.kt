/*
 * Shows a change-password screen by reading a profile email and a flag for showing the
 * old-password field from the launching intent, then handing both to a new PasswordFragment. The
 * fragment gets them in its arguments under the same companion-object keys, so launchers and the
 * fragment must both use these constants. Both the back button and the home action just finish the
 * activity.
 */
package com.belrivik.myearthlink.presentation.password

import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.ui.CustomActionBarActivity

class ChangePasswordActivity : CustomActionBarActivity(), PasswordFragment.PasswordDataWatcher {
    private var mBackBtn: ImageView? = null
    var mProfileName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ma_change_password_activity)

        //setting up the actionBar
        mBackBtn = findViewById(R.id.backBtn)
        mBackBtn!!.setOnClickListener(View.OnClickListener {
            finish()
        })



        //user profile name
        mProfileName = this.intent.getStringExtra(EMAIL)
        // If the launcher omits this extra, the flag defaults to false.
        val showOldPasswordField =this.intent.getBooleanExtra(SHOW_OLD_PASSWORD_FIELD, false)

        setActionBarTitle("Change Password")


        val passwordFragment = PasswordFragment()
        val bundle = Bundle()
        // If the intent carried no EMAIL extra, null is forwarded to the fragment under that key.
        bundle.putString(EMAIL, mProfileName)
        bundle.putBoolean(SHOW_OLD_PASSWORD_FIELD, showOldPasswordField)

        passwordFragment.arguments = bundle

        // replace swaps out whatever fragment already sits in the container, including one the
        // system restored after recreation, so only the new one is shown.
        supportFragmentManager.beginTransaction()
            .replace(R.id.password_fragment, passwordFragment).commit()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "entered onResume()")
    }

    override fun passwordDataIsReady(ready: Boolean) {
    }

    /**
     * The home action closes the screen like the back button does, and every other item falls
     * through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        const val EMAIL = "com.belrivik.myearthlink.myaccount.changepasswordactivity.profilename"
        const val SHOW_OLD_PASSWORD_FIELD =
            "com.belrivik.myearthlink.myaccount.changepasswordactivity.showoldpasswordfield"

        private const val TAG = "ChangePasswordActivity"
    }
}
