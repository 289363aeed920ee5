package com.belrivik.myearthlink.presentation.main

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.ui.UIUtils
import com.yarolegovich.discretescrollview.DiscreteScrollView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Starts the app's main screen and taps its bottom tabs as a person does. */
object Tabs {
    fun startMain(): MainActivity = startMainController().get()

    fun startMainController(): ActivityController<MainActivity> {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /** Taps the carousel tab with this label and lets the carousel come to rest on it. */
    fun open(activity: MainActivity, label: String) {
        val carousel = activity.findViewById<DiscreteScrollView>(R.id.tab_carousel)
        val tab = (0 until carousel.childCount).map { carousel.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tabText).text == label }
        tab.performClick()
        settle()
    }

    /** Runs the main looper with its clock moving, so animations and smooth scrolls end. */
    fun settle(millis: Long = 2000) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * Whether a dialog of the app shows this message, or waits for its turn in UIUtils' queue
     * (UIUtils shows one dialog at a time, after What's New and the start-up dialogs).
     */
    fun dialogSays(start: String): Boolean {
        val shown = ShadowDialog.getShownDialogs().any { dialog ->
            listOf(R.id.message, android.R.id.message).any { dialog.findViewById<TextView>(it)?.text?.startsWith(start) == true }
        }
        @Suppress("UNCHECKED_CAST")
        val queued = UIUtils::class.java.getDeclaredField("sQueueDialogs").apply { isAccessible = true }.get(null) as List<Bundle>
        return shown || queued.any { it.getString("Message")?.startsWith(start) == true }
    }

    inline fun <reified F : Fragment> fragment(activity: MainActivity): F =
        activity.supportFragmentManager.fragments.first { it is F } as F

    /** Pulls the list down from its top, as a finger does for pull to refresh. */
    fun pullDown(swipe: ViewGroup) {
        val x = swipe.width / 2f
        var time = SystemClock.uptimeMillis()
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10f, 0))
        for (step in 1..20) {
            time += 16
            swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 10f + step * 30f, 0))
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 16, MotionEvent.ACTION_UP, x, 610f, 0))
        // The spinner's animation runs as its views are drawn (Robolectric draws nothing by itself),
        // and at its end the layout calls its refresh listener.
        val canvas = Canvas(Bitmap.createBitmap(swipe.width.coerceAtLeast(1), swipe.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        val drawChild = ViewGroup::class.java.getDeclaredMethod("drawChild", Canvas::class.java, View::class.java, Long::class.javaPrimitiveType)
            .apply { isAccessible = true }
        repeat(5) {
            for (i in 0 until swipe.childCount) drawChild.invoke(swipe, canvas, swipe.getChildAt(i), SystemClock.uptimeMillis())
            settle(300)
        }
    }
}
