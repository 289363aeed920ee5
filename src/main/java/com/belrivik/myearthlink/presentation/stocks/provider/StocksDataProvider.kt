package com.belrivik.myearthlink.presentation.stocks.provider

import android.content.Context
import android.util.Log

import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.model.StockItem

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.PrintWriter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the stock list in one text file under filesDir, one StockItem.toString line per stock.
 */
class StocksDataProvider(private val context:Context) {
    /**
     * Listener for read/write operation
     * It is used for multi-threading access
     *
     */
    interface IStockProviderListener{
        /**
         * call back for stock reading operation
         * @param list list of stocks read
         */
        fun readStockListCompleted(list: StocksList)

        /**
         * call back for stock saving operation
         */
        fun saveStockListCompleted()
    }

    //returns true if file with stocks exists
    private fun stockListExists(): Boolean {
        val fileForSave = File(context.filesDir, STOCKS_FILE_NAME)
        return fileForSave.exists()
    }

    /**
     * gets full stock list that is locally stored into the phone memory
     * executes in the same thread where called
     * @return stocks list with stored stocks
     */
    fun getStockList(): StocksList {
        val stockListResult = StocksList()
        //if we work with it for the first time
        if (!stockListExists()) {

            //adding default stocks
            stockListResult.add(StockItem("DJIA", "Dow Jones Industrial"))
            stockListResult.add(StockItem("NASDAQ", "Nasdaq"))
            stockListResult.add(StockItem("SPX", "S&P 500 Index"))
            // Saving runs on its own thread, so the file may not be written yet when this returns.
            saveStockList(stockListResult)
            return stockListResult
        }

        //loading from memory
        try {
            // Runs on the calling thread. Lines without 13 fields are skipped.
            val fileInputStream = FileReader (File(context.filesDir, STOCKS_FILE_NAME))
            BufferedReader(fileInputStream).use { bufReader ->
                var line: String?
                var stockItem: StockItem
                while (bufReader.readLine().also { line = it } != null) {
                    stockItem = StockItem()
                    if (stockItem.readFromString(line!!)) {
                        stockListResult.add(stockItem)
                    }
                }
            }
        } catch (e: Exception) {
            // A bad number aborts the read, and the items loaded so far are still returned.
            Log.e(ERROR_TAG, "getStockList: " + e.message)
        }
        return stockListResult
    }

    /**
     * saves stocks to memory
     * runs it separate thread
     *
     * @param stockList
     */
    fun saveStockList(stockList: StocksList) {
        // Shallow copy taken on the caller thread, so later list changes do not alter what this
        // call writes.
        val copyList = ArrayList<StockItem>(stockList)
        // Each call starts its own thread, and writes from separate calls are not ordered.
        val thread = Thread {
            try {
                // false truncates, so the file becomes exactly this list.
                PrintWriter(
                    FileOutputStream(File(context.filesDir, STOCKS_FILE_NAME), false)
                ).use { outputFileWriter ->
                    for (item in copyList) {
                        outputFileWriter.println(item.toString())
                    }
                }
            } catch (e: Exception) {
                Log.e(ERROR_TAG, "saveStockList: " + e.message)
            }
        }
        thread.start()
    }

    /**
     * adds new stock to the list
     * [add] this function won't check if stock already exists
     * in the list - dupes may appear
     * @param item item for adding
     */
    fun addToStockList(item: StockItem) {
        // Appends one line, with no duplicate check.
        val thread = Thread {
            try {
                PrintWriter(
                    FileOutputStream(File(context.filesDir, STOCKS_FILE_NAME), true)
                ).use { outputFileWriter ->
                    outputFileWriter.println(item.toString())
                }
            } catch (e: Exception) {
                Log.e(ERROR_TAG, "addToStockList: " + e.message)
            }
        }
        thread.start()
    }

    /**
     * get stock list which should be loaded in a separate thread
     *
     * @param listener interface to call back with data
     */
    fun getStockListAsync(listener: IStockProviderListener) {


        // The file is read on an IO thread and the listener is called on the main thread.
        CoroutineScope(Dispatchers.IO).launch {
            val stocks = getStockList()

            withContext(Dispatchers.Main){
                listener.readStockListCompleted(stocks)
            }

        }
    }

    companion object {
        private const val ERROR_TAG = "StocksDataProvider"

        /**
         * filename where stocks are saved
         */
        private const val STOCKS_FILE_NAME = "stocksfile.txt"
    }
}
