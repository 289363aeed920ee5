/*
 * Feeds handcrafted quote XML through StocksRepositoryImpl to check how each field is parsed, how
 * a search filters the result, and how the list adapter formats the delta button in each view
 * option. The feed function wraps the given text in a successful HTTP response, while quote and
 * list assemble the element structure that the parser reads.
 */
package com.belrivik.myearthlink.presentation.stocks

import android.widget.Button
import android.widget.FrameLayout
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.data.network.api.StocksApi
import com.belrivik.myearthlink.data.repository.StocksRepositoryImpl
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksPreferences
import com.belrivik.myearthlink.presentation.stocks.model.StockItem
import com.belrivik.myearthlink.presentation.stocks.ui.stocksList.adapters.StocksAdapter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Response

/** Quotes in the feed's XML shape (xml-multiquote.asp, as the stand-in gives it) and the list's delta button. */
@RunWith(RobolectricTestRunner::class)
class StockRulesTest : AppTest() {
    private fun feed(xml: String) = StocksRepositoryImpl(object : StocksApi {
        override suspend fun fetchStocks(symbols: String): Response<ResponseBody> = Response.success(ResponseBody.create(null, xml))
    })

    /**
     * Each pair becomes a child element named by its first value, holding its second value.
     */
    private fun quote(vararg fields: Pair<String, String>) = "<QUOTE>" + fields.joinToString("") { "<${it.first}>${it.second}</${it.first}>" } + "</QUOTE>"
    private fun list(vararg quotes: String) = """<?xml version="1.0" encoding="UTF-8"?><QUOTE-LIST>${quotes.joinToString("")}</QUOTE-LIST>"""

    private val djia = quote("SYMBOL" to "DJIA", "COMPANY" to "Dow Jones Industrial Average", "LAST" to "38732.80", "CHANGE" to "-310.99",
        "PCT_CHANGE" to "-0.80%", "OPEN" to "39001.63", "HIGH" to "39349.85", "LOW" to "38692.93", "VOLUME" to "197664459",
        "MARKET_CAP" to "n/a", "PERATIO" to "n/a", "HIGH_52WK_CLOSE" to "39800.00", "LOW_52WK_CLOSE" to "32300.00", "YIELD" to "n/a")
    /**
     * LAST carries a thousands separator and YIELD a percent sign, and both are stripped in
     * parsing: 1,187.94 reads as 1187.94 and 0.51% as 0.51.
     */
    private val aapl = quote("SYMBOL" to "AAPL", "COMPANY" to "Apple Inc.", "LAST" to "1,187.94", "CHANGE" to "0.59", "OPEN" to "187.97",
        "MARKET_CAP" to "2940000000000", "PERATIO" to "29.4", "YIELD" to "0.51%")
    /**
     * An unknown symbol: no company, an n/a price and an ERROR element.
     */
    private val unknown = quote("SYMBOL" to "ZZZZ", "LAST" to "n/a", "ERROR" to "Symbol not found")

    @Test
    fun quotesAreReadWithUnknownValuesAsMinusOne() = runBlocking {
        val quotes = feed(list(djia, aapl, unknown)).getStocks("DJIA,AAPL,ZZZZ").first().getOrThrow()
        assertEquals(listOf("DJIA", "AAPL", "ZZZZ"), quotes.map { it._symbol })
        val d = quotes[0]
        // Every n/a field (market cap, P/E ratio and yield) reads as -1.0, and the volume reads as
        // a double.
        assertEquals(listOf(38732.80, -310.99, 39001.63, 39349.85, 38692.93, 197664459.0, -1.0, -1.0, 39800.0, 32300.0, -1.0),
            listOf(d._last, d._change, d._open, d._high, d._low, d._volume, d._marketCap, d._peRatio, d._yearHigh, d._yearLow, d._yield))
        val a = quotes[1]
        assertEquals(listOf(1187.94, 2.94e12, 29.4, 0.51), listOf(a._last, a._marketCap, a._peRatio, a._yield))
        // A missing company reads as "-" and the n/a price as -1.0; the symbol is still listed
        // here, unlike in a search.
        assertEquals(listOf("-", -1.0), listOf(quotes[2]._company, quotes[2]._last))
        // One quote alone is still a list.
        assertEquals(listOf("AAPL"), feed(list(aapl)).getStocks("AAPL").first().getOrThrow().map { it._symbol })
    }

    @Test
    fun aSearchFindsOneCompanyOrNothing() = runBlocking {
        val found = feed(list(aapl)).searchStocks("Apple").first().getOrThrow()
        assertEquals(listOf("AAPL" to "Apple Inc."), found.map { it._symbol to it._company })
        // The same unknown quote that getStocks keeps yields no result from a search.
        assertEquals(0, feed(list(unknown)).searchStocks("ZZZZ").first().getOrThrow().size)
    }

    @Test
    fun theDeltaButtonShowsChangePercentOrMarketCap() {
        fun item(change: Double, last: Double, cap: Double) = StockItem("S", "C").apply { _change = change; _last = last; _marketCap = cap }
        val items = StocksList().apply {
            // The four items cover a gain, a loss, zero change on a zero price, and an unknown
            // market cap of -1.
            add(item(1.5, 50.0, 2.94e12)); add(item(-0.25, 10.0, 1.5e6)); add(item(0.0, 0.0, 999.0)); add(item(2.0, 40.0, -1.0))
        }
        val context = RuntimeEnvironment.getApplication()
        val adapter = StocksAdapter(context, items)
        fun texts(option: Int): List<String> {
            // The option is a shared preference, so the same adapter renders each mode once the
            // option changes, without being recreated.
            StocksPreferences.setStockViewOption(option)
            return items.indices.map { adapter.getView(it, null, FrameLayout(context)).findViewById<Button>(R.id.deltaButton).text.toString() }
        }
        // Price mode shows the change with two decimals and a plus sign for gains; zero gets no
        // sign.
        assertEquals(listOf("+1.50", "-0.25", "0.00", "+2.00"), texts(StocksPreferences.Price))
        // Percentage mode divides the change by the last price: 1.5 / 50 gives +3.00%, -0.25 / 10
        // gives -2.50% and 2 / 40 gives +5.00%. Zero change over a zero price shows 0.00%.
        assertEquals(listOf("+3.00%", "-2.50%", "0.00%", "+5.00%"), texts(StocksPreferences.Percentage))
        // Market cap mode scales by billions or millions with one decimal: 2.94e12 / 1e9 gives
        // 2940.0B and 1.5e6 / 1e6 gives 1.5M. Both 999 and the unknown -1 are shown unscaled.
        assertEquals(listOf("2940.0B", "1.5M", "999.0", "-1.0"), texts(StocksPreferences.MarketCap))
    }
}
