/*
 * Keeps one location's weather as display strings. The nested WeatherList object holds the
 * app-wide list of these view models, together with its persistence, current-location detection
 * and condition-code lookup tables. WeatherList.read rebuilds wDataList from shared preferences,
 * then getLocation reverse-geocodes the device position, matches or appends an auto-located entry
 * and hands that entry's index to a callback; write saves the list back. fetchWeather takes an
 * index into wDataList, combines forecast and current-conditions flows from WeatherUseCase, passes
 * both responses and the entry to JSONWeatherParser, and emits the index on weatherFetched.
 * Location searches publish to locationResults, and an empty result is also signalled on
 * locationSearchError.
 */
package com.belrivik.myearthlink.presentation.weather.viewModel

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.util.Log
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.domain.usecase.WeatherUseCase
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.weather.models.WForecast
import com.belrivik.myearthlink.presentation.weather.models.WLocation
import com.belrivik.myearthlink.presentation.weather.parser.JSONWeatherParser
import com.belrivik.myearthlink.util.NetworkUtils
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.coroutines.resume
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import org.koin.java.KoinJavaComponent.inject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class WeatherViewModel : ViewModel() {
    var location = WLocation()
    /**
     * Starts at "45", the code that ciMap maps to the not-available icon and cbCrossMap maps to
     * the dark-blue background.
     */
    var code: String? = defCode
    var condition: String? = ""
    /**
     * "N/A" is the marker that convertTemp passes straight through, so a temperature not yet
     * fetched shows as "N/A" instead of a number.
     */
    var temp: String? = defDegr
    var high: String? = defDegr
    var low: String? = defDegr
    var feelsLike: String? = defDegr
    var barometer: String? = ""
    var humidity: String? = defDegr
    var wind: String? = defDegr
    var uvIndex: String? = ""
    var visibility: String? = ""
    var sunrise: String? = ""
    var sunset: String? = ""
    var updated: String? = ""
    var name: String? = ""

    /**
     * Has the same effect as the init block, and lets a caller restore an existing instance to its
     * defaults.
     */
    fun init() = resetWeatherData()

    var detailedToday: String? = ""
    var detailedTonight: String? = ""
    var detailedTomorrow: String? = ""
    var detailedTomorrowNight: String? = ""

    /**
     * Sets every display field back to its default and empties forecastList in place. The init
     * methods below assign a fresh list first, so a list handed out earlier keeps its items after
     * re-initialisation.
     */
    fun resetWeatherData() {
        code = defCode
        condition = defStr
        temp = defDegr
        high = defDegr
        low = defDegr
        feelsLike = defDegr
        barometer = defStr
        humidity = defDegr
        wind = defDegr
        uvIndex = defStr
        visibility = defStr
        sunrise = defStr
        sunset = defStr
        updated = defStr
        name = defStr
        detailedToday = defStr
        detailedTonight = defStr
        detailedTomorrow = defStr
        detailedTomorrowNight = defStr
        forecastList.clear()
    }

    /**
     * Each of these three replaces location, gives the instance a new forecastList and resets the
     * fields, so a reused instance carries nothing over from its previous place.
     */
    fun initFromLocation(loc: WLocation) { location = WLocation(loc); forecastList = ArrayList(); resetWeatherData()}
    fun initFromCoordinates(id: String?, state: String?, city: String?, postalCode: String, lat: Double, lng: Double) { location = WLocation(id, state, city, postalCode, lat, lng);  forecastList = ArrayList(); resetWeatherData() }
    fun initFromIdStateCity(id: String?, state: String?, city: String?) { location = WLocation(id, state, city);  forecastList = ArrayList(); resetWeatherData() }

    /**
     * Because this is an object, wDataList and tempScale live as long as the process, not as long
     * as any one view model, and every screen sees the same values.
     */
    object WeatherList {
        /**
         * Category numbers used as keys of cbMap and as values of cbCrossMap; the text-color
         * functions test against them.
         */
        const val kWBOrange = 0
        const val kWBDarkBlue = 1
        const val kWBBlue = 2
        const val kWBDarkGreen = 3
        const val kWBGreen = 4
        const val kWBWhite = 5
        const val kWBGrey = 6
        const val kWBDark = 7
        const val kWBClearDay = 8
        const val kWBClearNight = 9
        const val kWBCloudyNight = 10
        const val kWBCloudyDay = 11
        /**
         * A value of 1 makes convertTemp convert Fahrenheit input to Celsius; any other value
         * leaves the input unchanged. read loads it and write saves it under "TemperatureScale".
         */
        @JvmStatic
        var tempScale = 0

        /**
         * The ordered list the UI indexes by position. fetchWeather's cityIdx, the value
         * getLocation returns and the order write saves all refer to these positions. Entries may
         * be null.
         */
        @JvmStatic
        var wDataList: ArrayList<WeatherViewModel?> = ArrayList()
        @JvmStatic
        var wList: WeatherList? = null
        /**
         * Sets wList to this object on the first call and returns it, so the result is never null.
         */
        @JvmStatic
        fun get(): WeatherList? { if (wList == null) { wList = WeatherList }; return wList }
        /**
         * The position of the current location is known only after the location lookup, so it is
         * handed to onLocated then.
         */
        @JvmStatic
        fun getLocationValue(context: Context?, viewLifecycleOwner: LifecycleOwner, onLocated: (Int) -> Unit) {
            // The launch is tied to the view's lifecycle, so if the view is destroyed before the
            // lookup finishes, the coroutine is cancelled and onLocated is not called.
            viewLifecycleOwner.lifecycleScope.launch {
                onLocated(getLocation(context))
            }
        }
        /**
         * Returns the list position to show. It returns 0 when there is no fix, no usable address
         * or an error; the index of an existing entry with the same city and state; or, with
         * auto-location enabled, the index of a newly appended entry. Example: with three saved
         * places and none matching, the entry is added at index 3 and 3 is returned.
         */
        @JvmStatic
        suspend fun getLocation(context: Context?) : Int {
            var curPos = 0
            val wList = get()?.wDataList ?: ArrayList()
            try {
                val client = LocationServices.getFusedLocationProviderClient(MyEarthLink.appContext)
                // Bridges the Play services task to a suspend call. A failed task gives null, and
                // so can a successful one that has no fix; in either case the let below skips all
                // further work.
                val location = suspendCancellableCoroutine<Location?> { continuation ->
                    client.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
                        .addOnSuccessListener { loc -> continuation.resume(loc) { _, _, _ -> } }
                        .addOnFailureListener { continuation.resume(null) { _, _, _ -> } }
                }

                location?.let {
                    withContext(Dispatchers.IO) {
                        val geocoder = Geocoder(MyEarthLink.appContext, Locale.getDefault())
                        // Below API 33 the geocoder call blocks, which is why this block runs on
                        // Dispatchers.IO. From API 33 the listener form is used, and onError
                        // resumes with an empty list so the code goes on without an auto entry.
                        // Only the first address is requested.
                        val addresses = if (Build.VERSION.SDK_INT < 33) geocoder.getFromLocation(it.latitude, it.longitude, 1) as List<Address>
                        else suspendCancellableCoroutine<List<Address>> { continuation ->
                            geocoder.getFromLocation(it.latitude, it.longitude, 1, object : Geocoder.GeocodeListener {
                                override fun onGeocode(addresses: MutableList<Address>) { continuation.resume(addresses) }
                                override fun onError(errorMessage: String?) { continuation.resume(emptyList()) }
                            })
                        }
                        var autoWeather: WeatherViewModel? = null
                        var postalCode = ""
                        if (!addresses.isNullOrEmpty()) {
                            val address = addresses[0]
                            // adminArea must be a full region name that appears exactly as a key
                            // in states, e.g. "Texas", which is stored as "TX". An address outside
                            // that map, or one lacking a region or locality, yields no auto entry.
                            if (address.adminArea != null  && address.locality != null && states[address.adminArea] != null) {
                                postalCode = address.postalCode ?: ""
                                autoWeather = WeatherViewModel()
                                autoWeather.initFromCoordinates(WLocation().defStr, states[address.adminArea], address.locality, postalCode, it.latitude, it.longitude)
                                autoWeather.location.autoLocation = true
                            }
                        }
                        // wDataList is read and changed on the main thread, not in the IO block
                        // above.
                        withContext(Dispatchers.Main) {
                        // An already listed location with the same city and state is selected instead of adding a new one
                        for (i in 0 until wList.count()) {
                            val weather = wList[i]
                            if (weather != null && autoWeather != null && weather.location.city == autoWeather.location.city && weather.location.state == autoWeather.location.state) {
                                curPos = i
                                // This leaves only the Main block. curPos already holds the
                                // matching index and is returned at the end.
                                return@withContext
                            }
                        }
                        // The new entry is appended only when the preference allows it; otherwise
                        // curPos stays 0.
                        if (autoWeather != null && PrefsManager.getAutoLocationEnabled()) {
                            wList.add(autoWeather)
                            if (NetworkUtils.isNetworkAvailable(context, false, false)) {
                                // The search runs on a separate, new WeatherViewModel with the
                                // postal code, which is empty when the address had none.
                                WeatherViewModel().fetchLocationByCityOrPostalCode(postalCode)
                                Log.i("Interface", "WeatherList.getLocation: auto-location search triggered")
                            }
                            // The appended entry is last, so its index is the size minus one.
                            curPos = wList.count() - 1
                        }
                        }
                    }

                }

            } catch (ex: Exception) {
                // Any exception from the lookup is logged, and whatever curPos held at that point
                // is returned.
                Log.e("Location", "WeatherList.getLocation", ex)
            }
            return curPos
        }

        /**
         * Loads the saved locations at once; the position of the current location is handed to
         * onLocated after the location lookup.
         */
        fun read(context: Context, viewLifecycleOwner: LifecycleOwner, onLocated: (Int) -> Unit) {
            // get() is never null, so this is wDataList. Clearing it makes repeated reads rebuild
            // the list instead of appending duplicates.
            val wList = (if (get() != null) wDataList else null)
            wList?.clear()

            val locSet = hashSetOf<String>()

            val mPrefs = context.getSharedPreferences("MyEarthlinkWeather", Context.MODE_PRIVATE)
            // The default is the empty locSet, so a first run finds no entries.
            val lSet = mPrefs.getStringSet("WeatherLocations", locSet) as Set<String>
            // tempScale keeps its current value when no scale was saved.
            tempScale = mPrefs.getInt("TemperatureScale", tempScale)

            // A string set has no order, so entries are first keyed by their saved position and
            // copied into the list in key order afterwards. Inside read, this local map hides
            // WeatherList.wdMap, the day-name table.
            val wdMap = hashMapOf<Int, WeatherViewModel?>() // Map to preserve order

            // Entry format: city,state,id or lat/lng/postalCode,position
            for (entry in lSet) {
                try {
                    // Trace for "Austin,TX,30.27/-97.74/78701,2": col1 and col2 are the first two
                    // commas, and col3 and col4 both fall on the comma before "2", so id is
                    // "30.27/-97.74/78701" and the position is 2. With only three fields, col2
                    // equals col3 and id runs to the end. col4 is then -1, the whole entry becomes
                    // posStr, and its parse fails into the fallback below.
                    val col1Pos = entry.indexOf(',')
                    val col2Pos = entry.indexOf(',', col1Pos + 1)
                    val col3Pos = entry.lastIndexOf(',')
                    val col4Pos = entry.indexOf(',', col2Pos + 1)

                    val city = entry.take(col1Pos)
                    val state = entry.substring(col1Pos + 1, col2Pos)
                    val id = if (col2Pos == col3Pos) entry.substring(col2Pos + 1) else entry.substring(col2Pos + 1, col4Pos)

                    try {
                        val posStr = entry.substring(col4Pos + 1)
                        val savedPos = posStr.toInt()

                        // A "/" in the third field marks the lat/lng/postalCode form that write
                        // produces; anything else is treated as a plain id.
                        if (id.contains("/")) {
                            val coordinates = id.split("/")
                            val newWeather = WeatherViewModel()
                            // A coordinate field without a third part throws here and lands in the
                            // fallback, which does not read the postal code.
                            newWeather.initFromCoordinates("", state, city, coordinates[2], coordinates[0].toDouble(), coordinates[1].toDouble())
                            wdMap[savedPos] = newWeather

                        } else {
                            val newWeather = WeatherViewModel()
                            newWeather.initFromIdStateCity(id, state, city)
                            wdMap[savedPos] = newWeather
                        }

                    } catch (ex: Exception) {
                        Log.e("Parse", "Error parsing location order prefs" + ": " + entry, ex)
                        // Fallback — append at the next sequential position
                        if (id.contains("/")) {
                            val coordinates = id.split("/")
                            val newWeather = WeatherViewModel()
                            newWeather.initFromCoordinates("", state, city, "30309", coordinates[0].toDouble(), coordinates[1].toDouble())
                            wdMap[wdMap.size] = newWeather
                        } else {
                            val newWeather = WeatherViewModel()
                            newWeather.initFromIdStateCity(id, state, city)
                            wdMap[wdMap.size] = newWeather
                        }
                    }
                } catch (ex2: Exception) {
                    // An entry too malformed to split, such as one without commas, is logged and
                    // dropped.
                    Log.e("Parse", "Error parsing location prefs" + ": " + entry, ex2)
                }
            }

            // Keys are expected to run from 0 to size minus one. With keys 0 and 2, the loop adds
            // entry 0 and a null for key 1, and entry 2 is not added.
            for (i in 0 until wdMap.size) {
                wList?.add(wdMap[i])
            }
            wdMap.clear()

            // Location detection starts only after the saved list is in place. That way a saved
            // city can be matched, and an appended auto entry comes after the saved ones.
            viewLifecycleOwner.lifecycleScope.launch {
                onLocated(getLocation(context))
            }
        }

        /**
         * Auto-located and dummy entries are left out, and order counts only the entries written,
         * so saved positions run 0 to n-1 without gaps, as read expects. Example: the list [auto,
         * A, B] saves A with 0 and B with 1. Every entry is written in coordinate form, so read
         * takes the "/" branch for it.
         */
        fun write(context: Context?) {
            val locSet = hashSetOf<String>()
            val wList = wDataList
            var order = 0
            for (i in 0 until wList.size) {
                wList[i]?.location?.let { loc ->
                    // Skip auto-detected GPS locations – they are re-added on every startup.
                    if (!loc.autoLocation && !loc.dummy) {
                        val entry = loc.city + "," + loc.state + "," + loc.lat + "/" + loc.lng + "/" + loc.postalCode + "," + (order++)
                        locSet.add(entry)
                    }
                }
            }

            MyEarthLink.appContext.getSharedPreferences("MyEarthlinkWeather", Context.MODE_PRIVATE)
                ?.edit()?.apply {
                    putStringSet("WeatherLocations", locSet)
                    putInt("TemperatureScale", tempScale)
                    apply()
                }
        }

        /**
         * Codes above 48 use the dark-blue background, and codes 0 to 48 go through cbCrossMap. A
         * negative code has no key there, so the !! throws.
         */
        @JvmStatic
        fun getBackgroundFromCode(code: Int): Int
            = cbMap[if (code > 48) kWBDarkBlue else cbCrossMap[code]!!]!!

        /**
         * Gives black text for the orange, cloudy-day, green, white and grey categories and light
         * text otherwise. Example: code 32 maps to kWBOrange and gets black; code 31 maps to
         * kWBClearNight and gets light.
         */
        @JvmStatic
        fun getUpperTextColorFromCode(code: Int): Int
            = if ((if (code > 48) kWBDarkBlue else cbCrossMap[code]!!).let{ it == kWBOrange || it == kWBCloudyDay || it == kWBGreen || it == kWBWhite || it == kWBGrey }) R.color.black else R.color.cardview_light_background

        /**
         * Differs from the upper color: dark blue and clear day also get black, and green does
         * not. Example: code 23 maps to kWBClearDay, so its upper text is light and its lower text
         * is black.
         */
        @JvmStatic
        fun getLowerTextColorFromCode(code: Int): Int
            = if ((if (code > 48) kWBDarkBlue else cbCrossMap[code]!!).let{ it == kWBOrange || it == kWBDarkBlue || it == kWBWhite || it == kWBGrey || it == kWBClearDay || it == kWBCloudyDay }) R.color.black else R.color.cardview_light_background

        /**
         * Maps condition codes 0 to 48 to background categories; ciMap is indexed by the same
         * codes.
         */
        @JvmStatic
        val cbCrossMap = mapOf(
            0 to kWBGrey, 1 to kWBGrey, 2 to kWBGrey, 3 to kWBGrey, 4 to kWBGrey,  //  0, 1, 	2, 3, 4
            5 to kWBWhite, 6 to kWBWhite, 7 to kWBWhite, 8 to kWBWhite, 9 to kWBWhite,  //  5, 6, 	7, 8, 9
            10 to kWBWhite, 11 to kWBWhite, 12 to kWBWhite, 13 to kWBWhite, 14 to kWBWhite,  // 10, 11, 12, 13, 14
            15 to kWBWhite, 16 to kWBWhite, 17 to kWBGrey, 18 to kWBGrey, 19 to kWBDark,  // 15, 16, 17, 18, 19
            20 to kWBWhite, 21 to kWBDark, 22 to kWBDark, 23 to kWBClearDay, 24 to kWBCloudyDay,  // 20, 21, 22, 23, 24
            25 to kWBClearDay, 26 to kWBCloudyDay, 27 to kWBCloudyNight, 28 to kWBCloudyDay, 29 to kWBCloudyNight,  // 25, 26, 27, 28, 29
            30 to kWBCloudyDay, 31 to kWBClearNight, 32 to kWBOrange, 33 to kWBClearNight, 34 to kWBOrange,  // 30, 31, 32, 33, 34
            35 to kWBGrey, 36 to kWBOrange, 37 to kWBGrey, 38 to kWBGrey, 39 to kWBWhite,  // 35, 36, 37, 38, 39
            40 to kWBDark, 41 to kWBDark, 42 to kWBWhite, 43 to kWBWhite, 44 to kWBWhite,  // 40, 41, 42, 43, 44
            45 to kWBDarkBlue, 46 to kWBBlue, 47 to kWBGrey, 48 to kWBGrey)                // 45, 46, 47, 48
        /**
         * Maps a condition code to an icon; 45, the default code, shows the not-available icon.
         */
        @JvmStatic
        val ciMap = mapOf(
            0  to R.drawable.wic_tornado,
            1  to R.drawable.wic_tropical_storm,
            2  to R.drawable.wic_hurricane,
            3  to R.drawable.wic_strong_stroms_winds,
            4  to R.drawable.wic_thunderstorms,
            5  to R.drawable.wic_rain_snow_wind,
            6  to R.drawable.wic_rain_sleet,
            7  to R.drawable.wic_rain_snow_wind,
            8  to R.drawable.wic_rain_sleet,
            9  to R.drawable.wic_drizzle,
            10 to R.drawable.wic_freezing_rain,
            11 to R.drawable.wic_showers,
            12 to R.drawable.wic_rain,
            13 to R.drawable.wic_flurries,
            14 to R.drawable.wic_snow_showers,
            15 to R.drawable.wic_blowing_snow,
            16 to R.drawable.wic_snow,
            17 to R.drawable.wic_hail,
            18 to R.drawable.wic_sleet,
            19 to R.drawable.wic_dust,
            20 to R.drawable.wic_freezing_drizzle_fog,
            21 to R.drawable.wic_haze,
            22 to R.drawable.wic_smoke,
            23 to R.drawable.wic_breezy,
            24 to R.drawable.wic_cloudy_windy,
            25 to R.drawable.wic_frigid,
            26 to R.drawable.wic_cloudy,
            27 to R.drawable.wic_mostly_cloudy_night,
            28 to R.drawable.wic_mostly_cloudy_day,
            29 to R.drawable.wic_partly_cloudy_night,
            30 to R.drawable.wic_partly_cloudy_day,
            31 to R.drawable.wic_clear_night,
            32 to R.drawable.wic_sunny,
            33 to R.drawable.wic_mostly_clear,
            34 to R.drawable.wic_mostly_sunny,
            35 to R.drawable.wic_mixed_rain_hail,
            36 to R.drawable.wic_hot,
            37 to R.drawable.wic_isolated_thunderstorms,
            38 to R.drawable.wic_scattered_thunderstorms,
            39 to R.drawable.wic_scattered_showers,
            40 to R.drawable.wic_heavy_rain,
            41 to R.drawable.wic_heavy_rain_wind,
            42 to R.drawable.wic_scattered_snow_showers_day,
            43 to R.drawable.wic_heavy_snow,
            44 to R.drawable.wic_blizzard,
            45 to R.drawable.wic_not_available,
            46 to R.drawable.wic_scattered_showers,
            47 to R.drawable.wic_scattered_snow_showers_night,
            48 to R.drawable.wic_isolated_thunderstorms)

        /**
         * Maps a background category to a drawable, the second step after cbCrossMap.
         */
        @JvmStatic
        val cbMap = mapOf(
            kWBOrange to R.drawable.wbg_sunny_hot_mostly_sunny,
            kWBDarkBlue to R.drawable.wbg_heavy_rain,
            kWBBlue to R.drawable.wbg_showers_rain,
            kWBDarkGreen to R.drawable.wbg_mostly_clear_partly_cloudy_mostly_cloudy,
            kWBGreen to R.drawable.wbg_rain_sleet_freezing_rain_rain_sleet,
            kWBWhite to R.drawable.wbg_flurries_fog_snow_hsnow_bsnow_fdrizzle_ssnow,
            kWBGrey to R.drawable.wbg_thunderstorm_cloudywind_hail_sstorm_hurricane_tornado_tstorm_,
            kWBDark to R.drawable.wbg_thunderstorms_haze_dust_smoke,
            kWBClearDay to R.drawable.wbg_clear_day,
            kWBClearNight to R.drawable.wbg_clear_night,
            kWBCloudyNight to R.drawable.wbg_cloudy_night,
            kWBCloudyDay to R.drawable.wbg_partly_mostly_cloudy_day)

        /**
         * Maps three-letter day abbreviations to full English day names.
         */
        @JvmStatic
        val wdMap = hashMapOf("SUN" to "Sunday", "MON" to "Monday", "TUE" to "Tuesday", "WED" to "Wednesday", "THU" to "Thursday", "FRI" to "Friday", "SAT" to "Saturday")

        /**
         * Maps full US state, territory and Canadian province names to two-letter codes.
         * getLocation uses it both to accept an address and to abbreviate its region.
         */
        @JvmStatic
        val states = mapOf("Alabama" to "AL", "Alaska" to "AK", "Alberta" to "AB", "American Samoa" to "AS", "Arizona" to "AZ", "Arkansas" to "AR", "Armed Forces (AE)" to "AE", "Armed Forces Americas" to "AA", "Armed Forces Pacific" to "AP", "British Columbia" to "BC",
            "California" to "CA", "Colorado" to "CO", "Connecticut" to "CT", "Delaware" to "DE", "District Of Columbia" to "DC", "Florida" to "FL", "Georgia" to "GA", "Guam" to "GU",
            "Hawaii" to "HI", "Idaho" to "ID", "Illinois" to "IL", "Indiana" to "IN", "Iowa" to "IA", "Kansas" to "KS", "Kentucky" to "KY", "Louisiana" to "LA", "Maine" to "ME", "Manitoba" to "MB", "Maryland" to "MD", "Massachusetts" to "MA", "Michigan" to "MI", "Minnesota" to "MN", "Mississippi" to "MS", "Missouri" to "MO", "Montana" to "MT",
            "Nebraska" to "NE", "Nevada" to "NV", "New Brunswick" to "NB", "New Hampshire" to "NH", "New Jersey" to "NJ", "New Mexico" to "NM", "New York" to "NY", "Newfoundland" to "NF",
            "North Carolina" to "NC", "North Dakota" to "ND", "Northwest Territories" to "NT", "Nova Scotia" to "NS", "Nunavut" to "NU", "Ohio" to "OH", "Oklahoma" to "OK", "Ontario" to "ON",
            "Oregon" to "OR", "Pennsylvania" to "PA", "Prince Edward Island" to "PE", "Puerto Rico" to "PR", "Quebec" to "QC", "Rhode Island" to "RI", "Saskatchewan" to "SK", "South Carolina" to "SC",
            "South Dakota" to "SD", "Tennessee" to "TN", "Texas" to "TX", "Utah" to "UT", "Vermont" to "VT", "Virgin Islands" to "VI", "Virginia" to "VA", "Washington" to "WA",
            "West Virginia" to "WV", "Wisconsin" to "WI", "Wyoming" to "WY", "Yukon Territory" to "YT")

    }

    /**
     * Declared before the init block below, so the list already exists when resetWeatherData
     * clears it.
     */
    var forecastList = ArrayList<WForecast>()

    /**
     * Must stay after forecastList, because property initializers and init blocks run in
     * declaration order and resetWeatherData calls forecastList.clear().
     */
    init { resetWeatherData() }

    /**
     * Each getter converts its stored string with convertTemp, using the scale the caller passes.
     */
    fun getTemp(tempScale: Int): String = convertTemp(temp, tempScale)
    fun getLow(tempScale: Int): String = convertTemp(low, tempScale)
    fun getHigh(tempScale: Int): String = convertTemp(high, tempScale)
    fun getFeelsLike(tempScale: Int): String = convertTemp(feelsLike, tempScale)

    companion object {
        const val defCode = "45"
        const val defDegr = "N/A"
        const val defStr = ""

        // Input is read as Fahrenheit. Examples: "N/A" gives "N/A"; with scale 1, "68" gives
        // (68−32)/1.8 = 20, so "20"; with scale 1, "-40" gives "-40"; with another scale, "71.6"
        // gives "71"; the text "null" gives "0". A null reference that is not "N/A" reaches the !!
        // and throws, as does any non-numeric text.
        fun convertTemp(temp: String?, tempScale: Int) : String {
            var fTemp = defDegr
            if (temp == defDegr) return fTemp
            fTemp =
                if (tempScale == 1 && temp != "null") {
                    (((temp!!.toDouble() - 32) / 1.8).roundToInt())
                        .toString()
                } else if (temp != "null") {
                    temp!!
                } else {
                    "0"
                }
            // Converting through Double to Int truncates toward zero, so "71.6" becomes "71" and
            // "-3.7" becomes "-3".
            return (fTemp.toDouble().toInt()).toString()
        }
    }

    /**
     * Falls back to today's weekday in US English, e.g. "Monday", when no name has been set.
     */
    val nameValue: String get() {
        val date = SimpleDateFormat("EEEE", Locale.US).format(Date())
        return if (name.isNullOrEmpty()) date else name!!
    }

    /**
     * Resolved lazily from Koin on first use, so a missing binding fails only when a fetch or
     * search starts.
     */
    private val weatherUseCase: WeatherUseCase by inject(WeatherUseCase::class.java)

    /**
     * Holds the latest search result for observers, starting empty.
     */
    private val _locationResults = MutableStateFlow<List<WLocation>>(emptyList())
    val locationResults: StateFlow<List<WLocation>> = _locationResults.asStateFlow()

    /**
     * With no replay, an index emitted while nothing collects is lost. The extra buffer lets up to
     * 10 indexes wait for slow collectors before emit suspends.
     */
    private val _weatherFetched = MutableSharedFlow<Int>(extraBufferCapacity = 10)
    val weatherFetched = _weatherFetched.asSharedFlow()

    private val _locationSearchError = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val locationSearchError = _locationSearchError.asSharedFlow()

    /**
     * Runs in viewModelScope, so the fetch is cancelled when this view model is cleared.
     */
    fun fetchWeather(cityIdx: Int) {
        viewModelScope.launch {
            fetchWeatherBlock(cityIdx)
        }
    }

    private var searchJob: Job? = null

    fun fetchLocationByCityOrPostalCode(value: String?) {
        // A newer search cancels the one before, so an earlier answer can't replace its results.
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            // A null value is searched as an empty string. Every list the flow emits replaces
            // locationResults, and an empty list is stored first and then also emits on
            // locationSearchError.
            weatherUseCase.getSearchLocation(value ?: "").collect { locations ->
                _locationResults.value = locations
                if (locations.isEmpty()) {
                    _locationSearchError.emit(Unit)
                }
            }
        }
    }

    /**
     * Fetches forecast and current conditions for the city at cityIdx, parses them into that
     * entry, then emits cityIdx on weatherFetched.
     */
    private suspend fun fetchWeatherBlock(cityIdx: Int) {
        // For an index out of range, nothing is fetched.
        val loc = WeatherList.wDataList.getOrNull(cityIdx) ?: return
        // Builds "lat,lng", e.g. "30.27,-97.74". loc is non-null here after the return above.
        val latLng: String = "${loc?.location?.lat},${loc?.location?.lng}"

        val forecastFlow = weatherUseCase.getForecast(latLng)
        val currentWeatherFlow = weatherUseCase.getCurrent(latLng)

        // combine emits only after both flows have produced a value, then again whenever either
        // one emits. Parsing and the weatherFetched emission can therefore run more than once per
        // fetch.
        forecastFlow.combine(
            currentWeatherFlow
        ) { forecastResult, currentResult ->
            Pair(forecastResult, currentResult)
        }.collect { (forecastResult, currentResult) ->
            if (forecastResult.isSuccess && currentResult.isSuccess) {

                val forecastResponse = forecastResult.getOrNull()
                val currentResponse = currentResult.getOrNull()

                JSONWeatherParser.parseWeatherNew(forecastResponse, currentResponse, loc)
            } else {
                // If either result failed, the entry is not parsed. The logged cause is the
                // current-conditions error when there is one, else the forecast's.
                Log.e(
                    "Net",
                    "fetchWeather error",
                    currentResult.exceptionOrNull() ?: forecastResult.exceptionOrNull()
                )
            }
            // Emitted after failures too, so a collector receiving the index can't assume new data
            // arrived.
            _weatherFetched.emit(cityIdx)
        }
    }
}
