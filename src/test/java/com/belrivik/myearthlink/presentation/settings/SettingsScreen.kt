package com.belrivik.myearthlink.presentation.settings

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.main.MainActivity
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.settings.ui.SettingsMainActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The Settings screen as a person reaches and taps it. */
object SettingsScreen {
    /** From the News tab's my_account menu item, as the app starts it. */
    fun open(main: MainActivity): SettingsMainActivity {
        Tabs.open(main, "News")
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_item_my_account))
        val intent = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == SettingsMainActivity::class.java.name }
        return Robolectric.buildActivity(SettingsMainActivity::class.java, intent).setup().get()
    }

    private fun rows(settings: SettingsMainActivity) = settings.findViewById<ListView>(R.id.listView)

    /** The texts of the rows, headers included, top to bottom. */
    fun labels(settings: SettingsMainActivity): List<String> {
        val list = rows(settings)
        return (0 until list.adapter.count).map { i ->
            val row = list.adapter.getView(i, null, list)
            (row.findViewById<TextView>(R.id.ma_settings_item_textview) ?: row.findViewById(R.id.ma_header_textview)).text.toString()
        }
    }

    /** Taps the row with this text; the screen it started, or null when it started none. */
    fun tap(settings: SettingsMainActivity, label: String): Intent? {
        val list = rows(settings)
        val position = labels(settings).indexOf(label)
        while (shadowOf(settings).nextStartedActivity != null) { /* what started before the tap */ }
        list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
        return shadowOf(settings).nextStartedActivity
    }
}

/**
 * Someone who has used this build before: What's New, the contact-sync question and the contact
 * notices are behind them, so no start-up dialog stands in front of the ones a test looks at.
 */
object ReturningUser {
    fun startDialogsSeen() {
        PrefsManager.setWhatsNewBuildNumber(415)
        PrefsManager.setElnkSyncDialogShown(1)
        PrefsManager.setIsDeviceContactAcknowledgementShown(true)
        PrefsManager.setIsContactAcknowledgementShown(true)
    }
}

/** The app's own dialogs (UIUtils), as the user reads and answers the one on top. */
object AppDialogs {
    fun message(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } ?: return null
        return dialog.findViewById<TextView>(R.id.message)?.text?.toString()
    }

    fun press(button: Int = R.id.positive_button) {
        ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
