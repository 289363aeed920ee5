/*
 * Sets up the device side for the weather tests: the saved-places preference the app reads,
 * granted location permissions with a GPS fix in Atlanta, and a geocoder shadow that names any
 * point Atlanta. current and forecast fetch the same feed answers the app receives, so tests can
 * compute their expected values rather than hard-code them.
 */
package com.belrivik.myearthlink.presentation.weather

import android.Manifest
import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.net.URL
import java.util.Locale

/** The device's place (location permission, a GPS fix, the geocoder) and the weather stand-in's answers. */
object WeatherStandIn {
    /**
     * The GPS fix is set at these coordinates, and tests pass them to current and forecast.
     */
    const val ATLANTA_LAT = 33.749
    const val ATLANTA_LNG = -84.388

    /** Saves locations as the app writes them: "city,state,lat/lng/zip,position". */
    fun saveLocations(vararg entries: String) {
        // commit writes synchronously, so the entries are stored before the app starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyEarthlinkWeather", Context.MODE_PRIVATE)
            .edit().putStringSet("WeatherLocations", entries.toSet()).commit()
    }

    /**
     * Gives an empty set when nothing has been saved.
     */
    fun savedLocations(): Set<String> =
        RuntimeEnvironment.getApplication().getSharedPreferences("MyEarthlinkWeather", Context.MODE_PRIVATE)
            .getStringSet("WeatherLocations", emptySet())!!

    /** Location permission granted and the GPS at Atlanta. */
    fun deviceInAtlanta() {
        val app = RuntimeEnvironment.getApplication()
        // Grants both fine and coarse location, so either permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        // With location and the GPS provider enabled, GPS is among the enabled providers the app's
        // location client asks for.
        shadowOf(lm).setLocationEnabled(true)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = ATLANTA_LAT; longitude = ATLANTA_LNG; accuracy = 5f
            // Stamps the fix with the current time and elapsedRealtimeNanos, the value
            // FusedLocationProviderClient uses to pick the newest fix.
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
    }

    /** The geocoder finds Atlanta, GA at any point (every Geocoder the app makes). */
    @Implements(Geocoder::class)
    class AtlantaGeocoder {
        @Implementation
        protected fun getFromLocation(lat: Double, lng: Double, max: Int, listener: Geocoder.GeocodeListener) {
            listener.onGeocode(listOf(Address(Locale.US).apply {
                locality = "Atlanta"; adminArea = "Georgia"; postalCode = "30303"; latitude = lat; longitude = lng
            }))
        }
    }

    /**
     * Parses the whole response body as one JSON object. path must already hold a query string,
     * because a parameter is appended with "&".
     */
    private fun get(path: String) = JSONObject(URL("https://api.weather.com/$path&apiKey=test").readText())

    fun current(lat: Double, lng: Double): JSONObject = get("v3/wx/observations/current?geocode=$lat,$lng")
    fun forecast(lat: Double, lng: Double): JSONObject = get("v3/wx/forecast/daily/5day?geocode=$lat,$lng")
}
