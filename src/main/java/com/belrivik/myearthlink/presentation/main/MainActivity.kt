/*
 * Hosts the main screen: a row of tab pages in a non-swipeable ViewPager2, driven by an endlessly
 * wrapping carousel of tab icons, plus a toolbar and navigation drawer that fragments control
 * through public setters and the drawer callbacks. onCreate wires the carousel to
 * MyFragmentPagerAdapter, starts the reCAPTCHA client setup, watches the view model for a newer
 * store version and routes the launch intent. onPostCreate then picks the starting tab and begins
 * the contact-sync and contact-permission dialog chain. Dialog answers come back through
 * DialogFragmentReceiver listeners keyed by tag strings, which are registered during creation and
 * removed in onDestroy. A static instance reference lets other code reach the live activity, and
 * logout events received while started restart it in a fresh task.
 */
package com.belrivik.myearthlink.presentation.main

import android.Manifest
import android.animation.ArgbEvaluator
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.DrawerListAdapter
import com.belrivik.myearthlink.ui.ELSpinnerAdapter
import com.belrivik.myearthlink.ui.MultiSpinner
import com.belrivik.myearthlink.ui.OnDrawerManipulationListener
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import com.belrivik.myearthlink.util.Constants
import com.belrivik.myearthlink.util.events.LogoutEvent
import com.belrivik.myearthlink.util.receivers.DialogFragmentReceiver
import com.google.android.recaptcha.Recaptcha
import com.google.android.recaptcha.RecaptchaTasksClient
import com.yarolegovich.discretescrollview.DSVOrientation
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter
import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer
import com.yarolegovich.discretescrollview.transform.Pivot
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity(), OnDrawerManipulationListener {
    /**
     * The same tag string is passed when showing showContactPermissionDialog and when registering
     * its result listener in onCreate, so both uses must stay identical.
     */
    private val CONTACT_CONFIRMATION = "ContactConfirmation"
    private val CONTACT_ACKNOWLEDGEMENT = "ContactAcknowledgement"

    /**
     * Resolved on first use; only the drawer methods and the toggle read it, all of which run
     * after setContentView.
     */
    private val drawerPane: RelativeLayout by lazy {
        findViewById(R.id.drawerPane)
    }

    /**
     * Koin-provided view model; its packageInfoState carries the store version that onCreate
     * compares with the installed one.
     */
    private val viewModel: MainViewModel by viewModel()
    /**
     * Per-instance flag, so a recreated activity asks once more in its first onResume.
     */
    private var mNotificationPermissionRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set singleton instance
        sInstance = this

        // To set up splashscreen appearance
        installSplashScreen()

        // super.onCreate runs after installSplashScreen, which the splash screen library requires.
        // sInstance is assigned even earlier, so getsInstance already returns this activity while
        // super.onCreate runs.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)

        // Check for update if needed
        // Use lifecycleScope + repeatOnLifecycle to ensure safe, lifecycle-aware collection
        lifecycleScope.launch {
            // Collection runs only while started: it is cancelled in onStop and restarted on each
            // onStart.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // filterNotNull drops null emissions. Of the UiState cases only Success is acted
                // on; every other case is ignored.
                viewModel.packageInfoState
                    .filterNotNull()
                    .collect { result ->
                        when (result) {
                            is UiState.Initial -> { }
                            is UiState.Loading -> { }
                            is UiState.Success -> {
                                try {
                                    val playStoreVersion = result.data
                                    // An empty store version leaves nothing to compare, so this
                                    // emission is skipped.
                                    if (playStoreVersion.isEmpty()) {
                                        return@collect
                                    }

                                    // A null versionName becomes the empty string, which then
                                    // fails parsing in compareVersions.
                                    val currentVersion = applicationContext
                                        .packageManager
                                        .getPackageInfo(applicationContext.packageName, 0)
                                        .versionName ?: ""

                                    Log.d("VersionCheck", "App version: $currentVersion")

                                    // Parsing a part throws NumberFormatException for
                                    // non-numeric text, including an empty versionName. That case
                                    // is logged below and no dialog is shown. For example, "2.5"
                                    // from the store against "2.4" installed shows the dialog.
                                    if (compareVersions(currentVersion, playStoreVersion) < 0) {
                                        // Shown on this activity. The dialog cannot be cancelled,
                                        // which leaves Update as its only way out.
                                        showUpdateDialog(this@MainActivity)
                                    }
                                } catch (e: PackageManager.NameNotFoundException) {
                                    Log.e("VersionCheck", "Package name not found", e)
                                } catch (e: NumberFormatException) {
                                    Log.e("VersionCheck", "Invalid version format", e)
                                } catch (e: Exception) {
                                    // Catching everything here keeps an exception from ending the
                                    // collector coroutine.
                                    Log.e("VersionCheck", "Unexpected error", e)
                                }
                            }
                            is UiState.Error -> { }
                            is UiState.TimeOut -> { }
                            is UiState.ConsumerAuthError -> { }
                            is UiState.ValidationError -> { }
                        }
                    }
            }
        }

        // Initialize reCAPTCHA client on a background coroutine
        initializeRecaptchaClient()

        // Because onCreate fills mDrawerLayout directly, getDrawerLayout returns this reference as
        // is. Its own lookup, including the locked-closed setting, runs only if this lookup
        // returned null.
        mDrawerLayout = findViewById(R.id.drawerLayout) as DrawerLayout?

        mViewPager = findViewById(R.id.view_pager) as ViewPager2?
        mPagerAdapter = MyFragmentPagerAdapter(this, mViewPager!!)
        // The pager adapter receives the pager as well as the activity. It is also the carousel's
        // item-change listener below, which is how a carousel move selects a page.
        mViewPager!!.adapter = mPagerAdapter
        // Keeps up to five pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their fragments.
        mViewPager!!.offscreenPageLimit = 5
        // Swiping the pager is disabled. Pages change only through the carousel listener or
        // setCurrentItem calls such as the one in handleIntent.
        mViewPager!!.isUserInputEnabled = false
        mTabCarousel = findViewById(R.id.tab_carousel) as DiscreteScrollView?
        mTabCarousel?.orientation = DSVOrientation.HORIZONTAL
        mTabCarousel?.setSlideOnFling(true)
        mTabCarousel?.setSlideOnFlingThreshold(1000)
        // Moving from one item to the next animates over 150 ms.
        mTabCarousel?.setItemTransitionTimeMillis(150)
        // The centered tab is drawn at scale 0.7 in dark orange, and a tab one step away at 0.6 in
        // black, the transformer's default start color. transformItem interpolates between the
        // two.
        mTabCarousel?.setItemTransformer(MainTabColorAndScaleTransformer.Builder()
                .setMinScale(0.6f)
                .setMaxScale(0.7f)
                .setEndColor(ContextCompat.getColor(this, R.color.darkorange))
                .build())
        // Wrapping makes the carousel endless. Its positions are virtual and each maps back to a
        // page index of MyFragmentPagerAdapter, so page indexes go through getClosestPosition
        // before any scroll.
        mTabCarousel?.setAdapter(InfiniteScrollAdapter.wrap(MainTabsAdapter()))

        // The pager adapter is told each time the centered carousel item changes.
        mTabCarousel?.addOnItemChangedListener(mPagerAdapter!!)

        // All toolbar views are nullable and every setter below checks for null, so a layout
        // without one of them makes the matching setter do nothing.
        mActionBarSelectAllGroup = findViewById(R.id.select_all_group) as RelativeLayout?
        mActionBarSelectAllCheckBox = findViewById(R.id.select_all_checkbox) as CheckBox?
        mActionBarSpacer = findViewById(R.id.whitespace)
        mActionBarSmallSpinner = findViewById(R.id.small_spinner) as ProgressBar?
        mActionBarTitle = findViewById(R.id.title) as TextView?
        mActionBarBackButton = findViewById(R.id.ivBackBtn) as ImageView?
        mToolbar = findViewById(R.id.toolbar) as Toolbar?
        mActionBarNextButton = findViewById(R.id.ivNextBtn) as ImageView?
        mActionBarBackFeedButton = findViewById(R.id.ivBackBtn2) as ImageView?
        mActionBarNextFeedButton = findViewById(R.id.ivNextBtn2) as ImageView?
        mActionBarWebViewTitle = findViewById(R.id.webViewTitle) as TextView?
        mActionBarDropdown = findViewById(R.id.filter_dropdown) as MultiSpinner?
        mDrawerProgressSpinner = findViewById(R.id.spinner) as ProgressBar?
        mDrawerProgressSpinner?.isIndeterminate = true
        // The drawer spinner starts visible and indeterminate, and stays that way until
        // onSetDrawerProgressSpinnerVisible(false) hides it.
        mDrawerProgressSpinner?.visibility = View.VISIBLE

        // Changes the process-wide default locale, so later default-locale formatting anywhere in
        // the app follows US rules.
        Locale.setDefault(Locale.US)


        // A null bundle means a fresh launch rather than a recreation, so login completion and
        // launch-intent handling run once per launch. Intents that arrive later come through
        // onNewIntent.
        if (savedInstanceState == null) {
            AILoginManager.loginComplete()

            // Handle any intents
            val intent = getIntent()
            if (intent != null) {
                handleIntent(getIntent())
            }
        }

        // Register listeners
        DialogFragmentReceiver.registerDialogListener(CONTACT_CONFIRMATION) { intent ->
            val buttonId = intent.getIntExtra("ButtonPressed", 0)

            // The flag is set whichever button was pressed, so askForOtherPermissions never shows
            // the permission dialog again after any answer.
            PrefsManager.setIsDeviceContactAcknowledgementShown(true)

            // OK-POSITIVE
            if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                // Positive requests contact access. Any other result, including the default 0 of a
                // missing extra, goes to the general permission request.
                AndroidUtils.requestContactPermission(this)
            } else {
                AndroidUtils.requestPermissions(this)
            }
        }

        // Register listeners
        DialogFragmentReceiver.registerDialogListener(CONTACT_ACKNOWLEDGEMENT) { intent ->
            val buttonId = intent.getIntExtra("ButtonPressed", 0)

            // Only OK continues to the general permission request; the acknowledgement dialog has
            // no negative button.
            if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                AndroidUtils.requestPermissions(this)
            }
        }
        // Registers the sync-dialog listeners before onPostCreate can show those dialogs.
        setUpListener()

        // Setters that read supportActionBar do nothing until this call has installed the toolbar.
        setSupportActionBar(mToolbar)
    }

    /**
     * Compares dot-separated numeric versions part by part, padding the shorter one with zeros,
     * and returns a negative, zero or positive result like compareTo. For example, "1.2" against
     * "1.2.0" pads to 1,2,0 and gives 0, while "1.10" against "1.9" compares 10 with 9 and gives a
     * positive result, so the parts are compared as numbers and not as text.
     */
    private fun compareVersions(a: String, b: String): Int {
        // Each part is trimmed and then parsed. Text such as "1.2-beta" throws
        // NumberFormatException, which the caller in onCreate catches.
        val x = a.split(".").map { it.trim().toInt() }
        val y = b.split(".").map { it.trim().toInt() }
        for (i in 0 until maxOf(x.size, y.size)) {
            val c = x.getOrElse(i) { 0 }.compareTo(y.getOrElse(i) { 0 })
            if (c != 0) return c
        }
        return 0
    }

    /**
     * Initializes the reCAPTCHA client asynchronously on the IO dispatcher, retrying once on failure.
     */
    private fun initializeRecaptchaClient() {
        // Each call launches its own coroutine. The try covers only errors thrown while starting
        // the fetch; success and failure arrive later through the task listeners.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val application = this@MainActivity.application

                // On success the client is stored in the companion, so it outlives this activity
                // and is shared with any code that reads recaptchaTasksClient.
                Recaptcha.fetchTaskClient(application, "RECAPTCHA_SITE_KEY_PLACEHOLDER")
                    .addOnSuccessListener { client ->
                        recaptchaTasksClient = client
                        Log.d(TAG, "recaptcha debug – initialize recaptcha succeeded")
                    }
                    .addOnFailureListener { e ->
                        Log.d(TAG, "recaptcha debug – initialize recaptcha failed – $e")

                        // Retry once if initialization fails
                        if (recaptchRetryCount < 1) {
                            // The count is static. The first failure raises it from 0 to 1 and
                            // retries. A second failure finds 1, resets it to 0 and reports the
                            // event instead of retrying again.
                            recaptchRetryCount++
                            initializeRecaptchaClient() // Recursive retry
                        } else {
                            recaptchRetryCount = 0
                            ApplicationFirebaseEventQueue.event("RECAPTCHA_INITIALIZATION_FAILED", 1)
                        }
                    }
            } catch (e: Exception) {
                Log.e(TAG, "Exception initializing Recaptcha", e)
            }
        }
    }

    private fun showSyncElnkContactsDialog() {

        // 0 means the sync disclaimer has not been answered yet; both sync-dialog listeners store
        // 1 once a choice is made.
        val isDialogShown = PrefsManager.getElnkSyncDialogShown()

        if (isDialogShown == 0) {
            // The answer comes back through the "syncElnk" listener registered in setUpListener,
            // which continues to askForOtherPermissions on its own, hence the early return.
            UIUtils.showDialog(
                getString(R.string.contact_sync_disclaimer_title),
                getString(R.string.contact_sync_disclaimer),
                "Accept",
                "Deny",
                null,
                "syncElnk",
                null
            )
            return
        } else {
            askForOtherPermissions()
        }
    }

    /**
     * Uses two separate flags: the device-contact flag, set by the CONTACT_CONFIRMATION listener,
     * and the contact-acknowledgement flag, set here. If permission is not granted and there is no
     * earlier answer, the permission dialog appears. If permission is granted and the
     * acknowledgement flag is unset, the acknowledgement appears once. Every other combination
     * shows nothing.
     */
    private fun askForOtherPermissions() {
        // Display Device Contacts permission dialog if it's not acknowledged by user.
        if ((!AndroidUtils.checkIfContactPermissionGranted(this@MainActivity))
            &&
            (!PrefsManager.getIsDeviceContactAcknowledgementShown())
        ) {
            showContactPermissionDialog()

            // Marked here so that granting the permission from this dialog does not bring up the
            // acknowledgement dialog afterwards.
            PrefsManager.setIsContactAcknowledgementShown(true)
        } else if ((!PrefsManager.getIsContactAcknowledgementShown()) && AndroidUtils.checkIfContactPermissionGranted(
                this@MainActivity
            )
        ) {
            // The flag is set before the dialog is shown, so the acknowledgement appears at most
            // once, however the dialog ends.
            PrefsManager.setIsContactAcknowledgementShown(true)
            acknowledgeContactPermission()
        }
    }

    /**
     * The result returns to the CONTACT_CONFIRMATION listener registered in onCreate.
     */
    private fun showContactPermissionDialog() {
        UIUtils.showDialogMin(
            "Allow myEarthLink to access your device contacts?",
            "Allow myEarthLink to collect and sync your device contact list data to enable you to see and access your device contacts while using the myEarthLink app.",
            "Accept",
            "Deny",
            null,
            CONTACT_CONFIRMATION,
            null
        )
    }

    /**
     * Has a single OK button. Its result goes to the CONTACT_ACKNOWLEDGEMENT listener, which then
     * requests the remaining permissions.
     */
    private fun acknowledgeContactPermission() {
        UIUtils.showDialogMin(
            "myEarthLink",
            "You have previously permitted the myEarthLink app to access your device contact list. This allows you to view your device contacts and other information you may have added through the App. EarthLink does not store your device contacts remotely and will not share or publicly disclose your device contact list information with third parties.",
            "OK",
            null,
            null,
            CONTACT_ACKNOWLEDGEMENT,
            null
        )
    }

    /**
     * Shown after the sync disclaimer is denied, as a second prompt. Its answer is handled by the
     * "confirmSyncElnk" listener.
     */
    private fun confirmSyncElnkContactsDialog() {
        UIUtils.showDialog(
            getString(R.string.contact_sync_disclaimer_title),
            "Are you sure?  Not enabling this feature means that you will not be able to add, delete, or update your EarthLink Webmail contacts from this device.",
            "Enable this feature",
            "Yes, I'm Sure",
            null,
            "confirmSyncElnk",
            null,
            true
        )
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so later getIntent calls, such as the
        // mailNotification check in onPostCreate, see this one rather than the launch intent.
        setIntent(intent)
        // Unlike the check in onCreate, this runs for every new intent. A mail notification tapped
        // while the activity exists therefore switches to the mail page here.
        handleIntent(intent)
    }

    private fun setUpListener() {

        // The intent may be null here, which makes buttonId null. Null matches neither button
        // constant, so nothing happens.
        DialogFragmentReceiver.registerDialogListener("syncElnk") { intent ->
            val buttonId = intent?.getIntExtra("ButtonPressed", 0)
            // Accept turns sync on, marks the disclaimer as answered and moves on to the contact
            // permission steps.
            if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                // Positive button
                PrefsManager.setShouldSyncElinkContacts(true)
                PrefsManager.setElnkSyncDialogShown(1)

                askForOtherPermissions()
            }
            // Deny records nothing yet; the confirmation dialog makes the final choice.
            if (buttonId == DialogInterface.BUTTON_NEGATIVE) {

                // Negative button
                confirmSyncElnkContactsDialog()
            }
        }

        // Either button records the answer. askForOtherPermissions then runs even for a result
        // that matches neither button.
        DialogFragmentReceiver.registerDialogListener("confirmSyncElnk") { intent ->
            val buttonId = intent?.getIntExtra("ButtonPressed", 0)
            // "Enable this feature" is the positive button here, so it still turns sync on.
            if (buttonId == DialogInterface.BUTTON_POSITIVE) {
                // Positive button
                PrefsManager.setShouldSyncElinkContacts(true)
                PrefsManager.setElnkSyncDialogShown(1)
            }
            if (buttonId == DialogInterface.BUTTON_NEGATIVE) {
                // Negative button
                PrefsManager.setShouldSyncElinkContacts(false)
                PrefsManager.setElnkSyncDialogShown(1)
            }

            askForOtherPermissions()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stores the carousel's virtual position, not the page index; onPostCreate passes it
        // straight to scrollToPosition on recreation.
        outState.putInt("currentTab", mTabCarousel?.currentItem ?: 0)
    }

    override fun onStart() {
        super.onStart()
        // EventBus rejects a second registration of the same subscriber, so the check makes
        // repeated onStart calls harmless. Registration lasts from onStart to onStop, so logout
        // events posted while the activity is stopped do not reach it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Event bus observer for logout events
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogoutEvent(event: LogoutEvent?) {
        Log.d(TAG, "onLogoutEvent received")
        // The restart happens in the callback, only after logout cleanup reports completion.
        AILoginManager.logout {
            Log.d(TAG, "Logout cleanup complete, restarting activity")
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK replaces the whole task with a new MainActivity,
            // so no screens from the signed-in session remain on the back stack. finish then ends
            // this instance.
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK or
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
            startActivity(intent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Mark the window's views as important for autofill
        window.decorView.importantForAutofill =
            View.IMPORTANT_FOR_AUTOFILL_YES

        // Asked only on the first resume of this instance; AndroidUtils decides whether a request
        // is needed at all.
        if (!mNotificationPermissionRequested) {
            mNotificationPermissionRequested = true
            AndroidUtils.requestNotificationPermissionIfNeeded(this)
        }
        // Runs on every resume, letting the pager adapter notify its current fragment again.
        mPagerAdapter?.notifyCurrentFragmentActive()
    }

    override fun onDestroy() {
        // Drops the four listeners registered in onCreate and setUpListener.
        DialogFragmentReceiver.unregisterDialogListener("confirmSyncElnk")
        DialogFragmentReceiver.unregisterDialogListener("syncElnk")
        DialogFragmentReceiver.unregisterDialogListener(CONTACT_CONFIRMATION)
        DialogFragmentReceiver.unregisterDialogListener(CONTACT_ACKNOWLEDGEMENT)

        super.onDestroy()

        // Cleared only if the reference still points here. After a logout restart the new instance
        // may already have stored itself, and this check keeps that reference.
        if (sInstance === this) {
            sInstance = null
        }
        // Nulling the cached drawer views and toggle makes any later getter look them up again
        // instead of reusing the old references.
        mDrawerList = null
        mDrawerPane = null
        mDrawerToggle = null
        mDrawerLayout = null

    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Make the drawer toggle automatically flip between back arrow and hamburger
        getDrawerToggle()?.syncState()
        // On a fresh launch from a mail notification the target is the mail tab. Otherwise it is
        // the last visited tab stored in preferences, falling back to mail when none is stored.
        val targetTab = mPagerAdapter!!.indexOfPageWithLabel(
            if (savedInstanceState == null && intent?.getBooleanExtra("mailNotification", false) == true) Constants.TAB_NAME_MAIL
            else PrefsManager.getLastTabVisited(Constants.TAB_NAME_MAIL) ?: Constants.TAB_NAME_MAIL)
        // Converts the page index to the nearest virtual position of the wrapping carousel
        // adapter.
        val realTargetTab = (mTabCarousel!!.adapter as InfiniteScrollAdapter).getClosestPosition(targetTab)
        // After a recreation, the saved "currentTab" wins over both choices; the default argument
        // matters only if the key is missing.
        val selectedTab = savedInstanceState?.getInt("currentTab", realTargetTab) ?: realTargetTab

        // scrollToPosition jumps to the item without animation.
        mTabCarousel?.scrollToPosition(selectedTab)

        // Runs on every onPostCreate, including recreations. The sync dialog chain stops early
        // once its preference flag records an answer.
        UIUtils.showWhatsNew()
        showSyncElnkContactsDialog()

    }

    fun setActionBarSmallSpinnerActive(active: Boolean) {
        // INVISIBLE rather than GONE keeps the spinner's space, so the toolbar layout does not
        // shift.
        mActionBarSmallSpinner?.visibility = if (active) View.VISIBLE else View.INVISIBLE
    }

    fun setActionBarTitle(newTitle: CharSequence?) {
        mActionBarTitle?.text = newTitle
    }

    /**
     * The title and dropdown share one slot. Showing the title hides the dropdown, while hiding
     * the title leaves the dropdown as it is. Nothing changes unless both views exist.
     */
    fun setActionBarTitleVisible(visible: Boolean) {
        val title = mActionBarTitle
        val dropdown = mActionBarDropdown
        if (title != null && dropdown != null) {
            if (visible) {
                title.visibility = View.VISIBLE
                dropdown.visibility = View.GONE
            } else {
                title.visibility = View.GONE
            }
        }
    }

    fun setActionBarWebViewTitle(newTitle: CharSequence?) {
        mActionBarWebViewTitle?.text = newTitle
    }

    fun setActionBarWebViewTitleVisible(visible: Boolean) {
        val webViewTitle = mActionBarWebViewTitle
        if (webViewTitle != null) {
            webViewTitle.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The flag picks the tint, not the visibility: true multiplies the icon by black, false by the
     * grey webview color.
     */
    fun setActionBarBackBtnClr(visible: Boolean) {
        if (visible) {
            mActionBarBackButton?.setColorFilter(
                ContextCompat.getColor(
                    this@MainActivity,
                    R.color.black
                ), PorterDuff.Mode.MULTIPLY
            )
        } else {
            mActionBarBackButton?.setColorFilter(
                ContextCompat.getColor(
                    this@MainActivity,
                    R.color.webview__back_grey_color
                ), PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Same black-or-grey tint as setActionBarBackBtnClr, applied to the next arrow.
     */
    fun setActionBarNextBtnClr(visible: Boolean) {
        if (visible) {
            mActionBarNextButton?.setColorFilter(
                ContextCompat.getColor(
                    this@MainActivity,
                    R.color.black
                ), PorterDuff.Mode.MULTIPLY
            )
        } else {
            mActionBarNextButton?.setColorFilter(
                ContextCompat.getColor(
                    this@MainActivity,
                    R.color.webview__back_grey_color
                ), PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Same black-or-grey tint, applied to the feed back arrow.
     */
    fun setActionBarBackFeedBtnClr(visible: Boolean) {
        if (visible) {
            mActionBarBackFeedButton?.setColorFilter(
                ContextCompat.getColor(
                    this@MainActivity,
                    R.color.black
                ), PorterDuff.Mode.MULTIPLY
            )
        } else {
            mActionBarBackFeedButton?.setColorFilter(
                ContextCompat.getColor(
                    this@MainActivity,
                    R.color.webview__back_grey_color
                ), PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Same black-or-grey tint, applied to the feed next arrow.
     */
    fun setActionBarNextFeedBtnClr(visible: Boolean) {
        if (visible) {
            mActionBarNextFeedButton?.setColorFilter(
                ContextCompat.getColor(
                    this@MainActivity,
                    R.color.black
                ), PorterDuff.Mode.MULTIPLY
            )
        } else {
            mActionBarNextFeedButton?.setColorFilter(
                ContextCompat.getColor(
                    this@MainActivity,
                    R.color.webview__back_grey_color
                ), PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Back and next are shown or hidden together, and only when both views exist.
     */
    fun setActionBarBtnVisible(visible: Boolean) {
        val backButton = mActionBarBackButton
        val nextButton = mActionBarNextButton

        if (backButton != null && nextButton != null) {
            if (visible) {
                backButton.visibility = View.VISIBLE
                nextButton.visibility = View.VISIBLE
            } else {
                backButton.visibility = View.GONE
                nextButton.visibility = View.GONE
            }
        }
    }

    /**
     * The feed arrows are toggled as a pair, and only when both views exist.
     */
    fun setActionBarFeedBtnVisible(visible: Boolean) {
        val backButton = mActionBarBackFeedButton
        val nextButton = mActionBarNextFeedButton

        if (backButton != null && nextButton != null) {
            if (visible) {
                backButton.visibility = View.VISIBLE
                nextButton.visibility = View.VISIBLE
            } else {
                backButton.visibility = View.GONE
                nextButton.visibility = View.GONE
            }
        }
    }

    /**
     * The adapter also serves as the selection listener, so dropdown choices go straight back to
     * it. Passing null clears both.
     */
    fun setActionBarDropDownAdapter(adapter: ELSpinnerAdapter?) {
        mActionBarDropdown?.adapter = adapter
        mActionBarDropdown?.onItemSelectedListener = adapter
    }

    /**
     * Mirror of setActionBarTitleVisible: showing the dropdown hides the title, while hiding the
     * dropdown leaves the title alone.
     */
    fun setActionBarDropDownVisible(visible: Boolean) {
        val title = mActionBarTitle
        if (title != null) {
            val dropdown = mActionBarDropdown
            if (dropdown != null) {
                if (visible) {
                    dropdown.visibility = View.VISIBLE
                    title.visibility = View.GONE
                } else {
                    dropdown.visibility = View.GONE
                }
            }
        }
    }

    fun setActionBarDropDownEnabled(enabled: Boolean) {
        mActionBarDropdown?.isEnabled = enabled
    }

    /**
     * Visible installs the menu icon as the home indicator and hides the select-all group and
     * spacer. Not visible removes the home button and shows the spacer, but leaves the select-all
     * group as it was. Either way it needs both views and an action bar.
     */
    fun setActionBarHamburgerVisible(visible: Boolean) {
        val selectAllGroup = mActionBarSelectAllGroup
        val spacer = mActionBarSpacer
        if (selectAllGroup != null && spacer != null) {
            val ab = supportActionBar
            if (ab != null) {
                if (visible) {
                    // getDrawable can return null, in which case the previous indicator stays.
                    val hamburger = AppCompatResources.getDrawable(this, R.drawable.ic_menu_black)
                    if (hamburger != null) {
                        supportActionBar?.setHomeAsUpIndicator(hamburger)
                    }
                    supportActionBar?.setDisplayShowHomeEnabled(true)
                    supportActionBar?.setDisplayHomeAsUpEnabled(true)
                    selectAllGroup.visibility = View.GONE
                    spacer.visibility = View.GONE
                } else {
                    supportActionBar?.setDisplayShowHomeEnabled(false)
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    spacer.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Shows the authentication error dialog.
     * This is called when consumer authentication fails and user needs to re-authenticate.
     *
     * @param onOk Callback when user taps "OK" button
     * @return true if dialog was successfully shown
     */
    fun showAuthErrorDialog(onOk: () -> Unit): Boolean {
        // A finishing or destroyed activity has no usable window for a dialog, so false is
        // returned without trying.
        if (isFinishing || isDestroyed) {
            return false
        }
        return try {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.mail_error)
            builder.setMessage(R.string.login_error_authentication_issue)
            // onOk runs before dismissal. With cancel disabled below, OK is the only way to close
            // the dialog.
            builder.setPositiveButton(R.string.ok) { dialog, _ ->
                onOk()
                dialog.dismiss()
            }
            builder.setCancelable(false)
            builder.show()
            true
        } catch (e: Exception) {
            // Any failure while building or showing the dialog is logged and reported as false
            // instead of propagating.
            Log.w(TAG, "Unable to show auth error dialog", e)
            false
        }
    }

    fun refreshDashboard() {
        // Tells the pager adapter that all its pages may have changed.
        mPagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Visible shows the group and spacer and removes the home button. Hidden hides the group and
     * spacer but does not restore the home button; setActionBarHamburgerVisible(true) does that.
     */
    fun setActionBarSelectAllGroupVisible(visible: Boolean) {
        val selectAllGroup = mActionBarSelectAllGroup
        val spacer = mActionBarSpacer
        if (selectAllGroup != null && spacer != null) {
            val ab = supportActionBar
            if (ab != null) {
                if (visible) {
                    selectAllGroup.visibility = View.VISIBLE
                    supportActionBar?.setDisplayShowHomeEnabled(false)
                    supportActionBar?.setDisplayHomeAsUpEnabled(false)
                    spacer.visibility = View.VISIBLE
                } else {
                    selectAllGroup.visibility = View.GONE
                    spacer.visibility = View.GONE
                }
            }
        }
    }

    fun setActionBarSelectAllCheckboxChecked(checked: Boolean) {
        // The select-all listener is a click listener, so setting the state from code does not
        // fire it.
        mActionBarSelectAllCheckBox?.isChecked = checked
    }


    fun setActionBarSelectAllCheckboxListener(listener: View.OnClickListener?) {
        mActionBarSelectAllCheckBox?.setOnClickListener(listener)
    }

    fun setActionBarBackBtnListener(listener: View.OnClickListener?) {
        mActionBarBackButton?.setOnClickListener(listener)
    }

    fun setActionBarNextBtnListener(listener: View.OnClickListener?) {
        mActionBarNextButton?.setOnClickListener(listener)
    }

    fun setActionBarBackFeedBtnListener(listener: View.OnClickListener?) {
        mActionBarBackFeedButton?.setOnClickListener(listener)
    }

    fun setActionBarNextFeedBtnListener(listener: View.OnClickListener?) {
        mActionBarNextFeedButton?.setOnClickListener(listener)
    }

    fun setToolbarVisible(isVisible: Boolean) {
        mToolbar?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Do not handle hamburger taps for stocks tab
        val adapter = mViewPager?.adapter as? MyFragmentPagerAdapter
        if (adapter != null) {
            // The page title of the pager's current item decides, compared ignoring case.
            val currentTabTitle = adapter
                    .getPageTitle(mViewPager!!.currentItem).toString()
            if (currentTabTitle.equals(Constants.TAB_NAME_STOCKS, ignoreCase = true)) {
                // Returning false leaves the item unhandled, so neither the drawer toggle nor the
                // superclass sees it on the stocks tab.
                return false
            }
        }
        // Elvis binds tighter than ||, so this reads (toggle result or false) || super. The
        // superclass is consulted only when the toggle does not consume the item.
        return getDrawerToggle()?.onOptionsItemSelected(item) ?: false
                || super.onOptionsItemSelected(item)
    }

    /**
     * On this older callback path, codes 1 and 2 are forwarded to the device-aware overload with
     * the default device id, so both paths share one handler. Other codes go to the superclass.
     */
    @Deprecated("Kept for systems that deliver results without a device id")
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        when (requestCode) {
            1, 2 -> onRequestPermissionsResult(requestCode, permissions, grantResults, Context.DEVICE_ID_DEFAULT)
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    public override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray,
            deviceId: Int
    ) {
        when (requestCode) {
            // For code 1, each GET_ACCOUNTS entry whose result is not granted shows a rationale
            // dialog; other permissions in the same result are ignored. Empty arrays, as from a
            // cancelled request, show nothing.
            1 -> {

                for (i in permissions.indices) {
                    if (permissions[i] == Manifest.permission.GET_ACCOUNTS) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            // GET_ACCOUNTS was denied
                            UIUtils.showDialog(
                                getString(R.string.rationale_title),
                                getString(R.string.get_accounts_rationale)
                            )
                        }
                    }
                }
            }

            2 -> {
                // Code 2 leads straight into another AndroidUtils.requestPermissions call,
                // chaining the next request once this one completes.
                AndroidUtils.requestPermissions(this)
            }

            else -> super.onRequestPermissionsResult(
                requestCode,
                permissions,
                grantResults,
                deviceId
            )
        }
    }

    /**
     * The drawer list setters go through getDrawerList, so the ListView is looked up on first use.
     */
    override fun onSetDrawerListAdapter(adapter: DrawerListAdapter<*>?) {
        getDrawerList()?.adapter = adapter
    }

    override fun onSetDrawerListClickListener(listener: AdapterView.OnItemClickListener?) {
        getDrawerList()?.onItemClickListener = listener
    }

    override fun onSetDrawerListLongClickListener(listener: AdapterView.OnItemLongClickListener?) {
        getDrawerList()?.onItemLongClickListener = listener
    }

    override fun onSetDrawerListener(listener: DrawerLayout.DrawerListener?) {
        // Stored here and later forwarded by the drawer toggle's callbacks; null stops the
        // forwarding.
        mDrawerListener = listener
    }

    override fun onSetDrawerHeaderTitle(title: CharSequence?) {
        // The header title view is looked up on every call rather than cached.
        val headerTitle = findViewById<TextView>(R.id.headerTitle)
        headerTitle.text = title
    }


    override fun onSetCenterEditTextButtonVisible(visible: Boolean) {
        val button = findViewById<Button>(R.id.centerEditButton)
        if (visible) {
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    }

    /**
     * The text and image buttons on the right are exclusive: showing one first hides the other.
     * The nested call passes false, which only hides, so the two methods never call each other in
     * a loop.
     */
    override fun onSetRightEditTextButtonVisible(visible: Boolean) {
        val button = findViewById<Button>(R.id.rightEditButton)
        if (visible) {
            onSetRightEditImageButtonVisible(false)
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    }

    override fun onSetRightEditImageButtonVisible(visible: Boolean) {
        val button = findViewById<ImageButton>(R.id.editImageButton)
        if (visible) {
            onSetRightEditTextButtonVisible(false)
            button.visibility = View.VISIBLE
        } else {
            button.visibility = View.GONE
        }
    }

    /**
     * The switch and its spacer are shown or hidden together, and the state is applied only when
     * showing. Setting isChecked fires the change listener if the state actually changes.
     */
    override fun onSetCenterSwitchVisible(visible: Boolean, state: Boolean) {
        // Apply to the real switch
        val sw = findViewById<SwitchCompat>(R.id.centerSwitch)
        if (visible) {
            sw.visibility = View.VISIBLE
            sw.isChecked = state
        } else {
            sw.visibility = View.GONE
        }
        // Apply to white space
        val ws = findViewById<View>(R.id.centerSwitchSpace)
        if (visible) {
            ws.visibility = View.VISIBLE
        } else {
            ws.visibility = View.GONE
        }
    }

    /**
     * The icon is set before the visibility, so the button appears already showing ic. When
     * visible is true, the one-argument overload also hides the text button.
     */
    override fun onSetRightEditImageButtonVisible(visible: Boolean, ic: Int) {
        val button = findViewById<ImageButton>(R.id.editImageButton)
        button.setImageResource(ic)
        onSetRightEditImageButtonVisible(visible)
    }


    override fun onSetCenterEditButtonClickListener(listener: View.OnClickListener?) {
        val button = findViewById<Button>(R.id.centerEditButton)
        button.setOnClickListener(listener)
    }

    /**
     * Both right-hand buttons share one listener, so the action works whichever of the two is
     * visible.
     */
    override fun onSetRightEditButtonClickListener(listener: View.OnClickListener?) {
        val button = findViewById<Button>(R.id.rightEditButton)
        val imageButton = findViewById<ImageButton>(R.id.editImageButton)
        button.setOnClickListener(listener)
        imageButton.setOnClickListener(listener)
    }

    override fun onSetCenterSwitchCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener?) {
        val sw = findViewById<SwitchCompat>(R.id.centerSwitch)
        sw.setOnCheckedChangeListener(listener)
        val ws = findViewById<View>(R.id.centerSwitchSpace)
        // An empty click listener makes the spacer clickable, so taps on it are consumed instead
        // of passing to views behind it.
        ws.setOnClickListener { _ -> }
    }

    override fun onSetDrawerProgressSpinnerVisible(visible: Boolean) {
        mDrawerProgressSpinner?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Opening from code works even in the locked-closed mode that getDrawerLayout may set.
     */
    override fun onOpenDrawer() {
        getDrawerLayout()?.openDrawer(drawerPane)
    }

    override fun onCloseDrawers() {
        getDrawerLayout()?.closeDrawers()
    }

    override fun onIsDrawerOpen(): Boolean {
        return getDrawerLayout()?.isDrawerOpen(drawerPane) ?: false
    }

    /**
     * Checks run in priority order: mail notification, then update notification, then launcher
     * intent. The first match returns, and anything else is only logged.
     */
    private fun handleIntent(intent: Intent?) {
        if (intent == null) {
            // This should be rare, but it's a safeguard.
            Log.d(TAG, "No extras in intent. Continuing app launch.")
            return
        }

        // --- PRIORITIZE SPECIFIC NOTIFICATIONS ---

        // 1. Check for a Mail Notification
        if (intent.getBooleanExtra("mailNotification", false)) {
            val targetTab = mPagerAdapter?.indexOfPageWithLabel(Constants.TAB_NAME_MAIL)
            // The index must be valid for the pager. A null adapter, or a negative or out-of-range
            // index, skips the switch.
            if (targetTab != null && targetTab >= 0 && targetTab < mPagerAdapter!!.itemCount) {
                val carouselAdapter = mTabCarousel?.adapter as? InfiniteScrollAdapter
                if (carouselAdapter != null) {
                    // The carousel adapter's range is reset for this page, then the pager jumps to
                    // it without animation. The jump is skipped when the carousel adapter is not
                    // an InfiniteScrollAdapter.
                    carouselAdapter.resetRange(targetTab)
                    mViewPager?.setCurrentItem(targetTab, false)
                }
            }
            // Mail notification handled, so we return.
            return
        }

        // 2. Check for an Update Notification
        val hasUpdateHint = intent.getBooleanExtra("updateNotification", false)
        val goToStoreHint = intent.getStringExtra(APP_STORE_INFO)

        // Both extras are needed: the boolean updateNotification, and the string under
        // APP_STORE_INFO equal to "true" in any case, e.g. "TRUE". A missing string is null and
        // never matches.
        if (hasUpdateHint && "true".equals(goToStoreHint, ignoreCase = true)) {
            openAppStore()
            // Update notification handled, so we return.
            return
        }

        // --- FALL BACK FOR IMPLICIT "OPEN APP" INTENTS ---

        // 3. Check for generic Launcher intent
        if (intent.action == Intent.ACTION_MAIN) {
            Log.d(TAG, "Received launch intent. Continuing app launch.")
            // No specific action needed, just let the app start normally.
            return
        }

        // --- UNKNOWN INTENT ---

        // All other intents are unhandled. Log them for debugging
        // and then allow the app to start normally without error.
        Log.d(TAG, "Received an unhandled intent. Continuing app launch.")
    }

    /**
     * Tries the store app's market: link first and falls back to the web listing. If neither can
     * be opened, the error is only logged.
     */
    private fun openAppStore() {
        val appPackageName = packageName
        try {
            startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=$appPackageName".toUri()))
        } catch (e: ActivityNotFoundException) {
            Log.w(TAG, "Play Store app not found, falling back to website.")
            try {
                startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                "https://play.google.com/store/apps/details?id=$appPackageName".toUri()
                        )
                )
            } catch (ex: Exception) {
                Log.e(TAG, "Could not open Play Store website.", ex)
            }
        }
    }

    /**
     * On first use it looks up the layout and locks it closed, so users cannot swipe the drawer
     * open. Only openDrawer calls, from the toggle or onOpenDrawer, show it.
     */
    private fun getDrawerLayout(): DrawerLayout? {
        if (mDrawerLayout == null) {
            mDrawerLayout = findViewById(R.id.drawerLayout)
            mDrawerLayout?.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        return mDrawerLayout
    }

    /**
     * Cached after the first lookup until onDestroy clears it.
     */
    private fun getDrawerList(): ListView? {
        if (mDrawerList == null) {
            mDrawerList = findViewById(R.id.navList)
        }
        return mDrawerList
    }

    /**
     * Built once and added as a drawer listener only when created, so the callbacks below are not
     * registered twice while the toggle stays cached.
     */
    private fun getDrawerToggle(): ActionBarDrawerToggle? {
        if (mDrawerToggle == null) {
            mDrawerToggle = object : ActionBarDrawerToggle(
                this,
                getDrawerLayout(),
                R.string.drawer_open, R.string.drawer_closed
            ) {

                override fun onOptionsItemSelected(item: MenuItem): Boolean {
                    // The home button toggles the drawer pane with animation and always reports
                    // the item as handled; other items get the default toggle handling.
                    if (item.itemId == android.R.id.home) {
                        if (mDrawerLayout != null && mDrawerLayout!!.isDrawerOpen(drawerPane)) {
                            mDrawerLayout?.closeDrawer(drawerPane, true)
                        } else {
                            mDrawerLayout?.openDrawer(drawerPane, true)
                        }
                        return true
                    }
                    return super.onOptionsItemSelected(item)
                }

                /** Called when a drawer has settled in a completely open state.  */
                override fun onDrawerOpened(drawerView: View) {
                    super.onDrawerOpened(drawerView)
                    invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
                    mDrawerListener?.onDrawerOpened(drawerView)
                }

                /** Called when a drawer has settled in a completely closed state.  */
                override fun onDrawerClosed(view: View) {
                    super.onDrawerClosed(view)
                    invalidateOptionsMenu() // creates call to onPrepareOptionsMenu()
                    mDrawerListener?.onDrawerClosed(view)
                }

                // Slide and state changes are forwarded too, after the toggle's own handling, so
                // the listener set through onSetDrawerListener sees every drawer event the toggle
                // receives.
                override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                    super.onDrawerSlide(drawerView, slideOffset)
                    mDrawerListener?.onDrawerSlide(drawerView, slideOffset)
                }

                override fun onDrawerStateChanged(newState: Int) {
                    super.onDrawerStateChanged(newState)
                    mDrawerListener?.onDrawerStateChanged(newState)
                }
            }

            mDrawerToggle?.let { getDrawerLayout()?.addDrawerListener(it) }
        }
        return mDrawerToggle
    }

    /**
     * Toolbar and drawer views cached from onCreate or from the lazy getters. All are nullable, so
     * callers must check for null before each use.
     */
    private var mActionBarSpacer: View? = null
    private var mActionBarSelectAllGroup: RelativeLayout? = null
    private var mActionBarSelectAllCheckBox: CheckBox? = null
    private var mActionBarSmallSpinner: ProgressBar? = null
    private var mActionBarTitle: TextView? = null
    private var mActionBarBackButton: ImageView? = null
    private var mActionBarNextButton: ImageView? = null
    private var mActionBarBackFeedButton: ImageView? = null
    private var mActionBarNextFeedButton: ImageView? = null
    private var mToolbar: Toolbar? = null
    private var mActionBarWebViewTitle: TextView? = null
    private var mActionBarDropdown: MultiSpinner? = null
    private var mDrawerLayout: DrawerLayout? = null
    /**
     * Set once in onCreate. It supplies the tab icons and titles and also listens to carousel item
     * changes.
     */
    private var mPagerAdapter: MyFragmentPagerAdapter? = null
    /**
     * Its currentItem is a virtual position of the wrapping adapter, not a page index.
     */
    private var mTabCarousel: DiscreteScrollView? = null
    private var mDrawerList: ListView? = null
    private var mDrawerPane: RelativeLayout? = null
    private var mDrawerProgressSpinner: ProgressBar? = null
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    /**
     * Receives every drawer callback forwarded by the toggle; null when nothing is set.
     */
    private var mDrawerListener: DrawerLayout.DrawerListener? = null
    private var mViewPager: ViewPager2? = null

    /**
     * Carousel item transformer that scales each item and blends its icon and label color by its
     * distance from the center. It is only created through Builder, since the constructor is
     * private.
     */
    class MainTabColorAndScaleTransformer private constructor() : DiscreteScrollItemTransformer {
        private var minScale = 0.8f
        private var maxMinDiff = 0.2f
        private var startColor = Color.BLACK
        private var endColor = Color.BLUE
        /**
         * Pivots default to the item center, so scaling shrinks items toward their middle.
         */
        private var pivotX: Pivot = Pivot.X.CENTER.create()
        private var pivotY: Pivot = Pivot.Y.CENTER.create()

        override fun transformItem(item: View, position: Float) {
            pivotX.setOn(item)
            pivotY.setOn(item)
            // With the 0.6 and 0.7 scales set in onCreate the difference is 0.1: position 0 gives
            // 0.7, ±0.5 gives 0.65 and ±1 gives 0.6. Items farther out keep shrinking; position 2
            // gives 0.5.
            val scale = minScale + (1f - Math.abs(position)) * maxMinDiff
            item.scaleX = scale
            item.scaleY = scale
            val iv = item.findViewById<ImageView>(R.id.tabIcon)
            val tv = item.findViewById<TextView>(R.id.tabText)
            // The fraction 1 - |position| runs from 0 one step away to 1 at the center, so the
            // centered tab gets endColor and its neighbours startColor. A new ArgbEvaluator is
            // created on each call.
            val color = ArgbEvaluator().evaluate(1f - Math.abs(position), startColor, endColor) as Int
            iv.setColorFilter(color)
            tv.setTextColor(color)
        }

        /**
         * Every setter changes one shared transformer instance, and build returns that same
         * object, so calling build twice yields the same transformer.
         */
        class Builder {
            private val transformer = MainTabColorAndScaleTransformer()
            /**
             * maxScale is kept in the builder because the transformer stores only the difference
             * maxScale - minScale, which build computes.
             */
            private var maxScale = 1.0f

            /**
             * @param minScale Should be in range [0, 1]. Note that the view
             * will be scaled down to this value according to its
             * position's distance from the center.  *Default is 0.8f*
             */
            fun setMinScale(minScale: Float): Builder {
                transformer.minScale = minScale
                return this
            }

            /**
             * @param maxScale Should be in range [0, 1]. The view in center
             * will have this scale. *Default is 1.0f*
             */
            fun setMaxScale(maxScale: Float): Builder {
                this.maxScale = maxScale
                return this
            }

            /**
             * Default is [Pivot.X.CENTER]
             */
            fun setPivotX(pivotX: Pivot.X): Builder {
                return setPivotX(pivotX.create())
            }

            /**
             * Default is [Pivot.X.CENTER]
             */
            fun setPivotX(pivotX: Pivot): Builder {
                // Axis 0 is the X axis
                assertAxis(pivotX, 0)
                transformer.pivotX = pivotX
                return this
            }

            /**
             * Default is [Pivot.Y.CENTER]
             */
            fun setPivotY(pivotY: Pivot.Y): Builder {
                return setPivotY(pivotY.create())
            }

            /**
             * Default is [Pivot.Y.CENTER]
             */
            fun setPivotY(pivotY: Pivot): Builder {
                // Axis 1 is the Y axis
                assertAxis(pivotY, 1)
                transformer.pivotY = pivotY
                return this
            }

            /**
             * Default is [Color.BLACK]
             */
            fun setStartColor(startColor: Int): Builder {
                transformer.startColor = startColor
                return this
            }

            /**
             * Default is [Color.BLUE]
             */
            fun setEndColor(endColor: Int): Builder {
                transformer.endColor = endColor
                return this
            }

            /**
             * Builds the transformer.
             */
            fun build(): MainTabColorAndScaleTransformer {
                // Computed here so setMinScale and setMaxScale can be called in any order. For
                // example, 0.6 and 0.7 give 0.1; with no setters called, 1.0 - 0.8 gives the
                // default 0.2.
                transformer.maxMinDiff = maxScale - transformer.minScale
                return transformer
            }

            private fun assertAxis(pivot: Pivot, expectedAxis: Int) {
                // require throws IllegalArgumentException when the pivot belongs to the other
                // axis.
                require(pivot.getAxis() == expectedAxis) { "You passed a Pivot for wrong axis." }
            }
        }
    }

    /**
     * An inner class so it can read the activity's mPagerAdapter. Each page supplies its icon and
     * title, and tapping a tab scrolls the carousel to that page.
     */
    private inner class MainTabsAdapter : RecyclerView.Adapter<MainTabsViewHolder>(), View.OnClickListener {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): MainTabsViewHolder {
            Log.d(TAG, "creating view holder")
            val rootView = LayoutInflater.from(parent.context).inflate(R.layout.main_icon_tab, parent, false)
            // The adapter handles every item click itself. The page index travels in the view's
            // tag, which is set at bind time.
            rootView.setOnClickListener(this)
            return MainTabsViewHolder(rootView)
        }

        override fun onBindViewHolder(holder: MainTabsViewHolder, position: Int) {
            holder.mRealPosition = position
            val adapter = mPagerAdapter
            if (adapter != null) {
                holder.mIcon.setImageResource(adapter.getPageIconId(position))
                holder.mLabel.text = adapter.getPageTitle(position)
                // The tag carries the page index that onClick reads.
                holder.itemView.tag = position
            }
        }

        /**
         * Reports zero items while the pager adapter is null, so the carousel stays empty until
         * onCreate creates the adapter.
         */
        override fun getItemCount(): Int {
            if (mPagerAdapter != null) {
                return mPagerAdapter!!.itemCount
            }
            return 0
        }

        /**
         * A tag that is not an Int is ignored. Otherwise it walks up the parent chain to find the
         * carousel, since the listener receives only the item view.
         */
        override fun onClick(v: View) {
            Log.d(TAG, "View clicked")
            val clickedPosition = v.tag
            if (clickedPosition is Int) {
                var parent = v.parent
                while (parent != null) {
                    if (parent is DiscreteScrollView) {
                        // The tag is the page index; the carousel scrolls to that page's nearest
                        // copy in the infinite adapter.
                        parent.smoothScrollToPosition((parent.adapter as InfiniteScrollAdapter<*>).getClosestPosition(clickedPosition))
                        return
                    }
                    parent = parent.parent
                }
            }
        }
    }

    /**
     * Holds the icon and label, looked up once for each inflated item.
     */
    class MainTabsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mIcon: ImageView
        var mLabel: TextView
        /**
         * JvmField exposes the field directly to Java callers, without accessors.
         */
        @JvmField
        var mRealPosition = 0

        init {
            mIcon = itemView.findViewById<View>(R.id.tabIcon) as ImageView
            mLabel = itemView.findViewById<View>(R.id.tabText) as TextView
        }
    }

    companion object {
        /**
         * Set in onCreate, cleared in onDestroy only by the same instance, and read through
         * getsInstance.
         */
        private var sInstance: MainActivity? = null
        @Volatile private var sAlreadyRunning = false
        /**
         * Shared by all instances; initializeRecaptchaClient moves it between 0 and 1.
         */
        private var recaptchRetryCount:Int = 0
        /**
         * Null until a fetch succeeds.
         */
        @JvmField var recaptchaTasksClient: RecaptchaTasksClient? = null

        const val NOTIFICATION_EXTRA = "updateNotification"
        /**
         * Intent extra key whose value must be the string "true" for handleIntent to open the
         * store.
         */
        const val APP_STORE_INFO = "GoToAppStore"
        private const val TAG = "MainActivity"
        /**
         * Returns null before the first onCreate, and again once the instance it holds is
         * destroyed.
         */
        @JvmStatic
        fun getsInstance(): MainActivity? {
            return sInstance
        }

        /**
         * Non-cancelable store prompt. Update opens the market: link and falls back to the web
         * listing when no app can handle it.
         */
        fun showUpdateDialog(activity: Activity) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle("New version available")
            builder.setMessage(
                "There is a new App version available. Update now to continue using the App."
            )
            builder.setPositiveButton("Update") { _, _ ->
                val packageName = activity.packageName
                try {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, "market://details?id=$packageName".toUri())
                    )
                } catch (anfe: ActivityNotFoundException) {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://play.google.com/store/apps/details?id=$packageName".toUri()
                        )
                    )
                }
            }
            // Back presses and outside taps cannot close the dialog.
            builder.setCancelable(false)
            val updateDialog = builder.create()
            updateDialog.show()
            // The dialog's buttons exist only after show, so the styling is applied here; the null
            // check covers a missing button.
            val positiveButton = updateDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            if (positiveButton != null) {
                positiveButton.isAllCaps = false
                positiveButton.setTextColor(ContextCompat.getColor(activity, R.color.button_blue))
            }
        }
    }
}
