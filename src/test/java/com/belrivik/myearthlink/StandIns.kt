package com.belrivik.myearthlink

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import javax.net.ssl.HttpsURLConnection

/** What the tests need of the stand-in servers that stubs/start.sh runs, and of the main looper. */
object StandIns {
    private const val ADMIN = "https://localhost:8443/__admin/"

    fun admin(method: String, path: String, json: String? = null): String {
        val conn = URL(ADMIN + path).openConnection() as HttpsURLConnection
        conn.requestMethod = method
        if (json != null) {
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json")
            conn.outputStream.use { it.write(json.toByteArray()) }
        }
        return conn.inputStream.use { it.readBytes().decodeToString() }
    }

    /** Back to the seed accounts and config, as after a fresh start. */
    fun reset() {
        admin("POST", "reset")
        admin("DELETE", "appconfig")
    }

    /** The last code "sent by SMS" to that address, as the phone shows it. */
    fun smsCode(email: String): String = File("target/stubs/sms/$email.txt").readText().trim()

    /** Runs the main looper, letting background work finish, until [done] or the time is up. */
    fun waitFor(seconds: Long = 20, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return true
            Thread.sleep(50)
        }
        shadowOf(Looper.getMainLooper()).idle()
        return done()
    }
}
