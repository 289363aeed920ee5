package com.belrivik.myearthlink.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import com.belrivik.myearthlink.AppTest
import java.io.File
import java.io.PrintStream

/**
 * The README's start command: runs the app as the Android host starts it, from the activity that
 * its manifest names for MAIN/LAUNCHER, then saves what the screen shows to
 * target/screenshot.png and prints the texts on it. Not part of the test run (no "Test" in its
 * name): `mvn -B test -Dtest=AppLauncher`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-mdpi")
class AppLauncher {
    @Test
    fun start() {
        val log = File("target/app.log")
        ShadowLog.stream = PrintStream(log)
        AppTest.startManifestProviders()
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        // Lets the startup work and the first fetches finish, as a person would wait for them.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250))
            Thread.sleep(250)
        }

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // Dialogs have windows of their own, on top of the activity's.
        val dialogs = ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        for (dialog in dialogs) {
            canvas.drawColor(0x66000000)
            canvas.save()
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        val file = File("target/screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("== ${activity.javaClass.name}; screenshot: ${file.absolutePath}; log: ${log.absolutePath}")
        println("== texts on the screen:")
        printTexts(root)
        for (dialog in dialogs) {
            println("== a dialog on top:")
            printTexts(dialog)
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        if (view is TextView && view.text.isNotBlank()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
