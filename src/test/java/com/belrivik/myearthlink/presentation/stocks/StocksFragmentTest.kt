/*
 * Runs the Stocks tab end to end under Robolectric. It waits for the StocksList singleton, the
 * same instance the fragment fills, to hold three priced symbols, then checks the rendered rows,
 * the delta button's cycle, the detail pane and pull-to-refresh. Rows are rebuilt from the adapter
 * on each check, so they show the adapter's current state rather than old views. The steps must
 * run in order: the refresh check compares against the first item held before the pull.
 */
package com.belrivik.myearthlink.presentation.stocks

import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.model.StockItem
import com.belrivik.myearthlink.presentation.stocks.ui.stocksList.StocksFragment
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class StocksFragmentTest : AppTest() {
    @Test
    fun savedSymbolsShowTheirQuotesDeltaDetailAndRefresh() {
        val main = Tabs.startMain()
        Tabs.open(main, "Stocks")
        val view = Tabs.fragment<StocksFragment>(main).requireView()
        val list = view.findViewById<ListView>(R.id.stocksListView)
        val stocks = StocksList.getInstance()
        // The default symbols, priced by the quote feed (whose names differ from the defaults').
        assertTrue(StandIns.waitFor { stocks.size == 3 && stocks.all { it._company != "-" && it._last > 0 } })
        assertEquals(listOf("DJIA", "NASDAQ", "SPX"), stocks.map { it._symbol })
        assertEquals("Dow Jones Industrial Average", stocks[0]._company)
        // Lets pending UI work finish so the adapter reflects the filled list before any row is
        // built.
        Tabs.settle()
        // Passes no recycled view, so each call builds a new row from the adapter's current state.
        fun row(i: Int) = list.adapter.getView(i, null, list)
        val spx = stocks[2]
        assertEquals("SPX", row(2).findViewById<TextView>(R.id.symbolText).text.toString())
        assertEquals(spx._last.toString(), row(2).findViewById<TextView>(R.id.currentPrice).text.toString())

        // The delta button steps price change -> percent -> market cap for every row.
        val delta = row(2).findViewById<Button>(R.id.deltaButton)
        // A positive change gets an explicit plus sign: 12.5 shows "+12.50", while -3.1 shows
        // "-3.10" through the plain format.
        assertEquals(String.format(if (spx._change > 0) "+%.2f" else "%.2f", spx._change), delta.text.toString())
        // The click goes to the first row view built above. Its result is read from a row rebuilt
        // afterwards, which shows the mode is held outside that view.
        delta.performClick()
        assertTrue(row(2).findViewById<Button>(R.id.deltaButton).text.endsWith("%"))
        // The second click on the same button moves on to market cap, formatted by the app's own
        // helper, so the expected text follows that helper's unit rules.
        delta.performClick()
        assertEquals(StockItem.formatInFriendlyUnit(spx._marketCap), row(2).findViewById<Button>(R.id.deltaButton).text.toString())

        // A row's detail.
        list.performItemClick(row(1), 1, 1)
        assertEquals("Nasdaq Composite", view.findViewById<TextView>(R.id.companyName).text.toString())
        // Two decimals in the default locale, matching how the detail field is written.
        assertEquals(String.format(Locale.getDefault(), "%.2f", stocks[1]._open), view.findViewById<TextView>(R.id.openVal).text.toString())

        // Pull to refresh asks the feed again and puts new quotes in the list.
        val before = stocks[0]
        Tabs.pullDown(view.findViewById<ELSwipeRefreshLayout>(R.id.stocks_swipelayout))
        // Compares identity, not value, so an unchanged price still passes once a new object has
        // replaced the old one.
        assertTrue(StandIns.waitFor { stocks.isNotEmpty() && stocks[0] !== before })
        assertNotSame(before, stocks[0])
        // After the refresh the same symbols must come back in the same order.
        assertEquals(listOf("DJIA", "NASDAQ", "SPX"), stocks.map { it._symbol })
    }
}
