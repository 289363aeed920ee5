/*
 * Declares the stock data source: both lookups take a symbols string and return a Flow of Result,
 * so implementations can report failures as values.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.model.StockSearchItem
import java.util.ArrayList
import kotlinx.coroutines.flow.Flow

interface StocksRepo {
    suspend fun getStocks(symbols: String): Flow<Result<StocksList>>
    suspend fun searchStocks(symbols: String): Flow<Result<ArrayList<StockSearchItem>>>
}
