package com.belrivik.myearthlink.presentation.mail

import android.content.Context
import android.widget.ProgressBar
import android.widget.TextView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class MailQuotaTest : AppTest() {
    @Test
    fun afterSignInTheQuotaBarShowsTheServersUsageAndComposeGetsTheSaveToSentPreference() {
        // The account's stored preference (from an earlier session) says no copy to Sent; the
        // server's mail preferences say yes.
        RuntimeEnvironment.getApplication().getSharedPreferences(MailStandIn.EMAIL, Context.MODE_PRIVATE).edit()
            .putBoolean(PrefsManager.SAVE_COPY_TO_SENT_COMPOSE, false).commit()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MailStandIn.signIn(activity)

        // The bar shows the mailbox's usage against its limit (KB on the server), in MB.
        val (used, limit) = MailStandIn.quotaKb()
        val percent = (used.toFloat() / limit.toFloat() * 100).roundToInt()
        val expected = "$percent% of ${(limit / 1024f).roundToInt()} MB used"
        val text = activity.findViewById<TextView>(R.id.totalMailQuota)
        assertTrue(StandIns.waitFor { text.text.toString() == expected })
        assertEquals(percent, activity.findViewById<ProgressBar>(R.id.mailQuotaProgress).progress)

        // The server's save-to-Sent preference is what compose now reads.
        assertTrue(StandIns.waitFor { PrefsManager.getSaveCopyToSentFolderCompose() })
    }
}
