/*
 * Shows the settings screen as a list built from SettingsListEntry rows and routes each tap by the
 * row's operation code. onCreate builds the rows with getSettings, hands them to SettingsAdapter
 * and the list view, and registers a dialog listener under SIGN_OUT_CONFIRMATION_ACTION; onDestroy
 * removes that listener. Tapping the logout row opens a yes/no dialog under the same key. A
 * positive answer cancels mail notifications and clears stored login state, then asks the view
 * model to log out and closes the screen. Other rows start their own screens, some only when login
 * checks pass, and onResume warns whenever no network is found.
 */
package com.belrivik.myearthlink.presentation.settings.ui

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.databinding.MyAccountActivitySettingsBinding
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.ElnkNotificationManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.about.ui.AboutActivity
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.ui.BackgroundRefreshActivity
import com.belrivik.myearthlink.presentation.biometricLogin.ui.BiometricLoginActivity
import com.belrivik.myearthlink.presentation.blockSenderList.ui.BlockSenderListActivity
import com.belrivik.myearthlink.presentation.login.viewModel.LoginViewModel
import com.belrivik.myearthlink.presentation.messageDisplay.ui.MessageDisplayActivity
import com.belrivik.myearthlink.presentation.multiFactorAuth.ui.AddQuestionAnswerActivity
import com.belrivik.myearthlink.presentation.multiFactorAuth.ui.MutiFactorAuthenticationActivity
import com.belrivik.myearthlink.presentation.profile.ui.EmailProfileListActivity
import com.belrivik.myearthlink.presentation.selectNewsTopic.ui.NewsTopicsActivity
import com.belrivik.myearthlink.presentation.settings.adapter.SettingsAdapter
import com.belrivik.myearthlink.presentation.settings.entry.SettingsListEntry
import com.belrivik.myearthlink.presentation.signature.ui.SignatureActivity
import com.belrivik.myearthlink.presentation.syncEarthLinkContacts.ui.SyncElnkContactsActivity
import com.belrivik.myearthlink.presentation.unreadMailNotification.ui.MailNotificationSettingsActivity
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import java.util.Objects
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsMainActivity : AppCompatActivity() {

    private lateinit var binding: MyAccountActivitySettingsBinding
    /**
     * Set in onCreate before getSettings runs, because getSettings dereferences it with !! for
     * every string lookup.
     */
    var mResources: Resources? = null
    /**
     * Built once in onCreate; tap positions index into it directly, so it must list the same rows
     * in the same order as the adapter.
     */
    var mSettings: ArrayList<SettingsListEntry>? = null
    var settingsAdapter :SettingsAdapter? = null

    /**
     * Resolved lazily through the viewModel delegate and used only inside the sign-out callback.
     */
    private val authViewModel : LoginViewModel by viewModel()

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registerDialogListener call in onCreate, which uses the same action key.
        DialogFragmentReceiver.unregisterDialogListener(SIGN_OUT_CONFIRMATION_ACTION)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyAccountActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must come before getSettings; with the order reversed, the first mResources!! there
        // would throw a NullPointerException.
        mResources = resources
        binding.progressBar.isEnabled = false
        mSettings = getSettings()
        // The adapter gets the same list reference that the tap handler below indexes.
        settingsAdapter = SettingsAdapter(this, mSettings!!)
        binding.listView.adapter =settingsAdapter
        binding.backBtn.setOnClickListener {
            finish()
        }


        // Receives the sign-out dialog's result. The pressed button is read from the
        // "ButtonPressed" extra, which defaults to 0 when it is absent. No DialogInterface button
        // constant equals 0, so a missing extra counts as "not yes".
        DialogFragmentReceiver.registerDialogListener(SIGN_OUT_CONFIRMATION_ACTION) { intent ->
            val buttonPressed = intent!!.getIntExtra("ButtonPressed", 0)
            // Any answer other than yes leaves notifications and login state untouched.
            if (buttonPressed != DialogInterface.BUTTON_POSITIVE) return@registerDialogListener

            // Local cleanup runs first: notifications are cancelled and the stored login flags are
            // reset before the view model logout. requireNonNull throws if appContext is null.
            ElnkNotificationManager.cancelMailNotification(
                Objects.requireNonNull<Context?>(
                    MyEarthLink.appContext)
            )
            PrefsManager.logout()
            PrefsManager.setIsNewPasswordNeeded(false)
            // finish is called from the logout callback rather than right away, so the screen
            // stays open until that callback runs.
            authViewModel.logout {
                finish()
            }

        }

        // Compares the tapped row's operation code with each known action in turn and returns
        // after the first match. Header rows carry -1 and, like any unmatched code, do nothing.
        // Example: in the full 20-row list, position 2 is the logout row and position 18 is the
        // about row.
        binding.listView.onItemClickListener = OnItemClickListener { parent: AdapterView<*>?, view: View, position: Int, id: Long ->
            if (mSettings!![position].mOperation == SettingsListEntry.MENU_LOGOUT) {
                // The logout row does not navigate. It only shows the confirmation dialog tagged
                // with SIGN_OUT_CONFIRMATION_ACTION, and the listener registered above performs
                // the actual sign-out.
                val yesBtnStr = MyEarthLink.appContext.getString(R.string.yes)
                val noBtnStr = MyEarthLink.appContext.getString(R.string.no)
                val title: String? = MyEarthLink.appContext.getString(R.string.sign_out_question)
                val message = MyEarthLink.appContext.getString(R.string.sign_out_confirmation)
                UIUtils.showDialog(title, message, yesBtnStr, noBtnStr, null, SIGN_OUT_CONFIRMATION_ACTION, null)
                return@OnItemClickListener
            }

            if (mSettings!![position].mOperation == SettingsListEntry.MENU_EMAIL_PROFILES) {
                val i = Intent(this@SettingsMainActivity, EmailProfileListActivity::class.java)
                startActivity(i)
                return@OnItemClickListener
            }
            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_ABOUT) {
                val i = Intent(view.context, AboutActivity::class.java)
                startActivity(i)
                return@OnItemClickListener
            }

            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_SIGNATURE) {
                val i = Intent(view.context, SignatureActivity::class.java)
                startActivity(i)
                return@OnItemClickListener
            }

            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_NOTIFICATION) {
                val i = Intent(view.context, MailNotificationSettingsActivity::class.java)
                startActivity(i)
                return@OnItemClickListener
            }

            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_SYNC_ELNK_CONTACTS) {
                val i = Intent(view.context, SyncElnkContactsActivity::class.java)
                startActivity(i)
                return@OnItemClickListener
            }

            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_BACKGROUND_REFRESH) {
                val i = Intent(view.context, BackgroundRefreshActivity::class.java)
                startActivity(i)
                return@OnItemClickListener
            }

            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_DISPLAY) {
                val i = Intent(view.context, MessageDisplayActivity::class.java)
                startActivity(i)
                return@OnItemClickListener
            }

            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_BLOCK_SENDER_LIST) {
                // Opens the screen only while logged in; otherwise the tap returns without effect.
                // This matches the "requires Login" label that getSettings gives the row in that
                // case.
                if (AILoginManager.isLoggedIn) {
                    val i = Intent(view.context, BlockSenderListActivity::class.java)
                    startActivity(i)
                }
                return@OnItemClickListener
            }

                if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_NEWS_TOPICS) {
                val i = Intent(view.context, NewsTopicsActivity::class.java)
                startActivity(i)
                return@OnItemClickListener
            }

            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_MULTIFACTOR_AUTHRNTICATION) {
                // This and the next two security rows open their screens only when getHasElnkEmail
                // is true; in every other case the tap returns without navigating.
                if (AILoginManager.getHasElnkEmail()) {
                    val i = Intent(view.context, MutiFactorAuthenticationActivity::class.java)
                    startActivity(i)
                }
                return@OnItemClickListener
            }

            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_SECURITY_QUESTION) {
                if (AILoginManager.getHasElnkEmail()) {
                    val i = Intent(view.context, AddQuestionAnswerActivity::class.java)
                    startActivity(i)
                }
                return@OnItemClickListener
            }

            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_LOGIN_BIOMETRIC) {
                if (AILoginManager.getHasElnkEmail()) {
                    val i = Intent(view.context, BiometricLoginActivity::class.java)
                    startActivity(i)
                }
                return@OnItemClickListener
            }

            // Hands a web address to whichever app handles ACTION_VIEW instead of opening a screen
            // in this app. startActivity throws ActivityNotFoundException if no app can handle it.
            if (mSettings!![position].mOperation == SettingsListEntry.MENU_ACTION_CONTACT_US) {

                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://www.earthlink.net/about-us/contact/")
                    )
                )

                return@OnItemClickListener
            }

        }
    }

    /**
     * Runs on every return to the screen, so the no-network dialog can appear again each time; it
     * only warns and leaves every row tappable.
     */
    override fun onResume() {
        super.onResume()
        if (!NetworkUtils.isNetworkAvailable(this, false, false)) {
            val result = this.getString(R.string.please_connect_network_settings_functionality)
            UIUtils.showDialog("Network Error", result)
        }
    }




    /**
     * Builds the rows in display order. Each section is a TYPE_HEADER row with operation -1,
     * followed by its TYPE_ITEM rows. The first three sections appear only when getHasElnkEmail is
     * true; the rest always appear. Example: with that flag set the list has 20 entries, and
     * without it 9 (three headers plus six items).
     */
    private fun getSettings(): ArrayList<SettingsListEntry> {

        val settings = ArrayList<SettingsListEntry>()

        if (AILoginManager.getHasElnkEmail()) {
            settings.add(SettingsListEntry(mResources!!.getString(R.string.profile_txt), SettingsListEntry.TYPE_HEADER, -1))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.email_profiles_txt), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_EMAIL_PROFILES))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.logout_txt), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_LOGOUT))

            settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_header_mail), SettingsListEntry.TYPE_HEADER, -1))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_item_message_display), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_DISPLAY))
            settings.add(SettingsListEntry("Unread Mail Notification", SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_NOTIFICATION))
            settings.add(SettingsListEntry("Background Mail Refresh", SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_BACKGROUND_REFRESH))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_item_signature), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_SIGNATURE))

            // The row is always present; only its label shows the login state, and the tap handler
            // enforces the same isLoggedIn check.
            val nameForBlockedSenderList = if (AILoginManager.isLoggedIn) "Blocked Sender List" else "Blocked Sender List - requires Login"
            settings.add(SettingsListEntry(nameForBlockedSenderList, SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_BLOCK_SENDER_LIST))


            settings.add(SettingsListEntry(mResources!!.getString(R.string.contacts_tab), SettingsListEntry.TYPE_HEADER, -1))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_item_sync_elnk_contacts), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_SYNC_ELNK_CONTACTS))


        }
        // From here on, sections are added whatever the account type.
        settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_header_news), SettingsListEntry.TYPE_HEADER, -1))
        settings.add(SettingsListEntry("Topics", SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_NEWS_TOPICS))

        settings.add(SettingsListEntry(mResources!!.getString(R.string.setting_header_security), SettingsListEntry.TYPE_HEADER, -1))
        // All three branches add the same three operations in the same order, so row positions
        // never shift. Only the labels differ: the require-login strings are used when neither
        // getHasElnkEmail nor isLoggedIn holds.
        if (AILoginManager.getHasElnkEmail()) {
            settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_item_multi_factor_authentication), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_MULTIFACTOR_AUTHRNTICATION))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.security_question), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_SECURITY_QUESTION))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.login_with_biometric), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_LOGIN_BIOMETRIC))
        } else if (AILoginManager.isLoggedIn) {
            settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_item_multi_factor_authentication), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_MULTIFACTOR_AUTHRNTICATION))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.security_question), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_SECURITY_QUESTION))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.login_with_biometric), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_LOGIN_BIOMETRIC))
        } else {
            settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_item_multi_factor_authentication_require_login), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_MULTIFACTOR_AUTHRNTICATION))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.security_question_require_login), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_SECURITY_QUESTION))
            settings.add(SettingsListEntry(mResources!!.getString(R.string.login_with_biometric_require_login), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_LOGIN_BIOMETRIC))
        }

        // The support section is always last, so the contact row is always the final entry.
        settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_header_support), SettingsListEntry.TYPE_HEADER, -1))
        settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_item_about), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_ABOUT))
        settings.add(SettingsListEntry(mResources!!.getString(R.string.settings_item_contact_us), SettingsListEntry.TYPE_ITEM, SettingsListEntry.MENU_ACTION_CONTACT_US))


        return settings
    }



    companion object {
        private val TAG: String = SettingsMainActivity::class.java.simpleName
        /**
         * The single key shared by registerDialogListener, showDialog and
         * unregisterDialogListener. It is built from Constants.PACKAGE_NAME plus a suffix for this
         * screen.
         */
        private val SIGN_OUT_CONFIRMATION_ACTION = Constants.PACKAGE_NAME + ".SettingsMainActivity.SignOutConfirmation"
        /**
         * Holds the same text that onResume passes as a literal for its dialog title.
         */
        const val ERROR_DIALOG_TITLE: String = "Network Error"
    }

}
