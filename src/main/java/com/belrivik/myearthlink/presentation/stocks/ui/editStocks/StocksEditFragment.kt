package com.belrivik.myearthlink.presentation.stocks.ui.editStocks

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.RadioGroup
import android.widget.ToggleButton
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksPreferences
import com.belrivik.myearthlink.presentation.stocks.provider.StocksDataProvider
import com.belrivik.myearthlink.presentation.stocks.ui.dragSortList.SimpleDragSortListFragment
import com.belrivik.myearthlink.presentation.stocks.ui.editStocks.adapters.StockEditAdapter

/**
 * Edit screen. The list is loaded on every resume, and on pause it is saved together with the view
 * option.
 */
class StocksEditFragment : SimpleDragSortListFragment(),
    StocksDataProvider.IStockProviderListener {

    /**
     * Starts empty. Rows arrive through readStockListCompleted after the async read in onResume.
     */
    override fun instantiateListAdapter(): StockEditAdapter? {
        val list = StocksList()
        return StockEditAdapter(
            requireActivity(),
            R.layout.stocks_list_item_handle_right,
            list
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val toggleGroup = view.findViewById<RadioGroup>(R.id.stock_view_group)
        toggleGroup.setOnCheckedChangeListener(toggleListener)

        val rbPrice = view.findViewById<View>(R.id.view_price_button) as ToggleButton
        rbPrice.setOnClickListener(toggleClickListener)
        val rbPercentage = view.findViewById<View>(R.id.view_percentage_button) as ToggleButton
        rbPercentage.setOnClickListener(toggleClickListener)
        val rbMarketCap = view.findViewById<View>(R.id.view_market_cap_button) as ToggleButton
        rbMarketCap.setOnClickListener(toggleClickListener)

        // set initial checked state.
        val stocksView = StocksPreferences.getStockViewOption()
        // Values 0, 1 and 2 mean price, percentage and market cap, the same mapping saveData
        // writes. Any other value leaves all three unchecked.
        if (stocksView == 0) {
            rbPrice.isChecked = true
        } else if (stocksView == 1) {
            rbPercentage.isChecked = true
        } else if (stocksView == 2) {
            rbMarketCap.isChecked = true
        }
    }

    // Use this to fake RadioGroup single-selection for ToggleButtons
    private val toggleListener =
        RadioGroup.OnCheckedChangeListener { group, checkedId ->
            val count = group.childCount
            // Every child of stock_view_group must be a ToggleButton, or this cast fails.
            for (i in 0..<count) {
                val button =
                    group.getChildAt(i) as ToggleButton
                button.setChecked(button.id == checkedId)
            }
        }

    // Since only one view in the RadioGroup is checked at a time,
    // "clicking" on a view at any position will always result in a
    // different view being checked. So the state of the clicked
    // ToggleButton will have been set to "checked" just prior to this
    // method being called. So, clear the "checked" state of all the
    // ToggleButtons and then check the button that was clicked.
    private val toggleClickListener =
        View.OnClickListener { v ->
            val group = v.parent as RadioGroup?
            if (group != null) {
                // check() notifies toggleListener only when the id differs from the current one.
                // setChecked(true) re-checks the clicked button when it was already selected.
                group.check(v.id)
                (v as ToggleButton).setChecked(true)
            }
        }

    // True once the read started in the latest onResume has filled the adapter.
    private var listLoaded = false

    override fun readStockListCompleted(list: StocksList) {
        Log.d("EditSSortListFragment", "getCompleted $list")

        // Clearing first keeps a repeated reload, such as after an add, from duplicating rows.
        mAdapter?.clear()
        mAdapter?.addAll(list)
        listLoaded = true
    }

    override fun saveStockListCompleted() {
    }

    override fun onResume() {
        super.onResume()
        val provider = StocksDataProvider(requireContext())
        // Reloading on every resume also refreshes the list after returning from the add screen.
        listLoaded = false
        provider.getStockListAsync(this)
    }

    override fun onPause() {
        Log.d("StocksEditFragment", "onPause")
        super.onPause()
        // Saving on pause covers every way out. The saved order is the adapter's, which includes
        // drag moves.
        saveData()
    }

    fun saveData() {
        val list = StocksList()
        // mAdapter must already be set by onViewCreated. A pause before that throws here.
        for (i in 0..<mAdapter!!.count) {
            val item = mAdapter?.getItem(i)
            Log.d("StocksEditFragment", "saveData $item")
            list.add(item!!)
        }

        if (listLoaded) {
            val provider = StocksDataProvider(requireContext())
            provider.saveStockList(list)
        }

        // With no view, only the list is saved and the view option is left unchanged.
        val rg = view?.findViewById<RadioGroup>(R.id.stock_view_group)
        if (rg != null) {
            // This id is set only by group.check in toggleClickListener. If no button was clicked,
            // it is -1, nothing matches, and the stored option stays as it was.
            when (rg.checkedRadioButtonId) {
                R.id.view_market_cap_button -> StocksPreferences.setStockViewOption(2)
                R.id.view_percentage_button -> StocksPreferences.setStockViewOption(1)
                R.id.view_price_button -> StocksPreferences.setStockViewOption(0)
            }
        }
    }
}
