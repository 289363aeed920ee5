/*
 * Binds a list of stock search results to list rows, showing each item's symbol and company name
 * in a recycled or newly inflated row.
 */
package com.belrivik.myearthlink.presentation.stocks.ui.addStocks.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.stocks.model.StockSearchItem

class StockSearchAdapter(context: Context, resourceLayoutId: Int, list: ArrayList<StockSearchItem>) : ArrayAdapter<StockSearchItem>(context, resourceLayoutId, list) {
    override fun getView(position: Int, convertView: View?, parentView: ViewGroup): View {
        // assign the data at the given position to the View
        val item = getItem(position)
        val stockView: View
        // A recycled row is reused as it is; only when none is given is stocks_add_item_row
        // inflated, with attachToRoot false so the list itself attaches it.
        if (convertView == null) {
            stockView = LayoutInflater.from(context).inflate(R.layout.stocks_add_item_row, parentView, false)
        } else {
            stockView = convertView
        }
        val stockSymbol = stockView.findViewById<View>(R.id.stock_symbol_text) as TextView
        val stockCompanyName = stockView.findViewById<View>(R.id.stock_company_text) as TextView
        // getItem can return null, and both texts are then set to null, which TextView shows as
        // empty, so a reused row never keeps stale values.
        stockSymbol.text = item?._symbol
        stockCompanyName.text = item?._company
        return stockView
    }
}
