package com.belrivik.myearthlink.presentation.stocks

import android.app.Activity
import android.widget.Button
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import com.belrivik.myearthlink.AppTest
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.StandIns
import com.belrivik.myearthlink.presentation.main.Tabs
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.ui.addStocks.StocksAddActivity
import com.belrivik.myearthlink.presentation.stocks.ui.editStocks.StocksEditActivity
import com.mobeta.android.dslv.DragSortListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class StocksEditTest : AppTest() {
    private fun fileSymbols(): List<String> {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "stocksfile.txt")
        return if (file.exists()) file.readLines().filter { it.isNotBlank() }.map { it.substringBefore('|') } else emptyList()
    }

    @Test
    fun reorderRemoveAndAddASymbolAndTheListFollows() {
        val mainController = Tabs.startMainController()
        val main = mainController.get()
        Tabs.open(main, "Stocks")
        assertTrue(StandIns.waitFor { StocksList.getInstance().size == 3 })
        main.findViewById<Button>(R.id.rightEditButton).performClick()
        val editIntent = shadowOf(main).nextStartedActivity
        assertEquals(StocksEditActivity::class.java.name, editIntent.component!!.className)
        // The tab is stopped while the edit screen and its search are open, as on a device.
        mainController.pause().stop()

        val editController = Robolectric.buildActivity(StocksEditActivity::class.java, editIntent).setup()
        val edit = editController.get()
        val list = edit.findViewById<DragSortListView>(android.R.id.list)
        fun rows() = (0 until list.adapter.count).map {
            list.adapter.getView(it, null, list).findViewById<TextView>(R.id.stock_symbol_text).text.toString()
        }
        assertTrue(StandIns.waitFor { rows() == listOf("DJIA", "NASDAQ", "SPX") })

        // Drag DJIA to the end, fling NASDAQ away.
        list.moveItem(0, 2)
        list.removeItem(0)
        Tabs.settle()
        assertEquals(listOf("SPX", "DJIA"), rows())

        // Add: the edit screen is left for the search (and saves), the search finds Apple.
        assertTrue(shadowOf(edit).clickMenuItem(R.id.add_stock))
        val addIntent = shadowOf(edit).nextStartedActivity
        editController.pause()
        assertTrue(StandIns.waitFor { fileSymbols() == listOf("SPX", "DJIA") })
        val add = Robolectric.buildActivity(StocksAddActivity::class.java, addIntent).setup().get()
        add.findViewById<SearchView>(R.id.searchView).setQuery("Apple", true)
        val results = add.findViewById<ListView>(R.id.listView)
        assertTrue(StandIns.waitFor { results.adapter.count == 1 })
        assertEquals("AAPL", results.adapter.getView(0, null, results).findViewById<TextView>(R.id.stock_symbol_text).text.toString())
        results.performItemClick(results.adapter.getView(0, null, results), 0, 0)
        assertTrue(add.isFinishing)
        assertTrue(StandIns.waitFor { fileSymbols() == listOf("SPX", "DJIA", "AAPL") })

        // Back on the edit screen the list holds the new symbol; back again returns to the tab.
        shadowOf(edit).receiveResult(addIntent, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        editController.resume()
        assertTrue(StandIns.waitFor { rows() == listOf("SPX", "DJIA", "AAPL") })
        edit.onBackPressedDispatcher.onBackPressed()
        editController.pause()
        assertTrue(StandIns.waitFor { fileSymbols() == listOf("SPX", "DJIA", "AAPL") })
        // As Android does for this target SDK: the tab restarts (which starts it), gets the result,
        // then resumes. Time passes while it waits, as the tab's reload runs after a delay.
        mainController.restart()
        shadowOf(main).receiveResult(editIntent, shadowOf(edit).resultCode, shadowOf(edit).resultIntent)
        mainController.resume()
        assertTrue(StandIns.waitFor {
            Tabs.settle(100)
            StocksList.getInstance().map { it._symbol } == listOf("SPX", "DJIA", "AAPL") &&
                StocksList.getInstance()[2]._company == "Apple Inc." && StocksList.getInstance()[2]._last > 0
        })
        assertEquals(Activity.RESULT_OK, shadowOf(edit).resultCode)
    }
}
