package com.belrivik.myearthlink.core.di.env

import android.util.Log
import com.belrivik.myearthlink.app.MyEarthLink
import java.util.Properties

/**
 * Server settings of the build, read once from the asset environment.properties. A key missing
 * from the file reads as an empty string.
 */
object EnvironmentUtils {
    private const val TAG = "EnvironmentUtils"
    private const val SETTINGS_ASSET = "environment.properties"

    private const val ENV_DEV = "dev"
    private const val ENV_QA = "qa"

    private val settings: Properties by lazy {
        val properties = Properties()
        try {
            MyEarthLink.appContext.assets.open(SETTINGS_ASSET).use { properties.load(it) }
        } catch (e: Exception) {
            Log.e(TAG, "Cannot read $SETTINGS_ASSET", e)
        }
        properties
    }

    private fun value(key: String): String = settings.getProperty(key, "").trim()

    @JvmStatic
    fun environment(): String = value("environment")

    @JvmStatic
    fun isDevEnv(): Boolean = ENV_DEV.equals(environment(), ignoreCase = true)

    @JvmStatic
    fun isQaEnv(): Boolean = ENV_QA.equals(environment(), ignoreCase = true)

    /**
     * Base URL of the consumer API, ending with "/".
     */
    @JvmStatic
    fun consumerApiUrl(): String = value("consumerApiUrl")

    @JvmStatic
    fun apiKey(): String = value("apiKey")

    @JvmStatic
    fun imapHost(): String = value("imapHost")

    @JvmStatic
    fun smtpHost(): String = value("smtpHost")
}
