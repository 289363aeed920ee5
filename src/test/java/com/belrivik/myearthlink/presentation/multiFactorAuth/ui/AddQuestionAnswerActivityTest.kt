/*
 * Fills in the security questions screen reached from the settings row. For each of three slots it
 * opens the question popup, picks its first entry and types an answer, then taps verify. The
 * screen must finish with RESULT_OK and the server must report three questions.
 */
package com.belrivik.myearthlink.presentation.multiFactorAuth.ui

import android.app.Activity
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.SignIn
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.login.Steps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

@RunWith(RobolectricTestRunner::class)
class AddQuestionAnswerActivityTest : AppTest() {
    @Test
    fun threeQuestionsWithAnswersAreSaved() {
        SignIn.asPlainUser(Steps.startMain())
        val screen = Steps.next<AddQuestionAnswerActivity>(Steps.settingsRow("Security Questions"))

        for ((slot, answer) in listOf(R.id.tvQues1 to "Rex", R.id.tvQues2 to "Springfield", R.id.tvQues3 to "Volvo")) {
            // The popup's items may not be loaded yet, so the slot is tapped again on each poll
            // until a popup with at least one item appears.
            assertTrue(StandIns.waitFor { Steps.click(screen, slot); ShadowPopupMenu.getLatestPopupMenu()?.menu?.size() ?: 0 > 0 })
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            // Calls the popup's listener directly with item 0, which is how the pick reaches the
            // activity under Robolectric.
            shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(0))
            // Maps each question slot to the answer field paired with it.
            val field = mapOf(R.id.tvQues1 to R.id.etAns1, R.id.tvQues2 to R.id.etAns2, R.id.tvQues3 to R.id.etAns3).getValue(slot)
            Steps.type(screen, field, answer)
        }
        Steps.click(screen, R.id.btnVerify)

        assertTrue(StandIns.waitFor { screen.isFinishing })
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // Reads the count back from the server, not from the screen.
        assertEquals(3, Steps.mfaStatus().cqaCount)
    }
}
