/*
 * Runs the Weather tab with two saved places and the device located in Atlanta. It checks that the
 * located place is appended after the saved ones and shown with its temperature, conditions and
 * five day names. It also checks that the drawer lists three places, that picking one switches the
 * display, that the F/C switch converts and records the scale, and that deleting a saved place
 * removes it both in memory and in the stored set. Expected values come from WeatherStandIn's
 * current and forecast calls, which return the same answers the app receives.
 */
package com.belrivik.myearthlink.presentation.weather

import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.weather.ui.WeatherFragment
import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel.WeatherList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WeatherStandIn.AtlantaGeocoder::class])
class WeatherFragmentTest : AppTest() {
    @Test
    fun showsEachSavedPlaceAndTheCurrentOneWithDrawerScaleAndDelete() {
        // The last field of each entry is its position: New York is 0 and Chicago is 1.
        WeatherStandIn.saveLocations("New York,NY,40.75/-73.997/10001,0", "Chicago,IL,41.886/-87.623/60601,1")
        WeatherStandIn.deviceInAtlanta()
        val activity = Tabs.startMain()
        Tabs.open(activity, "Weather")
        val view = Tabs.fragment<WeatherFragment>(activity).requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

        // The current location is found, added after the saved ones, shown and fetched.
        val atlanta = WeatherStandIn.current(WeatherStandIn.ATLANTA_LAT, WeatherStandIn.ATLANTA_LNG)
        val days = WeatherStandIn.forecast(WeatherStandIn.ATLANTA_LAT, WeatherStandIn.ATLANTA_LNG).getJSONArray("dayOfWeek")
        // Waits for the conditions text as well, since the place name can show before the fetched
        // weather fills in.
        assertTrue(StandIns.waitFor { text(R.id.locationTextView) == "Atlanta, GA" && text(R.id.conditionsTextView) != "" })
        assertEquals("${atlanta.getInt("temperature")}°", text(R.id.temperatureTextView))
        assertEquals(atlanta.getString("wxPhraseLong"), text(R.id.conditionsTextView))
        // Uses dayOfWeek indexes 1 to 5, leaving out index 0, which is today.
        assertEquals((1..5).map { days.getString(it) },
            listOf(R.id.day1TextView, R.id.day2TextView, R.id.day3TextView, R.id.day4TextView, R.id.day5TextView).map { text(it) })

        // The drawer lists the three places; a tap on Chicago shows its weather.
        val drawer = activity.findViewById<ListView>(R.id.navList)
        // Two saved places plus the current location.
        assertEquals(3, drawer.adapter.count)
        // Position 1 is Chicago, the second saved entry.
        drawer.performItemClick(null, 1, 1)
        Tabs.settle()
        val chicagoF = WeatherStandIn.current(41.886, -87.623).getInt("temperature")
        assertEquals("Chicago, IL", text(R.id.locationTextView))
        assertEquals("$chicagoF°", text(R.id.temperatureTextView))

        // The F/C switch shows Celsius and keeps the choice.
        activity.findViewById<SwitchCompat>(R.id.centerSwitch).performClick()
        // Worked example: 50°F gives (50 - 32) / 1.8 = 10.0, shown as "10°".
        assertEquals("${((chicagoF - 32) / 1.8).roundToInt()}°", text(R.id.temperatureTextView))
        // Scale 1 is Celsius, as convertTemp treats it.
        assertEquals(1, WeatherList.tempScale)

        // Long press on New York, then Delete: the saved list keeps Chicago only (the current
        // location is never saved).
        drawer.onItemLongClickListener.onItemLongClick(drawer, null, 0, 0)
        Tabs.settle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Tabs.settle()
        // The in-memory list still ends with Atlanta; only saved entries are written to the stored
        // set.
        assertEquals(listOf("Chicago", "Atlanta"), WeatherList.wDataList.map { it!!.location.city })
        // Chicago's stored position is rewritten from 1 to 0 once New York is gone.
        assertTrue(StandIns.waitFor { WeatherStandIn.savedLocations() == setOf("Chicago,IL,41.886/-87.623/60601,0") })
    }
}
