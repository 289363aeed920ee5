/*
 * Checks the weather parsers and the temperature conversion against fixed JSON in the shape the
 * feed answers. JSONWeatherParser.parseWeatherNew fills a WeatherViewModel from a forecast and a
 * current response, both read by Gson into the data model classes. JSONLocationParser takes one
 * entry out of a location search's parallel arrays. convertTemp is checked at its scale choice,
 * its rounding and non-numeric input.
 */
package com.belrivik.myearthlink.presentation.weather

import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.data.model.CurrentWeatherResponse
import com.belrivik.myearthlink.data.model.ForecastResponse
import com.belrivik.myearthlink.data.model.SearchLocationResponse
import com.belrivik.myearthlink.presentation.weather.models.WLocation
import com.belrivik.myearthlink.presentation.weather.parser.JSONLocationParser
import com.belrivik.myearthlink.presentation.weather.parser.JSONWeatherParser
import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The weather feed's answers (api.weather.com v3, as the stand-in gives them) as the app reads them. */
@RunWith(RobolectricTestRunner::class)
class WeatherRulesTest : AppTest() {
    /**
     * Current conditions. Every number in it ends up as a string in the view model.
     */
    private val current = """{"dayOfWeek":"Wednesday","dayOrNight":"D","iconCode":34,"relativeHumidity":75,
        "sunriseTimeLocal":"2026-12-16T07:44:38-0500","sunsetTimeLocal":"2026-12-16T17:30:27-0500",
        "temperature":52,"temperatureFeelsLike":48,"temperatureMax24Hour":57,"temperatureMin24Hour":41,
        "uvIndex":3,"windDirectionCardinal":"NW","windSpeed":9,"wxPhraseLong":"Mostly Sunny"}"""

    /**
     * The daypart arrays alternate day and night, two entries per day starting with today, so day
     * n's daytime entry sits at index 2n.
     */
    private val forecast = """{"dayOfWeek":["Wednesday","Thursday","Friday","Saturday","Sunday","Monday"],
        "temperatureMax":[57,55,59,59,55,59],"temperatureMin":[41,38,46,40,35,48],
        "sunriseTimeLocal":["r0","r1","r2","r3","r4","r5"],"sunsetTimeLocal":["s0","s1","s2","s3","s4","s5"],
        "narrative":["n0","n1","n2","n3","n4","n5"],
        "daypart":[{"daypartName":["Today","Tonight","Tomorrow","Tomorrow night","Friday","Friday night","Saturday","Saturday night","Sunday","Sunday night","Monday","Monday night"],
        "iconCode":[34,31,32,33,11,12,4,33,11,26,30,26],
        "narrative":["Mostly Sunny. High 57F.","Sunny. Low 41F.","Sunny. High 55F.","Mostly Sunny. Low 38F.","d4","d5","d6","d7","d8","d9","d10","d11"],
        "precipChance":[5,0,0,5,60,80,70,5,60,30,10,30],
        "wxPhraseLong":["Mostly Sunny","Sunny","Sunny","Mostly Sunny","Showers","Rain","Thunderstorms","Mostly Sunny","Showers","Cloudy","Partly Cloudy","Cloudy"]}]}"""

    @Test
    fun currentConditionsAndTheFiveDayForecastFillTheCity() {
        val city = WeatherViewModel()
        // Takes the forecast first and the current conditions second, and fills city in place.
        JSONWeatherParser.parseWeatherNew(
            Gson().fromJson(forecast, ForecastResponse::class.java),
            Gson().fromJson(current, CurrentWeatherResponse::class.java), city)

        // code is iconCode 34 as text, and name is the weekday rather than a place name.
        assertEquals(listOf("52", "48", "57", "41", "34", "Mostly Sunny", "75", "NW", "Wednesday"),
            listOf(city.temp, city.feelsLike, city.high, city.low, city.code, city.condition, city.humidity, city.wind, city.name))
        // The four detailed texts are daypart narratives 0 to 3.
        assertEquals(listOf("Mostly Sunny. High 57F.", "Sunny. Low 41F.", "Sunny. High 55F.", "Mostly Sunny. Low 38F."),
            listOf(city.detailedToday, city.detailedTonight, city.detailedTomorrow, city.detailedTomorrowNight))
        // One row per coming day, from each day's daytime part.
        assertEquals(listOf("Thursday", "Friday", "Saturday", "Sunday", "Monday"), city.forecastList.map { it.wName })
        // Icon codes come from daypart indexes 2, 4, 6, 8 and 10 (32, 11, 4, 11, 30), not from the
        // night entries.
        assertEquals(listOf("32", "11", "4", "11", "30"), city.forecastList.map { it.code })
        // Highs and lows come from the daily arrays at indexes 1 to 5, leaving out today's 57 and
        // 41.
        assertEquals(listOf("55", "59", "59", "55", "59"), city.forecastList.map { it.high })
        assertEquals(listOf("38", "46", "40", "35", "48"), city.forecastList.map { it.low })
        // Precipitation also uses the daytime indexes: 0, 60, 70, 60, 10, where the night values
        // would be 5, 80, 5, 30, 30.
        assertEquals(listOf("0", "60", "70", "60", "10"), city.forecastList.map { it.precipitation })
    }

    @Test
    fun aSearchResultBecomesALocation() {
        // Each index across the arrays is one place; index 1 is Chicago Heights.
        val found = Gson().fromJson("""{"location":{"city":["Chicago","Chicago Heights"],"adminDistrict":["Illinois","Illinois"],
            "adminDistrictCode":["IL","IL"],"postalCode":["60601","60411"],"latitude":[41.886,41.506],"longitude":[-87.623,-87.635],
            "address":["Chicago, IL 60601","Chicago Heights, IL 60411"],"country":["United States","United States"],
            "locale":[null,null],"type":["city","city"]}}""", SearchLocationResponse::class.java).location
        val place = WLocation()
        // The last two arguments pick index 1, so city, state and coordinates are all read from
        // that position.
        JSONLocationParser.parseWeatherNew(found.city!!.map { it!! }, found.adminDistrictCode!!.map { it!! }, place,
            found.latitude!!.map { it!! }, found.longitude!!.map { it!! }, found.postalCode!![1]!!, 1)
        // state takes the adminDistrictCode ("IL"), not the district's full name.
        assertEquals(listOf("Chicago Heights", "IL", "60411"), listOf(place.city, place.state, place.postalCode))
        assertEquals(41.506, place.lat, 1e-9)
        assertEquals(-87.635, place.lng, 1e-9)
    }

    @Test
    fun temperaturesAreFahrenheitOrConvertedToWholeCelsius() {
        // Scale 0 returns the Fahrenheit value unchanged.
        assertEquals("77", WeatherViewModel.convertTemp("77", 0))
        // (77 - 32) / 1.8 = 25.
        assertEquals("25", WeatherViewModel.convertTemp("77", 1))
        assertEquals("0", WeatherViewModel.convertTemp("32", 1))
        assertEquals("-40", WeatherViewModel.convertTemp("-40", 1))
        // (30 - 32) / 1.8 = -1.11, shown as the whole number "-1".
        assertEquals("-1", WeatherViewModel.convertTemp("30", 1))
        // 72.6 comes out as "72", so a fraction is dropped rather than rounded up to 73.
        assertEquals("72", WeatherViewModel.convertTemp("72.6", 0))
        // Non-numeric input is returned as given.
        assertEquals("N/A", WeatherViewModel.convertTemp("N/A", 1))
    }
}
