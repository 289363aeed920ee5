/*
 * Lets the user search for a stock and pick one to add. Submitting a query calls
 * StockViewModel.searchStocks, and the view collects searchStocksState while it is at least
 * STARTED; each Success replaces the adapter's rows with the returned matches. Tapping a row saves
 * it through StocksDataProvider, sets RESULT_OK with ADDED_STOCK true, and finishes the host
 * activity. Cancel finishes the activity without setting a result.
 */
package com.belrivik.myearthlink.presentation.stocks.ui.addStocks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.presentation.stocks.model.StockItem
import com.belrivik.myearthlink.presentation.stocks.model.StockSearchItem
import com.belrivik.myearthlink.presentation.stocks.provider.StocksDataProvider
import com.belrivik.myearthlink.presentation.stocks.ui.addStocks.adapters.StockSearchAdapter
import com.belrivik.myearthlink.presentation.stocks.viewModel.StockViewModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/*
 * Add Stock Fragment
 * The fragment displays search text box
 * allows user to search against text
 */
class StocksAddFragment : Fragment() {

    /**
     * Created in onViewCreated and nullable, so onSearchStockCompleted does nothing if it runs
     * before the adapter exists.
     */
    private var mAdapter: StockSearchAdapter? = null
    /**
     * Given to the adapter as its initial data and starts empty, so the list shows no rows until a
     * search succeeds.
     */
    private var mResultsList: ArrayList<StockSearchItem> = ArrayList()

    // Inject StockViewModel instance
    private val viewModel by viewModel<StockViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.stocks_add_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set up adapter for the listview
        mAdapter = StockSearchAdapter(
            requireActivity(), R.layout.stocks_add_item_row, mResultsList
        )

        // Update ListView with adapter data
        listView.adapter = mAdapter

        // Listeners are wired against the freshly inflated view rather than through the listView
        // getter.
        setListener(view)

        // Collect state updates from ViewModel
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it returns, so
            // results are never pushed into a stopped view.
            viewLifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.searchStocksState.collect { state ->
                    when (state) {
                        is UiState.Success -> onSearchStockCompleted(state.data)
                        else -> Unit // handle loading/error states if needed
                    }
                }
            }
        }
    }

    /**
     * Looked up again on each read through the fragment's current view; a null view makes the cast
     * fail, so this is read only once the view exists.
     */
    private val listView: ListView
        get() = view?.findViewById<View>(R.id.listView) as ListView

    private fun setListener(view: View) {
        setCancelButtonListener(view)
        setSearchViewListener(view)
        setListViewListener(view)
    }

    private fun searchForMatchingStock(search: String?) {
        // A null query becomes an empty string, so the ViewModel always gets a non-null search
        // term.
        viewModel.searchStocks(search ?: "")
    }

    /**
     * set listener for user input
     *
     * @param view the inflated view that is used to find the search view component
     */
    private fun setSearchViewListener(view: View) {
        val searchView = view.findViewById<View>(R.id.searchView) as SearchView

        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true marks the submit as handled, so SearchView skips its default action
            // of launching a search intent.
            override fun onQueryTextSubmit(query: String?): Boolean {
                searchForMatchingStock(query)
                return true
            }

            // Typing triggers no search; only a submitted query does.
            override fun onQueryTextChange(newText: String?): Boolean {
                // inactive
                return true
            }
        })
    }

    /**
     * set cancel button listener
     * finish this activity when cancel button is clicked
     *
     * @param view the inflated view that is used to find the cancel button
     */
    private fun setCancelButtonListener(view: View) {
        (view.findViewById<View>(R.id.cancel) as Button?)?.setOnClickListener(View.OnClickListener {
            // No setResult call is made here, so the caller receives the default canceled result.
            requireActivity().finish()
        })
    }

    private fun setListViewListener(view: View) {
        (view.findViewById<View>(R.id.listView) as ListView?)?.setOnItemClickListener(AdapterView.OnItemClickListener { parent, view, position, id ->
            val item = parent.getItemAtPosition(position) as StockSearchItem
            // The tapped row's symbol and company are copied into a StockItem and saved before the
            // screen closes.
            StocksDataProvider(requireContext())
                .addToStockList(StockItem(item._symbol, item._company))
            val returnIntent = Intent()
            // The flag and RESULT_OK let the launching screen tell that a stock was added.
            returnIntent.putExtra(ADDED_STOCK, true)
            // The result must be set before finish, or the caller would not receive it.
            requireActivity().setResult(Activity.RESULT_OK, returnIntent)
            requireActivity().finish()
        })
    }

    /**
     * Replaces the rows rather than appending to them. For example, 5 old matches followed by a
     * search returning 2 leaves only those 2, and an empty result clears the list.
     */
    fun onSearchStockCompleted(matches: ArrayList<StockSearchItem>) {
        mAdapter?.clear()
        mAdapter?.addAll(matches)
    }

    companion object {
        /**
         * Key of the boolean extra in the result intent that the launching screen reads.
         */
        const val ADDED_STOCK: String = "AddedStock"
    }
}
