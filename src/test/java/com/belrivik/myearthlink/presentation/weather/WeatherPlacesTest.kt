/*
 * Exercises the screens that change the saved weather places: adding a place through search,
 * deleting one on the edit screen, and opening the web page for the shown place. Each screen is
 * built by Robolectric, either from the intent the main screen started or directly. Results are
 * checked both in WeatherList.wDataList and in the stored location set. wDataList is static and
 * shared, so it is cleared before each test.
 */
package com.belrivik.myearthlink.presentation.weather

import android.widget.Button
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.weather.ui.WeatherAddActivity
import com.belrivik.myearthlink.presentation.weather.ui.WeatherEditActivity
import com.belrivik.myearthlink.presentation.weather.ui.WeatherFragment
import com.belrivik.myearthlink.presentation.weather.ui.WeatherWebViewActivity
import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel.WeatherList
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeatherPlacesTest : AppTest() {
    /**
     * Runs before each test. Otherwise places left from an earlier test in the same process would
     * stay in the static list and change the expected lists.
     */
    @Before
    fun noPlacesFromAnEarlierTest() {
        WeatherList.wDataList.clear()
    }

    /**
     * Builds every row afresh from the adapter and reads one TextView, giving the adapter's
     * contents in row order.
     */
    private fun rowTexts(list: ListView, textId: Int) =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(textId).text.toString() }

    @Test
    fun addsAPlaceFoundByCityOrZipAndReportsNoMatch() {
        val main = Tabs.startMain()
        Tabs.open(main, "Weather")
        main.findViewById<ImageButton>(R.id.editImageButton).performClick()
        // Robolectric records the started intent but does not launch it, so the add screen is
        // built from that intent by hand.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WeatherAddActivity::class.java.name, intent.component!!.className)
        val add = Robolectric.buildActivity(WeatherAddActivity::class.java, intent).setup().get()
        val search = add.findViewById<SearchView>(R.id.searchView2)
        val results = add.findViewById<ListView>(R.id.lListView)

        // A submitted query with no match brings up a dialog instead of rows.
        search.setQuery("Nowhere", true)
        assertTrue(StandIns.waitFor { Tabs.dialogSays("No matching location") })

        // A partial city name and a zip code each find exactly one place.
        search.setQuery("Den", true)
        assertTrue(StandIns.waitFor { rowTexts(results, R.id.lTextView) == listOf("Denver, CO") })
        search.setQuery("60601", true)
        assertTrue(StandIns.waitFor { rowTexts(results, R.id.lTextView) == listOf("Chicago, IL") })
        // Adding the only result finishes the screen and stores Chicago at position 0.
        results.adapter.getView(0, null, results).findViewById<Button>(R.id.lAddButton).performClick()

        assertTrue(add.isFinishing)
        assertEquals(listOf("Chicago"), WeatherList.wDataList.map { it!!.location.city })
        assertTrue(StandIns.waitFor { WeatherStandIn.savedLocations() == setOf("Chicago,IL,41.886/-87.623/60601,0") })
    }

    @Test
    fun editDeletesAPlaceFromTheSavedList() {
        WeatherStandIn.saveLocations("New York,NY,40.75/-73.997/10001,0", "Chicago,IL,41.886/-87.623/60601,1")
        WeatherStandIn.deviceInAtlanta()
        Tabs.startMain()
        // Nothing in the app opens this screen; it is started as its declaration allows.
        val edit = Robolectric.buildActivity(WeatherEditActivity::class.java).setup().get()
        val rows = edit.findViewById<ListView>(R.id.wlListView)
        // Uses containsAll because the list may also hold the current location.
        assertTrue(rowTexts(rows, R.id.wlTextView).containsAll(listOf("New York, NY", "Chicago, IL")))

        // Finds the row by its text, so the test does not depend on row order.
        val newYork = rowTexts(rows, R.id.wlTextView).indexOf("New York, NY")
        rows.adapter.getView(newYork, null, rows).findViewById<Button>(R.id.wlDelButton).performClick()

        // The row disappears from the same adapter without the activity being rebuilt.
        assertTrue("New York, NY" !in rowTexts(rows, R.id.wlTextView))
        assertTrue(WeatherList.wDataList.none { it!!.location.city == "New York" })
        // The remaining entry's position is rewritten to 0.
        assertTrue(StandIns.waitFor { WeatherStandIn.savedLocations() == setOf("Chicago,IL,41.886/-87.623/60601,0") })
    }

    @Test
    fun theLogoOpensTheShownPlacesWeatherPage() {
        WeatherStandIn.saveLocations("Chicago,IL,41.886/-87.623/60601,0")
        WeatherStandIn.deviceInAtlanta()
        val main = Tabs.startMain()
        Tabs.open(main, "Weather")
        // The logo button starts the web page screen for the place shown.
        Tabs.fragment<WeatherFragment>(main).requireView().findViewById<ImageButton>(R.id.logoImageView).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WeatherWebViewActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(WeatherWebViewActivity::class.java, intent).setup().get()
        val url = shadowOf(page.findViewById<WebView>(R.id.weatherWebView)).lastLoadedUrl
        // Only the start of the address is compared. The address is also passed as the message so
        // that a failure prints it.
        assertTrue(url, url.startsWith("http://www.weather.com/weather/today/l/Chicago+IL+IL?"))
    }
}
