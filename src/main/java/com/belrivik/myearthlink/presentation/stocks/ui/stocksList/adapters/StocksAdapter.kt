/*
 * Shows each StockItem as a row with its symbol, last price and a colored button whose text
 * follows a display option kept in StocksPreferences. Tapping the button on any row moves that
 * option through the cycle 0, 1, 2, 0 and calls notifyDataSetChanged, so every visible row is
 * redrawn in the new format. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.belrivik.myearthlink.presentation.stocks.ui.stocksList.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.TextView

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksPreferences
import com.belrivik.myearthlink.presentation.stocks.model.StockItem

class StocksAdapter(context: Context, items: StocksList) : ArrayAdapter<StockItem>(context, R.layout.stocks_main_item_row, items) {

    /**
     * Caches the three child views so findViewById runs once per inflated row, not on every bind.
     */
    private class ViewHolder(view: View) {
        val symbolView: TextView = view.findViewById(R.id.symbolText)
        val priceView: TextView = view.findViewById(R.id.currentPrice)
        val deltaButton: Button = view.findViewById(R.id.deltaButton)
    }

    // Override getView to customize the view of the row
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val viewHolder: ViewHolder

        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.stocks_main_item_row, parent, false)
            viewHolder = ViewHolder(view)
            // The listener is attached only when a row is inflated; it reads the option at tap
            // time, so it does not depend on which item the recycled row now shows.
            viewHolder.deltaButton.setOnClickListener { _ ->
                // Change the internal option: delta -> percentage -> market cap -> delta
                StocksPreferences.setStockViewOption(
                    when (StocksPreferences.getStockViewOption()) {
                        0 -> 1
                        1 -> 2
                        2 -> 0
                        else -> 0
                    }
                )
                this.notifyDataSetChanged()

            }
            view.tag = viewHolder
        } else {
            view = convertView
            viewHolder = view.tag as ViewHolder
        }

        // Get the current stock item
        val item = getItem(position) ?: return view
        viewHolder.symbolView.text = item._symbol
        viewHolder.priceView.text = item._last.toString()

        // The when below has no else, so an option outside 0 to 2 leaves the button text empty.
        var optionValue : String = ""

        when (StocksPreferences.getStockViewOption()) {
            0 -> {
                optionValue = if (item._change > 0)
                    String.format("+%.2f", item._change)
                else
                    String.format("%.2f", item._change)
            }
            // Example: a change of 1.5 on a last price of 50.0 gives 3.00 and the text +3.00%; a
            // last price of zero or below skips the division and shows 0.00%.
            1 ->{ optionValue = if (item._last > 0)
                if (item._change > 0)
                    String.format("+%.2f%%", (item._change/item._last)*100)
                else
                    String.format("%.2f%%", (item._change/item._last)*100)
            else
                String.format("%.2f%%", 0.0) }
            2 -> {
                optionValue = StockItem.formatInFriendlyUnit(item._marketCap)
            }
        }

        viewHolder.deltaButton.setText(optionValue)

        // The color follows only the sign of the change, in every display mode, and a change of
        // exactly zero is shown green.
        if(item._change >= 0.0) viewHolder.deltaButton.setBackgroundColor(Color.parseColor("#00aa00")) else viewHolder.deltaButton.setBackgroundColor(Color.parseColor("#aa0000"))

        return view
    }

}
