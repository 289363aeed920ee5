/*
 * Lets a screen search for places by city name or postal code, pick one, and load its forecast and
 * current weather. A search publishes de-duplicated results in locationResults, or signals
 * locationSearchError when there are none. A chosen place is added to a list of saved cities,
 * optionally saved to DataStore, and becomes the list held by the WeatherList singleton.
 * fetchWeather then reads the entry at the given index from that shared list, combines the
 * forecast and current-weather flows, hands both responses to the parser together with that entry,
 * and emits the index on weatherFetched. WeatherList also maps the device's last known position to
 * the index of a saved city.
 */
package com.belrivik.myearthlink.presentation.weather.viewModel

import android.annotation.SuppressLint
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.belrivik.myearthlink.domain.usecase.WeatherUseCase
import com.belrivik.myearthlink.presentation.weather.models.WLocation
import com.belrivik.myearthlink.presentation.weather.parser.JSONLocationParser
import com.belrivik.myearthlink.presentation.weather.parser.JSONWeatherParser
import com.google.android.gms.location.LocationServices
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * Hilt supplies the use case and the application context; the context is only used here for
 * DataStore writes.
 */
@HiltViewModel
class WeatherViewModel @Inject constructor(
    private val weatherUseCase: WeatherUseCase,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    /**
     * Every coroutine launched by fetchLocationWeatherData and fetchWeatherData runs on this IO
     * dispatcher.
     */
    private val weatherDispatcher = Dispatchers.IO

    /**
     * With replay = 3, a collector that subscribes late still gets the last three indices; after
     * emits 0, 1, 2, 3 it receives 1, 2, 3.
     */
    private val _weatherFetched = MutableSharedFlow<Int>(replay = 3)
    val weatherFetched: SharedFlow<Int> get() = _weatherFetched

    /**
     * There is no replay, so an error emitted before anyone collects is lost; the one-slot buffer
     * lets a slow collector fall one signal behind without suspending the search.
     */
    private val _locationSearchError = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val locationSearchError: SharedFlow<Unit> get() = _locationSearchError

    /**
     * Each search replaces this list completely, and an empty search result clears it.
     */
    private val _locationResults = MutableStateFlow<List<WLocation>>(emptyList())
    val locationResults: StateFlow<List<WLocation>> get() = _locationResults

    /**
     * Returns the first saved entry whose city and state both match, ignoring case, or null when
     * the singleton or its list is null or nothing matches.
     */
    private fun getCityData(cityName: String?, state: String?) =
        (WeatherList.getInstance()?.weatherDataList)?.find {
            // If the entry has no city or the caller gives no state, nothing matches. A location
            // without a state is therefore never found here.
            if(it.city.isNullOrEmpty() || state.isNullOrEmpty()) return@find false
            it.city.equals(cityName, ignoreCase = true) &&
            it.state.equals(state, ignoreCase = true)
        }

    /**
     * Each result from the use case's flow is handled separately, so a flow that emits twice
     * publishes results twice.
     */
    fun fetchLocationByCityOrPostalCode(
        cityOrPostalCode: String,
    ) {
        viewModelScope.launch {
            weatherUseCase.getLocationByCityOrPostalCode(cityOrPostalCode)
                .collect { result ->
                    if (result.isSuccess) {
                        val searchResponse = result.getOrNull()
                        val locationInfo = searchResponse?.location
                        // The district codes drive the loop, and their index picks the matching
                        // entries in the parallel city, latitude, longitude and postal-code lists;
                        // a missing postal code becomes "".
                        val adminDistrictCodes = locationInfo?.adminDistrictCode ?: listOf()
                        val postalCodes = locationInfo?.postalCode
                        val parsedLocations = mutableListOf<WLocation>()
                        val seen = mutableSetOf<String>()

                        // Example: with codes ["CA", "null", "CA"], index 1 is skipped, and if the
                        // parser gives indexes 0 and 2 the same city and state, only index 0 is
                        // kept.
                        adminDistrictCodes.forEachIndexed { index, adminDistrictCode ->
                            // Only process if adminDistrictCode is not null, not empty, and not "null" (case-insensitive)
                            if (!adminDistrictCode.isNullOrEmpty() && !adminDistrictCode.equals("null", true)) {
                                val wLocation: WLocation = WLocation()
                                JSONLocationParser.parseWeatherNew(
                                    locationInfo?.city ?: listOf(),
                                    adminDistrictCodes,
                                    wLocation,
                                    locationInfo?.latitude ?: listOf(),
                                    locationInfo?.longitude ?: listOf(),
                                    postalCodes?.getOrNull(index) ?: "",
                                    index
                                )
                                // Deduplicate by combination of city and state
                                val key = "${wLocation.city}|${wLocation.state}"
                                // add returns false for a key already in the set, so the first
                                // occurrence wins and the original order is preserved.
                                if (seen.add(key)) {
                                    parsedLocations.add(wLocation)
                                }
                            }
                        }
                        // Results are published before the error is signalled, so an empty search
                        // also clears the previous list.
                        _locationResults.value = parsedLocations
                        if (parsedLocations.isEmpty()) {
                            _locationSearchError.emit(Unit)
                        }
                    } else {
                        // On failure the previous locationResults stay as they were; only the log
                        // and the error signal change.
                        Log.e("Net", "fetchLocationByCityOrPostalCode error", result.exceptionOrNull())
                        _locationSearchError.emit(Unit)
                    }
                }
        }
    }

    // Fetch full weather data for selected city (location) and state (administrativeDistrict)
    fun fetchLocationWeatherData(
        location: WLocation?,
        isManagingCity: Boolean,
        weatherList: MutableList<WLocation>,
        cityIdx: Int
    ) {
        // Add location to the weather list (both locally and in DataStore), then fetch weather

        viewModelScope.launch(weatherDispatcher) {
            // A null location skips the adding step, but the weather at cityIdx is still fetched
            // below.
            if (location != null) {
                // Check if a WLocation with the same city and administrativeDistrict exists in weatherList
                val exists = weatherList.any {
                    // Like getCityData, this test ignores case.
                    it.city.equals(location.city, ignoreCase = true) &&
                    it.state.equals(location.state, ignoreCase = true)
                }
                // The stored entry is used when one matches; otherwise the passed location is
                // added.
                val loc = getCityData(location.city, location.state) ?: location
                if(loc != null) {
                    // A city and state already in weatherList are not appended again, but with
                    // isManagingCity they are still written to DataStore.
                    if(!exists) {
                        // In-memory
                        loc.let { weatherList.add(it) }
                    }
                    // A DataStore failure is only logged; the list update and the weather fetch
                    // still run.
                    try {
                        if (isManagingCity)
                        // DataStore
                            WeatherDataStoreRepository.addLocation(context, loc)
                    } catch (e: Exception) {
                        Log.e("Error", "Unable to add/update location", e)
                    }
                }
            }
            if (isManagingCity)
                // fetchWeather looks up cityIdx in the shared list, so when isManagingCity is
                // false, an entry appended only to weatherList is found there only if weatherList
                // is that same list.
                WeatherList.getInstance()?.weatherDataList = weatherList
            fetchWeather(cityIdx)
        }
    }

    /**
     * update = false adds the location and then fetches; update = true only refreshes the city
     * already at cityIdx.
     */
    fun fetchWeatherData(location: WLocation?, cityIdx: Int, update: Boolean = false) {
        viewModelScope.launch(weatherDispatcher) {
            if (!update) {
                // Call fetchLocationWeatherData from the UI thread
                CoroutineScope(Dispatchers.Main).launch {
                    fetchLocationWeatherData(
                        location,
                        true,
                        WeatherList.getWDataList(),
                        cityIdx
                    )
                }
            } else {
                fetchWeather(cityIdx)
            }
        }
    }

    // -------------------- Weather fetch network calls --------------------
    private suspend fun fetchWeather(cityIdx: Int) {
        // For an index out of range, nothing is fetched.
        val loc = WeatherList.get()?.getWDataList()?.getOrNull(cityIdx) ?: return
        // For example, lat 40.7 and lng -74.0 give "40.7,-74.0"; a null coordinate is written as
        // the text "null".
        val latLng: String = "${loc?.location?.lat},${loc?.location?.lng}"

        val forecastFlow = weatherUseCase.getForecast(latLng)
        val currentWeatherFlow = weatherUseCase.getCurrent(latLng)

        // combine emits only after both flows have emitted, and again on each new value from
        // either flow, pairing it with the latest value of the other; each pair is parsed and
        // emitted.
        forecastFlow.combine(
            currentWeatherFlow
        ) { forecastResult, currentResult ->
            Pair(forecastResult, currentResult)
        }.collect { (forecastResult, currentResult) ->
            if (forecastResult.isSuccess && currentResult.isSuccess) {

                val forecastResponse = forecastResult.getOrNull()
                val currentResponse = currentResult.getOrNull()

                // loc is the entry object from the shared list itself, and it is passed to the
                // parser as the target for both responses.
                JSONWeatherParser.parseWeatherNew(forecastResponse, currentResponse, loc)
            } else {
                // When both calls fail, the current-weather exception is the one logged.
                Log.e(
                    "Net",
                    "fetchWeather error",
                    currentResult.exceptionOrNull() ?: forecastResult.exceptionOrNull()
                )
            }
            // The index is emitted after failures too, so a collector learns that the fetch
            // finished but not whether it succeeded.
            _weatherFetched.emit(cityIdx)
        }
    }

    ////////////////////////////////////////////////////////////////////////////
    // PULLING WEATHER DATA FUNCTIONS
    ////////////////////////////////////////////////////////////////////////////

    fun getCurrentWeather(weatherCode: Int?, iconId: String?, isForecast: Boolean): Int {
        // A forecast looks up its icon by numeric weather code, while current weather uses the
        // icon id string; a null input on either path gives WeatherNone.
        if (isForecast) {
            return if(weatherCode != null) { WeatherIconUtil.getWeatherIcon(weatherCode) } else { WeatherNone }
        }
        return if (iconId != null) WeatherIconUtil.getDailyCurrentWeatherIcon(iconId) else WeatherNone
    }

    object WeatherList {

        // Resolves the device location and returns the index of the matching saved city, or -1
        @SuppressLint("MissingPermission")
        suspend fun getLocation(context: Context): Int {
            // lastLocation can yield null, and a failure or a thrown exception also resumes with
            // null, so every path ends with -1 instead of an exception.
            val loc: Location? = suspendCancellableCoroutine { continuation ->
                val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
                try {
                    fusedLocationClient.lastLocation
                        .addOnSuccessListener { result: Location? ->
                            continuation.resume(result, LocationCancelFirst)
                        }
                        .addOnFailureListener {
                            continuation.resume(null, LocationCancelSecond)
                        }
                } catch (e: Exception) {
                    continuation.resume(null, LocationCancelSecond)
                }
            }
            if (loc == null) return -1
            // Address lookup uses the listener form of Geocoder.getFromLocation and asks for at
            // most one address.
            return withContext(Dispatchers.IO) {
                val addresses: List<Address> = suspendCancellableCoroutine { cont ->
                    Geocoder(context).getFromLocation(loc.latitude, loc.longitude, 1, GeocodeCallback(cont))
                }
                // Saved cities are matched on locality, ignoring case; "Paris" matching a saved
                // "paris" at position 2 returns 2, and no match returns -1.
                val address = addresses.firstOrNull() ?: return@withContext -1
                get()?.getWDataList()?.indexOfFirst {
                    it.location?.city.equals(address.locality, ignoreCase = true)
                } ?: -1
            }
        }

        /**
         * Stores getLocation's index, or -1, in the IntRef so the caller can read it after this
         * returns.
         */
        private suspend fun readCurPos(curPos: Ref.IntRef, context: Context) {
            val location = getLocation(context)
            curPos.element = location
        }

        /**
         * Replaces the singleton's list with the locations stored in DataStore, so indices used by
         * fetchWeather refer to the stored order.
         */
        suspend fun populateWeatherList(context: Context) {
            // Use DataStore to load
            WeatherList.getInstance()?.weatherDataList =
                WeatherDataStoreRepository.readWeatherLocations(context)
        }
    }


    /**
     * This handler and the three below have empty bodies, so a value resumed after cancellation is
     * simply dropped.
     */
    private object LocationCancelFirst : (Throwable, Location?, CoroutineContext) -> Unit {
        override fun invoke(
            p1: Throwable,
            p2: Location?,
            p3: CoroutineContext
        ) {
            // Nothing to release on cancellation
        }
    }

    private object LocationCancelSecond : (Throwable, Location?, CoroutineContext) -> Unit {
        override fun invoke(
            p1: Throwable,
            p2: Location?,
            p3: CoroutineContext
        ) {
            // Nothing to release on cancellation
        }
    }

    private object OnGeocodeCancel : (Throwable, List<Address>, CoroutineContext) -> Unit {
        override fun invoke(
            p1: Throwable,
            p2: List<Address>,
            p3: CoroutineContext
        ) {
            // Nothing to release on cancellation
        }
    }

    // Resumes with the geocoder results, or an empty list on error
    private class GeocodeCallback(
        private val cont: CancellableContinuation<List<Address>>
    ) : Geocoder.GeocodeListener {
        /**
         * The results go through unchanged and may be empty; getLocation then returns -1.
         */
        override fun onGeocode(results: List<Address>) {
            cont.resume(results, OnGeocodeCancel)
        }
        /**
         * An error resumes with an empty list, so getLocation returns -1 instead of throwing.
         */
        override fun onError(errorMessage: String?) {
            cont.resume(emptyList(), OnEmptyCancel)
        }
    }

    private object OnEmptyCancel : (Throwable, List<Address>, CoroutineContext) -> Unit {
        override fun invoke(
            p1: Throwable,
            p2: List<Address>,
            p3: CoroutineContext
        ) {
            // Nothing to release on cancellation
        }
    }
}
