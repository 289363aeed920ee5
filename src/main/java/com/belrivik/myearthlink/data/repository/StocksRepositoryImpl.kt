/*
 * Fetches stock quotes as XML through StocksApi, converts the body to JSON with XmlToJson and maps
 * it into a StocksList or a list of StockSearchItem. Both public methods build cold flows that run
 * on Dispatchers.IO, emit one Result and turn any thrown exception into a failure through catch.
 * getStocks reads QUOTE as an array of quotes, while searchStocks reads it as a single object.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.data.network.api.StocksApi
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.model.StockItem
import com.belrivik.myearthlink.presentation.stocks.model.StockSearchItem
import fr.arnaudguyon.xmltojsonlib.XmlToJson
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import org.json.JSONArray
import org.json.JSONObject

class StocksRepositoryImpl(
    private val api: StocksApi
) : StocksRepo {

    override suspend fun getStocks(symbols: String): Flow<Result<StocksList>> = flow {
        val response = api.fetchStocks(symbols)
        if (response.isSuccessful) {
            // A missing body is treated as empty text rather than failing here.
            val xmlData = response.body()?.string() ?: ""
            // Convert XML -> JSON
            val json = XmlToJson.Builder(xmlData).forceList("/QUOTE-LIST/QUOTE").build().toJson()
            // forceList makes QUOTE an array even when only one quote comes back, so getJSONArray
            // works. A missing key makes getJSONObject or getJSONArray throw, and catch turns that
            // into a failure. A null conversion result falls through to an empty list.
            val stocksArray = json?.getJSONObject("QUOTE-LIST")?.getJSONArray("QUOTE")
            val stocks = parseStocks(stocksArray ?: JSONArray())
            emit(Result.success(stocks))
        } else {
            // A non-2xx response becomes a failure without reading the body.
            emit(Result.failure(Exception("Failed to parse JSON")))
        }
    }.catch { e ->
        emit(Result.failure(e))
    }.flowOn(Dispatchers.IO)

    override suspend fun searchStocks(symbols: String): Flow<Result<ArrayList<StockSearchItem>>> =
        flow {
            val response = api.fetchStocks(symbols)
            if (response.isSuccessful) {
                val xmlData = response.body()?.string() ?: ""
                // Convert XML -> JSON
                val json = XmlToJson.Builder(xmlData).build().toJson()
                // Without forceList, a single QUOTE converts to an object. With several quotes it
                // would be an array, so getJSONObject throws and the flow emits a failure.
                val quote = json?.getJSONObject("QUOTE-LIST")?.getJSONObject("QUOTE")
                val stocks = parseSearchResult(quote ?: JSONObject())
                emit(Result.success(stocks))
            } else {
                emit(Result.failure(Exception("Failed to parse JSON")))
            }
        }.catch { e ->
            emit(Result.failure(e))
        }.flowOn(Dispatchers.IO)

    /**
     * Keeps array order. Missing text fields become "-", and numeric fields go through
     * optDoubleSafe, where -1.0 marks absent or unreadable values.
     */
    private fun parseStocks(data: JSONArray): StocksList {
        val items = StocksList()
        for (i in 0 until data.length()) {
            val stockData = data.getJSONObject(i)
            val item = StockItem()
            item._symbol = stockData.optString("SYMBOL", "-")
            item._company = stockData.optString("COMPANY", "-")
            item._change = stockData.optDoubleSafe("CHANGE")
            item._high = stockData.optDoubleSafe("HIGH")
            item._low = stockData.optDoubleSafe("LOW")
            item._last = stockData.optDoubleSafe("LAST")
            item._marketCap = stockData.optDoubleSafe("MARKET_CAP")
            item._open = stockData.optDoubleSafe("OPEN")
            item._peRatio = stockData.optDoubleSafe("PERATIO")
            item._volume = stockData.optDoubleSafe("VOLUME")
            item._yearHigh = stockData.optDoubleSafe("HIGH_52WK_CLOSE")
            item._yearLow = stockData.optDoubleSafe("LOW_52WK_CLOSE")
            item._yield = stockData.optDoubleSafe("YIELD")
            items.add(item)
        }
        return items
    }

    /**
     * Yields zero or one item. If COMPANY or SYMBOL is missing, getString throws and the exception
     * is swallowed, so an unmatched search still succeeds with an empty list.
     */
    private fun parseSearchResult(data: JSONObject): ArrayList<StockSearchItem> {
        val items = arrayListOf<StockSearchItem>()
        try {
            val item = StockSearchItem()
            item._company = data.getString("COMPANY")
            item._symbol = data.getString("SYMBOL")
            items.add(item)
        } catch (e: Exception) {

        }
        return items
    }

    /**
     * Returns -1.0 for missing, "n/a", or unparsable values.
     */
    fun JSONObject.optDoubleSafe(key: String): Double {
        return optString(key, "")
            .replace(",", "")
            .replace("%", "")
            .replace("n/a", "-1.0")
            .replace("n/a%", "-1.0")
            .trim()
            .toDoubleOrNull() ?: -1.0
    }
}
