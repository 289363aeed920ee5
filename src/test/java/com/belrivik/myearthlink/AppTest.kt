package com.belrivik.myearthlink

import android.content.pm.PackageManager
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

/**
 * Base of the tests that run the app: the host's part that Robolectric leaves out (it creates no
 * content provider of the manifest, so androidx.startup never starts WorkManager), and the
 * stand-in servers back at their seed state around each test.
 */
abstract class AppTest {
    @Before
    fun startProvidersAndResetStandIns() {
        startManifestProviders()
        StandIns.reset()
    }

    companion object {
        /** Creates the content providers that the manifest declares, as the Android host does. */
        fun startManifestProviders() {
            val app = RuntimeEnvironment.getApplication()
            val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS)
            for (provider in info.providers.orEmpty()) {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(
                    Class.forName(provider.name) as Class<android.content.ContentProvider>
                ).create(provider)
            }
        }
    }

    @After
    fun stopAppAndResetStandIns() {
        stopKoin()
        StandIns.reset()
    }
}
