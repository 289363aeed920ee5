package com.belrivik.myearthlink.presentation.main

import androidx.appcompat.app.AlertDialog
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.state.UiState
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest : AppTest() {
    /** Signs in, then starts the app again: the check needs a session. */
    private fun startMain(): MainActivity {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        SignIn.asPlainUser(first.get())
        // Tears the first activity down so the second launch starts from the stored session.
        first.pause().stop().destroy()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity's own view model, which fetched the config from the stand-in.
        val viewModel = ViewModelProvider(activity)[MainViewModel::class.java]
        // Polls until the view model's fetch succeeds, so the dialog check is not made before the
        // config arrives.
        assertTrue(StandIns.waitFor { viewModel.packageInfoState.value is UiState.Success })
        return activity
    }

    /**
     * Matches on the AppCompat title view, so other shown dialogs do not count, and isShowing
     * leaves out dialogs already dismissed.
     */
    private fun updateDialogShown() = ShadowDialog.getShownDialogs().any {
        it is AlertDialog && it.isShowing &&
            it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == "New version available"
    }

    @Test
    fun aNewerMinimumVersionInTheConfigShowsTheUpdateDialog() {
        StandIns.admin("PUT", "appconfig", """{"REACT_APP_LEGACY_ANDROID_MIN_VERSION":"2.0"}""")
        startMain()
        assertTrue(updateDialogShown())
    }

    @Test
    fun theAppsOwnVersionShowsNoDialog() {
        startMain()
        assertFalse(updateDialogShown())
    }
}
