package com.belrivik.myearthlink.presentation.stocks.helpers

import com.belrivik.myearthlink.presentation.stocks.model.StockItem
import com.belrivik.myearthlink.presentation.stocks.ui.stocksList.adapters.StocksAdapter

/**
 * Central data store for Stocks.
 */
class StocksList : ArrayList<StockItem>() {
    private var _adapter: StocksAdapter? = null

    /**
     * Copies only when the source has items and this list is empty. Later calls never overwrite or
     * duplicate entries.
     */
    fun initializeList(list: StocksList) {
        if (list.isNotEmpty() && isEmpty()) {
            addAll(list)
        }
    }
    
    fun setAdapter(adapter: StocksAdapter?) {
        _adapter = adapter
    }
    
    /**
     * Merges this list with a list from the API, following the order of the API list.
     * For each stock in the API list, if it exists in this list, use the local version,
     * otherwise use the API version. Local stocks missing from the API list are appended.
     */
    fun mergeWithApi(apiList: StocksList): StocksList {
        // A null symbol is stored under "". If two local stocks share a symbol, the later one
        // wins.
        val localBySymbol = LinkedHashMap<String, StockItem>()
        for (localStock in this) {
            if (localStock != null) {
                localBySymbol[localStock._symbol ?: ""] = localStock
            }
        }
        val merged = StocksList()

        // For each stock in API list, use the local version if it exists, otherwise use API version
        for (apiStock in apiList) {
            if (apiStock != null) {
                val localStock = localBySymbol[apiStock._symbol]
                if (localStock != null) {
                    merged.add(localStock)
                } else {
                    // This stock doesn't exist in our local list, so add the API version
                    merged.add(apiStock)
                }
            }
        }

        // Also add any local stocks that weren't in the API list
        for (localStock in this) {
            // Example: local [A, B] and API [B, C] merge to [B (local), C (API), A (local)].
            if (localStock != null && merged.none { it?._symbol == localStock._symbol }) {
                merged.add(localStock)
            }
        }

        // Returns a new list and leaves this one unchanged. Apply it with replaceAll.
        return merged
    }
    
    /**
     * Replaces all items in this list with the given list.
     */
    fun replaceAll(replacements: StocksList) {
        clear()
        addAll(replacements)
        // Only replaceAll notifies the adapter. Direct add or remove calls do not.
        _adapter?.notifyDataSetChanged()
    }

    companion object {
        private var sInstance: StocksList? = null

        fun getInstance(): StocksList {
                if (sInstance == null) {
                    sInstance = StocksList()
                }
                return sInstance!!
            }
    }
}
