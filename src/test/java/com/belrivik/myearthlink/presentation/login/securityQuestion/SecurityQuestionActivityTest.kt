package com.belrivik.myearthlink.presentation.login.securityQuestion

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.login.Steps
import com.belrivik.myearthlink.presentation.main.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SecurityQuestionActivityTest : AppTest() {
    @Test
    fun theAnswerToTheQuestionAskedSignsIn() {
        val main = Steps.startMain()
        // The helper answers whichever of the two seeded questions is shown and returns that
        // screen.
        val screen = Steps.signInWithQuestion(main)

        Steps.started<MainActivity>(screen)
        assertEquals("cqa@example.com", AILoginManager.getUsername())
        assertTrue(AILoginManager.getConsumerAuthToken()!!.isNotEmpty())
    }
}
