/*
 * Shows a stock watchlist in a pull-to-refresh list, with a summary panel for the chosen quote,
 * and keeps the prices current. On resume, while no list is loaded, a StocksDataProvider reads the
 * saved symbols and calls back readStockListCompleted. That callback merges them into the shared
 * StocksList singleton and, after a short delay, asks the StockViewModel to load quotes for a
 * comma-separated symbol string. The ViewModel's state is collected while the view is started, and
 * a success replaces the singleton, saves it and re-clicks the selected row to redraw the panel.
 * Pull-to-refresh and a ten-minute loop use the same refresh path, while returning from the editor
 * resets state and blocks refreshes until a fresh list is read.
 */
package com.belrivik.myearthlink.presentation.stocks.ui.stocksList

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.settings.ui.SettingsMainActivity
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksList
import com.belrivik.myearthlink.presentation.stocks.helpers.StocksPreferences
import com.belrivik.myearthlink.presentation.stocks.model.StockItem
import com.belrivik.myearthlink.presentation.stocks.provider.StocksDataProvider
import com.belrivik.myearthlink.presentation.stocks.ui.editStocks.StocksEditActivity
import com.belrivik.myearthlink.presentation.stocks.ui.stocksList.adapters.StocksAdapter
import com.belrivik.myearthlink.presentation.stocks.viewModel.StockViewModel
import com.belrivik.myearthlink.ui.BaseFragment
import com.belrivik.myearthlink.ui.DrawerListAdapter
import com.belrivik.myearthlink.ui.DrawerListItem
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout
import com.belrivik.myearthlink.util.NetworkUtils
import java.net.URLEncoder
import java.util.Locale
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as its own listener for list row clicks and for the provider's read and save callbacks.
 */
class StocksFragment : BaseFragment(),
    AdapterView.OnItemClickListener,
    AdapterView.OnItemSelectedListener,
    StocksDataProvider.IStockProviderListener {

    /**
     * Set only when a non-empty saved list has been read and cleared after the editor returns;
     * onResume re-reads the saved list while it is false.
     */
    private var mIsStocksDataLoaded = false
    /**
     * True from the editor result until readStockListCompleted runs; refreshStocksData returns
     * early while it is set, so timed or pulled refreshes do not query with the old symbols.
     */
    private var mPendingReload = false
    /**
     * Index of the last clicked row; each completed refresh clicks it again so the panel shows new
     * values, and it starts at 0 so the first row is shown after the first refresh.
     */
    private var mSelectedItemPosition = 0

    var refreshLayout: ELSwipeRefreshLayout? = null

    private var mDrawerAdapter: DrawerListAdapter<DrawerListItem>? = null

    private var summaryView: View? = null

    // Local cache of the latest stocks list to support periodic refresh
    internal val mStocks = StocksList()
    // Provide ViewModel via Koin
    internal val viewModel: StockViewModel by viewModel()

    // Disable clicks on the quote summary area
    private val mDisableClickListener = View.OnClickListener { /* no-op */ }

    // Edit Stocks result launcher (handles results from StocksEditActivity)
    private val editStockLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { _ ->
            // Mark pending reload to avoid racing with in-flight refreshes; UI will update after new data arrives
            mIsStocksDataLoaded = false
            // With the loaded flag cleared, the next onResume reads the edited list again, and
            // this flag keeps refreshes off until that read finishes.
            mPendingReload = true
            // Reset shared state so we don't show stale results
            viewModel.resetStocksState()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the menu callbacks below are called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.stocks_main_fragment, container, false)

        // The drawer adapter starts empty; onFragmentActivated and readStockListCompleted fill it
        // with symbols.
        mDrawerAdapter = DrawerListAdapter(ArrayList<DrawerListItem>())
        setDrawerListAdapter(mDrawerAdapter)

        refreshLayout = v.findViewById<View>(R.id.stocks_swipelayout) as ELSwipeRefreshLayout
        val list = v.findViewById<ListView>(R.id.stocksListView)
        refreshLayout?.setViewToTrack(list)
        refreshLayout?.setOnRefreshListener {
            // No request is made when offline, so the spinner started by the pull gesture has to
            // be stopped here.
            if (NetworkUtils.isNetworkAvailable(activity, true, true)) {
                // Use the last known stocks list to trigger refresh when pull-to-refresh occurs
                refreshStocksData(mStocks)
            } else {
                refreshLayout?.setRefreshing(false)
            }
        }

        // Disable clicks on the quote summary area
        summaryView = v.findViewById<View>(R.id.summary)
        // Giving the summary a click listener that does nothing makes it clickable, so taps on it
        // are consumed there.
        summaryView?.setOnClickListener(mDisableClickListener)

        return v
    }

    /**
     * Sets up the shared toolbar and drawer for this page and rebuilds the drawer rows from the
     * singleton list each time it runs.
     */
    override fun onFragmentActivated() {
        super.onFragmentActivated()

        setToolbarVisibility(true)
        setActionBarHamburgerVisible(true)
        setDrawerHeaderTitle("Symbols")
        setRightEditTextButtonVisible(true)
        summaryView?.visibility = View.VISIBLE

        // Populate Nav Drawer for this page from current stocks list
        val stocks = StocksList.getInstance()
        val list = ArrayList<DrawerListItem>()
        for (s in stocks) {
            // One drawer row per symbol; a null entry gives a row with a null title.
            list.add(DrawerListItem(s?._symbol, "", R.drawable.ic_stocks))
        }
        mDrawerAdapter?.items = list
        setDrawerListAdapter(mDrawerAdapter)
        // Selecting a drawer row only closes the drawers.
        setDrawerListClickListener { parent, _, position, _ ->
            val selectedItem = parent.adapter.getItem(position) as DrawerListItem
            val title = selectedItem.mTitle

            // Close drawer after selection
            closeDrawers()
        }

        // Wire up the right-side edit button to open the StocksEditActivity
        setRightEditButtonClickListener { _ ->
            closeDrawers()
            // The editor receives the current view option under STOCK_VIEW_PRICE_OPTION, and its
            // result is handled by editStockLauncher.
            val intent = Intent(activity, StocksEditActivity::class.java)
            intent.putExtra(
                STOCK_VIEW_PRICE_OPTION,
                StocksPreferences.getStockViewOption()
            )
            editStockLauncher.launch(intent)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list view shows the shared singleton, so anything that replaces the singleton's
        // contents is what the rows display.
        val stocks: StocksList = StocksList.getInstance()

        val swipeLayout = this.view?.findViewById<ELSwipeRefreshLayout>(R.id.stocks_swipelayout)
        val stocksAdapter = StocksAdapter(requireActivity(), stocks)
        // The singleton is handed the adapter that reads from it.
        stocks.setAdapter(stocksAdapter)

        val listView = view.findViewById<ListView>(R.id.stocksListView)
        listView?.setAdapter(stocksAdapter)
        listView?.setOnItemClickListener(this)

        // Observe ViewModel state and update the list and refresh indicator
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view goes below STARTED and starts again on the next
            // start.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.stocksState.collect { state ->
                    when (state) {
                        is com.belrivik.myearthlink.presentation.state.UiState.Loading -> {
                            // show loading indicator
                            swipeLayout?.setRefreshing(true)
                        }
                        is com.belrivik.myearthlink.presentation.state.UiState.Success -> {
                            Log.d(TAG, "refreshStocksData 2")
                            // A success passes the data on, and that method also stops the
                            // spinner.
                            refreshStocksDataCompleted(state.data)
                        }
                        is com.belrivik.myearthlink.presentation.state.UiState.Error -> {
                            Log.e(TAG, state.message)
                            swipeLayout?.setRefreshing(false)
                        }
                        else -> {}
                    }
                }
            }
        }

        // Periodic refresh every REFRESH_FREQUENCY while fragment is started
        setupPeriodicRefresh()
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is only added when the BaseFragment flag mShowOptionsMenu is set.
        if (mShowOptionsMenu) {
            inflater.inflate(R.menu.my_account, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean =
        when {
            item.itemId == R.id.menu_item_my_account -> {
                val accountIntent =
                    Intent(requireView().context, SettingsMainActivity::class.java)

                requireView().context.startActivity(accountIntent)
                true
            }
            // The home button opens the editor just as the right-side edit button does.
            item.itemId == android.R.id.home -> {
                // Launch the StocksEditActivity when the Stocks page is active
                val intent = Intent(requireView().context, StocksEditActivity::class.java)
                // Pass current view option to the editor
                intent.putExtra(
                    STOCK_VIEW_PRICE_OPTION,
                    StocksPreferences.getStockViewOption()
                )
                editStockLauncher.launch(intent)
                true
            }
            else -> {
                Log.e(TAG, "unknown item selected")
                false
            }
        }

    private fun getListView(): ListView? = view?.findViewById(R.id.stocksListView)

    /**
     * Builds the same editor intent as the edit and home buttons and goes through the same
     * launcher.
     */
    private fun editStockList() {
        val intent = Intent(activity, StocksEditActivity::class.java)
        intent.putExtra(
            STOCK_VIEW_PRICE_OPTION,
            StocksPreferences.getStockViewOption()
        )
        editStockLauncher.launch(intent)
    }

    override fun onItemClick(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // refreshStocksDataCompleted clicks the stored position again, which may now be past the
        // end after the list shrinks; position 5 in a 3-item list is ignored here.
        if (position < 0 || position >= parent.count) {
            return
        }

        mSelectedItemPosition = position
        // view is null when the click comes from performItemClick in refreshStocksDataCompleted.
        val item = parent.getItemAtPosition(position) as StockItem?
        item?.also { setStockDetail(view, it) }
    }

    /**
     * Fills the summary panel from the root view; prices use two decimals in the default locale,
     * so 123.456 becomes "123.46", or "123,46" in a German locale.
     */
    private fun setStockDetail(view: View?, item: StockItem) {
        requireView().findViewById<TextView?>(R.id.companyName)?.text = item._company
        requireView().findViewById<TextView?>(R.id.openVal)?.text =
        String.format(Locale.getDefault(), "%.2f", item._open)
        requireView().findViewById<TextView?>(R.id.highVal)?.text =
        String.format(Locale.getDefault(), "%.2f", item._high)
        requireView().findViewById<TextView?>(R.id.lowVal)?.text =
        String.format(Locale.getDefault(), "%.2f", item._low)
        requireView().findViewById<TextView?>(R.id.volVal)?.text =
        StockItem.formatInFriendlyUnit(item._volume)

        requireView().findViewById<TextView?>(R.id.pneVal)?.apply {
            val pe = item._peRatio
            // A negative P/E is shown as "-", while zero is still shown as "0.00".
            if (pe >= 0) {
                text = String.format(Locale.getDefault(), "%.2f", pe)
            } else {
                text = "-"
            }
        }

        requireView().findViewById<TextView?>(R.id.mktCapVal)?.text =
        StockItem.formatInFriendlyUnit(item._marketCap)
        requireView().findViewById<TextView?>(R.id.yearHighVal)?.text =
        String.format(Locale.getDefault(), "%.2f", item._yearHigh)
        requireView().findViewById<TextView?>(R.id.yearLowVal)?.text =
        String.format(Locale.getDefault(), "%.2f", item._yearLow)
        requireView().findViewById<TextView?>(R.id.yieldVal)?.text =
        String.format(Locale.getDefault(), "%.2f", item._yield)
    }

    /**
     * Provider callback with the saved list; it clears the pending flag first, so the refresh it
     * schedules is not ignored.
     */
    override fun readStockListCompleted(stocks: StocksList) {
        // Clear pending reload flag as we have now received a fresh list
        mPendingReload = false
        // Clearing first means an empty saved list leaves the cache empty, and later timed
        // refreshes then only stop the spinner.
        mStocks.clear()

        if (stocks.isNotEmpty()) {
            mIsStocksDataLoaded = true
            // Preserve latest prices by merging incoming list with current cached values
            val existing: MutableMap<String, StockItem?> = LinkedHashMap<String, StockItem?>()
            for (s in StocksList.getInstance()) {
                if (s != null) {
                    // Items with a null symbol are stored under "", and a repeated symbol keeps
                    // the later item.
                    val key = s._symbol ?: ""
                    existing[key] = s
                }
            }

            val merged = StocksList()
            for (s in stocks) {
                if (s == null) continue
                // An incoming item with a null symbol finds no match, because no null key was
                // stored, so it is kept as read.
                val match = existing[s._symbol]
                // If the saved list is [AAPL, MSFT] and the singleton already holds priced AAPL,
                // the merge keeps that cached AAPL and the new MSFT; symbols removed in the editor
                // drop out because order follows the saved list.
                merged.add(match ?: s)
            }

            // Apply the merged list for immediate UI update without clobbering latest prices
            mStocks.addAll(merged)
            StocksList.getInstance().replaceAll(merged)

            // Always show the pull-to-refresh indicator while we're loading real stock data
            refreshLayout?.setRefreshing(true)
            // Ensure refresh begins after the view hierarchy is fully ready
            Handler(Looper.getMainLooper()).postDelayed({
                // Guard in case the view has been destroyed before the callback
                if (isAdded && view != null) {
                    refreshStocksData(merged)
                }
            }, 200)
        }
        // Update Nav Drawer for this page
        val list = ArrayList<DrawerListItem>()
        // The drawer is rebuilt from the saved list even when it is empty, and null entries give
        // rows with null titles.
        for (s in stocks) {
            list.add(DrawerListItem(s?._symbol, "", R.drawable.ic_stocks))
        }
        mDrawerAdapter?.items = list
        mDrawerAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        Log.d(TAG, "onResume")
        super.onResume()
        // After the editor returns, the cleared flag makes this read the edited list again;
        // otherwise the list is read only once.
        if (!mIsStocksDataLoaded) {
            // Trigger async stock list read; results delivered via callback
            StocksDataProvider(requireContext()).getStockListAsync(this)
        }
    }

    override fun onStop() {
        Log.d(TAG, "onStop")
        super.onStop()
    }

    /**
     * A null or empty result leaves the singleton and the saved copy untouched, but the spinner is
     * still stopped and the row is still reselected.
     */
    fun refreshStocksDataCompleted(stocks: StocksList?) {
        if (!stocks.isNullOrEmpty()) {
            Log.d(TAG, "refreshStocksDataCompleted \n $stocks")
            StocksList.getInstance().replaceAll(stocks)
            // Save the refreshed list (which contains updated stock values) using StocksDataProvider
            StocksDataProvider(requireContext()).saveStockList(stocks)
        }
        view?.findViewById<ELSwipeRefreshLayout?>(R.id.stocks_swipelayout)?.setRefreshing(false)
        getListView()?.apply {
            setSelection(mSelectedItemPosition)
            // Goes through onItemClick, which redraws the panel for the same row with the
            // refreshed item.
            performItemClick(
                null, mSelectedItemPosition, adapter
                    .getItemId(mSelectedItemPosition)
            )
        }
    }

    override fun onItemSelected(
        arg0: AdapterView<*>?, arg1: View?, position: Int,
        id: Long
    ) {
    }

    override fun onNothingSelected(paramAdapterView: AdapterView<*>?) {
    }

    override fun saveStockListCompleted() {
    }

    companion object {

        private const val TAG = "StocksFragment"

        /**
         * 10 × 60000 ms = 600000 ms between timed refreshes.
         */
        private const val REFRESH_FREQUENCY = 10 * 60000 // 10min

        /**
         * Intent extra key used to pass the current view option to StocksEditActivity.
         */
        const val STOCK_VIEW_PRICE_OPTION: String = "StockViewPriceOption"
    }

    // Refresh the stock list
    private fun refreshStocksData(stocks: StocksList) {
        // Ignore refresh while a fresh list load is pending
        if (stocks.isEmpty() || mPendingReload) {
            refreshLayout?.setRefreshing(false)
            return
        }

        val isNetworkAvailable = NetworkUtils.isNetworkAvailable(activity, false, false)
        if (isNetworkAvailable) {
            val sb = StringBuilder()

            for (s in stocks) {
                // A comma goes before every symbol after text has been added, for example [AAPL,
                // S&P 500 Index, BRK.B] gives "AAPL,SPX,BRK.B".
                if (sb.isNotEmpty()) {
                    sb.append(",")
                }

                val symbol = try {
                    // The S&P 500 entry is matched by company name, ignoring case, and queried as
                    // "SPX" whatever its stored symbol.
                    if (s != null && s._company
                            ?.compareTo("S&P 500 Index", ignoreCase = true) == 0
                    ) {
                        URLEncoder.encode("SPX", "UTF-8")
                    } else {
                        // URLEncoder.encode throws on a null symbol; the catch turns that into
                        // null, so nothing is appended for that entry.
                        URLEncoder.encode(s?._symbol, "UTF-8")
                    }
                } catch (_: Exception) {
                    null
                }
                if (symbol != null) sb.append(symbol)
            }

            val symbol = sb.toString()

            Log.d(TAG, "refreshStocksData $symbol")
            // Delegate to the ViewModel
            viewModel.loadStocks(symbol)
        } else {
            // Offline, no query is made and the spinner is stopped.
            view?.findViewById<View?>(R.id.stocks_swipelayout)?.let {
                (it as? ELSwipeRefreshLayout)?.setRefreshing(false)
            }
        }
    }

    // The loop started for the current view; a new view replaces it.
    private var mPeriodicRefreshJob: Job? = null

    /**
     * Runs from onViewCreated and cancels the job from the previous view, so only one loop exists.
     * The loop runs on the fragment's lifecycle, not the view's.
     */
    private fun setupPeriodicRefresh() {
        // Launch a coroutine tied to the Fragment lifecycle that repeats while STARTED. It stays on
        // the fragment's lifecycle, so on a start it runs before the view's state collector.
        mPeriodicRefreshJob?.cancel()
        mPeriodicRefreshJob = lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each time the fragment reaches STARTED the loop refreshes at once and then every
                // ten minutes; going below STARTED cancels it, and the next start begins with an
                // immediate refresh again.
                while (true) {
                    // Before the saved list has been read, mStocks is empty, so this call only
                    // stops the spinner.
                    refreshStocksData(mStocks)
                    delay(REFRESH_FREQUENCY.toLong())
                }
            }
        }
    }
}
