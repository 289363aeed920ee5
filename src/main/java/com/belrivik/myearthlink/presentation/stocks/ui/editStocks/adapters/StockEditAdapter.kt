/*
 * Binds each StockItem to a row showing its symbol and company name. getView reuses the recycled
 * row when the list view passes one and otherwise inflates the handle-right row layout, then looks
 * up both text views and fills them.
 */
package com.belrivik.myearthlink.presentation.stocks.ui.editStocks.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.model.StockItem

class StockEditAdapter(context: Context, resourceLayoutId: Int, list: StocksList)
    : ArrayAdapter<StockItem>(
    context, resourceLayoutId, list
) {

    override fun getView(position: Int, convertView: View?, parentView: ViewGroup): View {
        val item = getItem(position)
        (convertView ?: LayoutInflater.from(context).inflate(R.layout.stocks_list_item_handle_right, parentView, false)).also { view ->
            val symbolTextView = view.findViewById<View>(R.id.stock_symbol_text) as TextView                         // stock symbol
            val companyTextView = view.findViewById<View>(R.id.stock_company_text) as TextView                         // company name
            // Both texts are set on every call because a recycled row still shows the item it held
            // before.
            symbolTextView.text = item!!._symbol
            companyTextView.text = item._company
            return view
        }
    }
}
