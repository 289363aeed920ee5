/*
 * Shows stored weather for one chosen location at a time and keeps a side drawer that lists every
 * stored location with its temperature. All data comes from the shared
 * WeatherViewModel.WeatherList: the fragment reads its wDataList and tempScale, asks the view
 * model to fetch a location by index, and redraws through updateData and populateDrawer.
 * curPosition picks the shown entry, and drawer row i always stands for list index i. Deleting
 * takes a fixed order: a long press stores delPosition and opens WLocationDeleteDialog, which
 * posts a "deleteLocationRequest" result to the listener set up in onCreateView. That listener
 * removes the entry, moves curPosition, refetches or redraws, and writes the list back.
 */
package com.belrivik.myearthlink.presentation.weather.ui

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.settings.ui.SettingsMainActivity
import com.belrivik.myearthlink.presentation.weather.adapter.BgDrawerListAdapter
import com.belrivik.myearthlink.presentation.weather.adapter.BgDrawerListItem
import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel
import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel.WeatherList
import com.belrivik.myearthlink.ui.BaseFragment
import com.belrivik.myearthlink.ui.ELSwipeRefreshLayout
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.NetworkUtils
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Weather fragment - displays weather forecasts and conditions for multiple locations.
 * Supports swipe-to-refresh, drawer for location management, and temperature scale toggle.
 */
class WeatherFragment : BaseFragment() {

    companion object {
        private val TAG: String = WeatherFragment::class.java.simpleName
    }

    // ViewModel for business logic
    val vm: WeatherViewModel by viewModels()

    // UI state
    var curPosition: Int = 0
    /**
     * Index of the drawer row picked for deletion by a long press, read later by the deletion
     * result listener. It is kept in the saved state so a confirmation that arrives after
     * recreation removes the same row.
     */
    var delPosition: Int = 0
    /**
     * Set by the drawer open and close callbacks and restored from saved state, so
     * onFragmentActivated can reopen the drawer the user left open.
     */
    private var mDrawerOpen = false

    // Views
    var v: View? = null
    /**
     * View references are filled once in onCreateView and stay null until then; every later use
     * goes through ?. so calls before view creation do nothing.
     */
    var logoImageButton: ImageButton? = null
    var weatherDataLayout: LinearLayout? = null
    var noLocationAddedLayout: TextView? = null
    var weatherRefresh: ELSwipeRefreshLayout? = null
    var locTextView: TextView? = null
    var condTextView: TextView? = null
    var tempTextView: TextView? = null
    var todayTextView: TextView? = null
    var highTextView: TextView? = null
    var lowTextView: TextView? = null
    var day1TextView: TextView? = null
    var day1HighTextView: TextView? = null
    var day1LowTextView: TextView? = null
    var day2TextView: TextView? = null
    var day2HighTextView: TextView? = null
    var day2LowTextView: TextView? = null
    var day3TextView: TextView? = null
    var day3HighTextView: TextView? = null
    var day3LowTextView: TextView? = null
    var day4TextView: TextView? = null
    var day4HighTextView: TextView? = null
    var day4LowTextView: TextView? = null
    var day5TextView: TextView? = null
    var day5HighTextView: TextView? = null
    var day5LowTextView: TextView? = null
    var todayDetTextView: TextView? = null
    var tonightDetTextView: TextView? = null
    var tomorrowDetTextView: TextView? = null
    var tomorrowNightDetTextView: TextView? = null
    var sunriseTextView: TextView? = null
    var sunsetTextView: TextView? = null
    var humidityTextView: TextView? = null
    var windTextView: TextView? = null
    var feelsTextView: TextView? = null
    var sunriseLTextView: TextView? = null
    var sunsetLTextView: TextView? = null
    var humidityLTextView: TextView? = null
    var windLTextView: TextView? = null
    var feelsLTextView: TextView? = null
    var wdetailsScrollView: NestedScrollView? = null
    var condImageView: ImageView? = null
    var cond1ImageView: ImageView? = null
    var cond2ImageView: ImageView? = null
    var cond3ImageView: ImageView? = null
    var cond4ImageView: ImageView? = null
    var cond5ImageView: ImageView? = null
    /**
     * Replaced by a new empty adapter in onCreateView and again on each onFragmentActivated;
     * populateDrawer refills whichever adapter is current.
     */
    var mDrawerAdapter: BgDrawerListAdapter? = null

    /**
     * Creates and initializes the view layout.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root is kept in v because updateData later sets its background colour or drawable to
        // match the weather code.
        v = inflater.inflate(R.layout.weather_pager_fragment, container, false)
        val context: Context = requireContext()

        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The list is read only when both fine and coarse location are granted; otherwise
            // curPosition stays 0. Once located, the current location is shown and fetched.
            WeatherList.get()!!
                .read(requireActivity().applicationContext, viewLifecycleOwner) { pos ->
                    curPosition = pos
                    vm.fetchWeather(pos)
                }
        }

        // curPosition is read when the logo is clicked, not when the listener is set, so the web
        // view opens for whichever location is shown at that moment.
        logoImageButton = v?.findViewById<View>(R.id.logoImageView) as ImageButton
        logoImageButton?.setImageResource(R.drawable.weather_channel)
        logoImageButton?.setOnClickListener {
            val intent = Intent(activity, WeatherWebViewActivity::class.java)
            intent.putExtra("curPosition", curPosition)
            context.startActivity(intent)
        }

        weatherDataLayout = v?.findViewById(R.id.weather_data_layout)
        noLocationAddedLayout = v?.findViewById(R.id.no_location_added_layout)
        // Each as cast throws if the layout has no view with that id or the view has another type,
        // so the layout and these ids must change together.
        locTextView = v?.findViewById<View>(R.id.locationTextView) as TextView
        locTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        weatherRefresh = v?.findViewById(R.id.weatherRefresh)
        wdetailsScrollView = v?.findViewById(R.id.wdetailsScrollView)

        condTextView = v?.findViewById<View>(R.id.conditionsTextView) as TextView
        condTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        tempTextView = v?.findViewById<View>(R.id.temperatureTextView) as TextView
        tempTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        todayTextView = v?.findViewById<View>(R.id.todayTextView) as TextView
        todayTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        // The not-available icon stays in place until updateData finds a location to show.
        condImageView = v?.findViewById<View>(R.id.conditionsImageView) as ImageView
        condImageView?.setImageResource(R.drawable.wic_not_available)

        highTextView = v?.findViewById<View>(R.id.todayHighTextView) as TextView
        highTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        lowTextView = v?.findViewById<View>(R.id.todayLowTextView) as TextView
        lowTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        day1TextView = v?.findViewById<View>(R.id.day1TextView) as TextView
        day1TextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        cond1ImageView = v?.findViewById<View>(R.id.conditions1ImageView) as ImageView
        cond1ImageView?.setImageResource(R.drawable.wic_not_available)

        day1HighTextView = v?.findViewById<View>(R.id.day1HighTextView) as TextView
        day1HighTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        day1LowTextView = v?.findViewById<View>(R.id.day1LowTextView) as TextView
        day1LowTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        day2TextView = v?.findViewById<View>(R.id.day2TextView) as TextView
        day2TextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        cond2ImageView = v?.findViewById<View>(R.id.conditions2ImageView) as ImageView
        cond2ImageView?.setImageResource(R.drawable.wic_not_available)

        day2HighTextView = v?.findViewById<View>(R.id.day2HighTextView) as TextView
        day2HighTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        day2LowTextView = v?.findViewById<View>(R.id.day2LowTextView) as TextView
        day2LowTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        day3TextView = v?.findViewById<View>(R.id.day3TextView) as TextView
        day3TextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        cond3ImageView = v?.findViewById<View>(R.id.conditions3ImageView) as ImageView
        cond3ImageView?.setImageResource(R.drawable.wic_not_available)

        day3HighTextView = v?.findViewById<View>(R.id.day3HighTextView) as TextView
        day3HighTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        day3LowTextView = v?.findViewById<View>(R.id.day3LowTextView) as TextView
        day3LowTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        day4TextView = v?.findViewById<View>(R.id.day4TextView) as TextView
        day4TextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        cond4ImageView = v?.findViewById<View>(R.id.conditions4ImageView) as ImageView
        cond4ImageView?.setImageResource(R.drawable.wic_not_available)

        day4HighTextView = v?.findViewById<View>(R.id.day4HighTextView) as TextView
        day4HighTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        day4LowTextView = v?.findViewById<View>(R.id.day4LowTextView) as TextView
        day4LowTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        day5TextView = v?.findViewById<View>(R.id.day5TextView) as TextView
        day5TextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        cond5ImageView = v?.findViewById<View>(R.id.conditions5ImageView) as ImageView
        cond5ImageView?.setImageResource(R.drawable.wic_not_available)

        day5HighTextView = v?.findViewById<View>(R.id.day5HighTextView) as TextView
        day5HighTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        day5LowTextView = v?.findViewById<View>(R.id.day5LowTextView) as TextView
        day5LowTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        todayDetTextView = v?.findViewById<View>(R.id.detailedTodayTextView) as TextView
        todayDetTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        tonightDetTextView = v?.findViewById<View>(R.id.detailedTonightTextView) as TextView
        tonightDetTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        tomorrowDetTextView = v?.findViewById<View>(R.id.detailedTomorrowTextView) as TextView
        tomorrowDetTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        tomorrowNightDetTextView = v?.findViewById<View>(R.id.detailedTomorrowNightTextView) as TextView
        tomorrowNightDetTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        sunriseTextView = v?.findViewById<View>(R.id.sunriseTextView) as TextView
        sunriseTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        sunsetTextView = v?.findViewById<View>(R.id.sunsetTextView) as TextView
        sunsetTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        humidityTextView = v?.findViewById<View>(R.id.humidityTextView) as TextView
        humidityTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        windTextView = v?.findViewById<View>(R.id.windTextView) as TextView
        windTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        feelsTextView = v?.findViewById<View>(R.id.feelsTextView) as TextView
        feelsTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        sunriseLTextView = v?.findViewById<View>(R.id.sunriseLabelTextView) as TextView
        sunriseLTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        sunsetLTextView = v?.findViewById<View>(R.id.sunsetLabelTextView) as TextView
        sunsetLTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        humidityLTextView = v?.findViewById<View>(R.id.humidityLabelTextView) as TextView
        humidityLTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        windLTextView = v?.findViewById<View>(R.id.windLabelTextView) as TextView
        windLTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        feelsLTextView = v?.findViewById<View>(R.id.feelsLabelTextView) as TextView
        feelsLTextView?.setTextColor(ContextCompat.getColor(context, R.color.black))

        // Starts empty. populateDrawer fills it with one row per wDataList entry.
        mDrawerAdapter = BgDrawerListAdapter(MyEarthLink.appContext, ArrayList<BgDrawerListItem>())
        setDrawerListAdapter(mDrawerAdapter)

        // Restored values overwrite the defaults only on recreation. A fresh start keeps the
        // drawer closed and delPosition at 0.
        if (savedInstanceState != null) {
            mDrawerOpen = savedInstanceState.getBoolean("weatherDrawerOpen")
            delPosition = savedInstanceState.getInt("weatherDelPosition", 0)
        }
        // A pull only redraws from the list already held. updateData never calls vm.fetchWeather,
        // so its job here is to redraw and stop the spinner.
        weatherRefresh?.setOnRefreshListener { updateData() }
        weatherRefresh?.setViewToTrack(wdetailsScrollView)

        // Tied to viewLifecycleOwner, so the listener is dropped with the view and added again on
        // the next onCreateView. The key must match the one WLocationDeleteDialog posts.
        parentFragmentManager.setFragmentResultListener(
            "deleteLocationRequest", viewLifecycleOwner
        ) { _, bundle ->
            val deleted = bundle.getBoolean("deleted", false)
            if (deleted) {
                val data = WeatherViewModel.WeatherList.wDataList
                val curWData = data?.get(this.delPosition)

                // Removing the auto-location entry also turns auto location off in PrefsManager.
                if (curWData != null && curWData.location.autoLocation) {
                    PrefsManager.setAutoLocationEnabled(false)
                }

                // The removal happens on the shared list, so every reader of wDataList sees it at
                // once.
                data?.removeAt(this.delPosition)

                // When a row before the shown one is removed, the shown city moves down one index.
                // For example, curPosition 3 and delPosition 1 give 2, which still points at the
                // same city.
                if (this.curPosition > this.delPosition) {
                    if (this.curPosition > 0) {
                        this.curPosition--
                    } else {
                        this.curPosition = 0
                        WeatherList.getLocationValue(context, this.viewLifecycleOwner) { pos ->
                            this.curPosition = pos
                            vm.fetchWeather(pos)
                        }
                    }
                } else if (this.curPosition == this.delPosition) {
                    // The shown location itself was deleted, so the position goes to 0, then to the
                    // current location once WeatherList.getLocationValue has found it, rather
                    // than staying on an index that now holds a different city.
                    this.curPosition = 0
                    WeatherList.getLocationValue(context, this.viewLifecycleOwner) { pos ->
                        this.curPosition = pos
                        vm.fetchWeather(pos)
                    }
                }

                // A list that still has entries is fetched again at curPosition when online.
                // Offline, the view is only redrawn from the cached data.
                if (data != null && !data.isEmpty()) {
                    if (NetworkUtils.isNetworkAvailable(activity, false, false)) {
                        vm.fetchWeather(this.curPosition)
                    } else {
                        this.updateFragment()
                    }
                }
                // The list is written back after the removal, so the deletion survives a restart.
                WeatherList.get()?.write(context)

                // With no locations left, updateData finds size 0 <= curPosition and shows the
                // empty-state text.
                if (data != null && data.isEmpty()) {
                    this.updateData()
                }
            }
        }
        // v was assigned by the inflate above, so the !! cannot fail here.
        return v!!
    }

    /**
     * Called after view is created. Sets up ViewModel observers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Observers start before the first draw, so updates from fetches started in onCreateView
        // reach the screen. updateData then draws whatever the list already holds.
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        updateData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call the menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // mShowOptionsMenu comes from BaseFragment; when false, the account item is not added.
        if (mShowOptionsMenu) {
            inflater.inflate(R.menu.my_account, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The account item starts SettingsMainActivity and reports the event as handled. Any other
        // item is logged and passed on by returning false.
        if (item.itemId == R.id.menu_item_my_account) {
            val view = getView()
            if (view != null) {
                val context = view.context
                if (context != null) {
                    val viewVal = getView()
                    val contextVal = viewVal!!.context
                    val intent = Intent(contextVal, SettingsMainActivity::class.java)
                    context.startActivity(intent)
                }
            }
            return true
        } else {
            Log.e(TAG, "unknown item selected")
            return false
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The drawer state is written from isDrawerOpen, and onCreateView reads it back into
        // mDrawerOpen.
        outState.putBoolean("weatherDrawerOpen", isDrawerOpen)
        outState.putInt("weatherDelPosition", delPosition)
    }

    /**
     * Sets up observers for ViewModel state changes.
     * Uses lifecycle-aware coroutine scope with STARTED state.
     */
    private fun observeViewModel() {
        // repeatOnLifecycle runs the block each time the view reaches STARTED and cancels it when
        // the view drops below STARTED, so observeWeatherFetched only runs while the fragment is
        // visible.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeWeatherFetched(this@WeatherFragment)
            }
        }
    }

    /**
     * Called when the fragment is activated.
     */
    override fun onFragmentActivated() {
        // Runs each time the fragment becomes active. It rebuilds the shared toolbar and drawer,
        // because these belong to the hosting screen and may have been set up by another fragment.
        super.onFragmentActivated()
        setToolbarVisibility(true)
        setActionBarHamburgerVisible(true)
        mDrawerAdapter = BgDrawerListAdapter(MyEarthLink.appContext, ArrayList<BgDrawerListItem>())
        setDrawerListAdapter(mDrawerAdapter)
        populateDrawer()
        setDrawerHeaderTitle("Locations")
        setDrawerProgressSpinnerVisible(false)
        setRightEditImageButtonVisible(true, R.drawable.ic_add_black)
        // The switch shows as checked for any tempScale other than 0. Toggling it stores 1 or 0.
        setCenterSwitchVisible(true, WeatherList.tempScale != 0)

        // The list reference is taken once here. The long-press listener below reads this list
        // object, not one assigned to wDataList later.
        val data = WeatherViewModel.WeatherList.wDataList
        // A tap selects the row's index as the shown location, closes the drawer and redraws. It
        // does not fetch.
        setDrawerListClickListener { _, _, position, _ ->
            this.curPosition = position
            closeDrawers()
            updateData()
        }

        setRightEditButtonClickListener {
            val intent = Intent(activity, WeatherAddActivity::class.java)
            requireView().context.startActivity(intent)
        }

        // A long press opens the delete confirmation for real entries only. Dummy entries and rows
        // outside the list do nothing.
        setDrawerListLongClickListener { _, _, position, _ ->
            try {
                delPosition = position
                if (data != null && position < data.size) {
                    val wTemperatureViewModel = data[this@WeatherFragment.delPosition]
                    if (wTemperatureViewModel != null && !wTemperatureViewModel.location.dummy) {
                        val dialog = WLocationDeleteDialog()
                        val bundle = Bundle()
                        bundle.putString(
                            "location",
                            wTemperatureViewModel.location.city + ", " + wTemperatureViewModel.location.state
                        )
                        dialog.arguments = bundle
                        dialog.show(parentFragmentManager, "Dialog")
                    }
                }
            } catch (e: Exception) {
            }
            true
        }

        setCenterSwitchCheckedChangeListener { _, isChecked ->
            val wDataList = WeatherViewModel.WeatherList.wDataList
            // Drawer row i and wDataList entry i are paired by index. Each row's extra text is
            // replaced with that entry's temperature in the new scale, and rows without a matching
            // entry keep their old text.
            val tempScale = if (isChecked) 1 else 0
            WeatherViewModel.WeatherList.tempScale = tempScale
            val adapter = mDrawerAdapter
            if (adapter != null) {
                val items = adapter.items
                if (items != null && wDataList != null) {
                    val length = items.size
                    var i = 0
                    while (true) {
                        if (i >= length) {
                            break
                        }
                        val viewModel = wDataList.getOrNull(i)
                        if (viewModel != null) {
                            val item: BgDrawerListItem? = items[i]
                            if (item != null) {
                                item.mExtra = viewModel.getTemp(WeatherViewModel.WeatherList.tempScale)
                            }
                        }
                        i++
                    }
                }
                // After the rows change, the main view is redrawn in the new scale and the list is
                // written back, so the chosen scale persists.
                adapter.notifyDataSetChanged()
                updateData()
                WeatherList.get()?.write(MyEarthLink.appContext)
            }
        }

        // Online, a fetch is started for every stored location. Offline, the cached data is drawn
        // instead.
        if (NetworkUtils.isNetworkAvailable(activity, false, false)) {
            Log.i(TAG, "onFragmentActivated: fetching weather for all cities")
            val dataList = WeatherViewModel.WeatherList.wDataList
            getCityListWeather(if (dataList != null) dataList.size else 0)
        } else {
            updateFragment()
        }
        UIUtils.hideKeyboard(MyEarthLink.currentActivity)
        // Only reopens the drawer. A drawer that is already open while mDrawerOpen is false is
        // left as it is.
        if (mDrawerOpen) {
            openDrawer()
        }
    }

    override fun onDestroyView() {
        Log.i(TAG, "destroying Weather fragment")
        super.onDestroyView()
    }

    override fun onDrawerOpened(drawerView: View) {
        super.onDrawerOpened(drawerView)
        mDrawerOpen = true
    }

    override fun onDrawerClosed(drawerView: View) {
        super.onDrawerClosed(drawerView)
        mDrawerOpen = false
    }

    /**
     * Updates the weather data display for the current location.
     */
    fun updateData() {
        // Skipped when the fragment is not attached, because requireContext and requireView would
        // throw.
        if (isAdded) {
            val data = WeatherList.wDataList
            val tempScale = WeatherList.tempScale
            val w: WeatherViewModel

            // A null list counts as size 0. With 2 locations, any curPosition of 2 or more shows
            // the empty state, stops the refresh spinner and returns.
            if ((data?.size ?: 0) <= curPosition) {
                weatherDataLayout?.setVisibility(View.GONE)
                noLocationAddedLayout?.setVisibility(View.VISIBLE)
                v?.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.white))
                weatherRefresh?.setRefreshing(false)
                populateDrawer()
                return
            } else {
                // A null entry is drawn as a default WeatherViewModel, so the rest of the method
                // still has an object to read.
                w = data!![curPosition] ?: WeatherViewModel()
            }

            val context = requireView().context
            weatherDataLayout?.setVisibility(View.VISIBLE)
            noLocationAddedLayout?.setVisibility(View.GONE)
            // The code must be non-null, and its toInt value selects both text colours, the icon
            // and the background. A code with no ciMap entry makes the !! below throw.
            val wCode = w.code!!.toInt()
            val upperColorRes = WeatherList.getUpperTextColorFromCode(wCode)
            val upperColor = ContextCompat.getColor(context, upperColorRes)
            val lowerColor = ContextCompat.getColor(context, WeatherList.getLowerTextColorFromCode(wCode))

            locTextView?.setText(w.location.city + ", " + w.location.state)
            locTextView?.setTextColor(upperColor)
            condTextView?.setText(w.condition)
            condTextView?.setTextColor(upperColor)
            tempTextView?.setText(w.getTemp(tempScale) + "°")
            tempTextView?.setTextColor(upperColor)
            highTextView?.setText(w.getHigh(tempScale))
            highTextView?.setTextColor(upperColor)
            lowTextView?.setText(w.getLow(tempScale))
            lowTextView?.setTextColor(upperColor)
            todayTextView?.setText(w.nameValue)
            todayTextView?.setTextColor(upperColor)
            // ciMap maps a code to an icon resource.
            condImageView?.setImageResource(WeatherList.ciMap.get(wCode)!!)

            // The five forecast rows take forecastList indices 0 to 4. With three forecast
            // entries, rows 4 and 5 show the empty placeholder.
            bindForecastDay(
                w, tempScale, lowerColor,
                day1TextView, day1HighTextView, day1LowTextView, cond1ImageView, 0
            )
            bindForecastDay(
                w, tempScale, lowerColor,
                day2TextView, day2HighTextView, day2LowTextView, cond2ImageView, 1
            )
            bindForecastDay(
                w, tempScale, lowerColor,
                day3TextView, day3HighTextView, day3LowTextView, cond3ImageView, 2
            )
            bindForecastDay(
                w, tempScale, lowerColor,
                day4TextView, day4HighTextView, day4LowTextView, cond4ImageView, 3
            )
            bindForecastDay(
                w, tempScale, lowerColor,
                day5TextView, day5HighTextView, day5LowTextView, cond5ImageView, 4
            )

            // The today detail is hidden when the text is null, empty or the literal string
            // "null". The other three detail lines are always shown with their prefix, whatever
            // their value.
            if (w.detailedToday.isNullOrEmpty() || w.detailedToday == "null" || w.detailedToday == "") {
                todayDetTextView?.setVisibility(View.GONE)
            } else {
                todayDetTextView?.setVisibility(View.VISIBLE)
                todayDetTextView?.setText("Today: " + w.detailedToday)
                todayDetTextView?.setTextColor(lowerColor)
            }
            tonightDetTextView?.setText("Tonight: " + w.detailedTonight)
            tonightDetTextView?.setTextColor(lowerColor)
            tomorrowDetTextView?.setText("Tomorrow: " + w.detailedTomorrow)
            tomorrowDetTextView?.setTextColor(lowerColor)
            tomorrowNightDetTextView?.setText("Tomorrow night: " + w.detailedTomorrowNight)
            tomorrowNightDetTextView?.setTextColor(lowerColor)

            // The first pattern is 19 characters long, matching the substring(0, 19) below, so any
            // suffix such as fractional seconds or an offset is dropped. For example, a time part
            // of 18:05:00 becomes "06:05 PM" and is then lowercased to "06:05 pm".
            val sdf1 = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
            val sdf2 = SimpleDateFormat("hh:mm a", Locale.US)

            // A null, short or malformed value shows "N/A". Each read has its own try, so a
            // sunrise failure does not skip sunset.
            try {
                if (sunriseTextView != null) {
                    val result = sdf2.format(sdf1.parse(w.sunrise?.substring(0, 19)))
                    sunriseTextView?.setText(result.lowercase(Locale.getDefault()))
                }
            } catch (ignored: Exception) {
                sunriseTextView?.setText("N/A")
            }
            try {
                if (sunsetTextView != null) {
                    val result = sdf2.format(sdf1.parse(w.sunset?.substring(0, 19)))
                    sunsetTextView?.setText(result.lowercase(Locale.getDefault()))
                }
            } catch (ignored: Exception) {
                sunsetTextView?.setText("N/A")
            }

            // Label and value colours are set on every draw, because the code, and with it
            // lowerColor, can change between locations.
            sunriseTextView?.setTextColor(lowerColor)
            sunsetTextView?.setTextColor(lowerColor)
            humidityTextView?.setText(w.humidity)
            humidityTextView?.setTextColor(lowerColor)
            windTextView?.setText(w.wind)
            windTextView?.setTextColor(lowerColor)
            feelsTextView?.setText(w.getFeelsLike(tempScale))
            feelsTextView?.setTextColor(lowerColor)
            sunriseLTextView?.setTextColor(lowerColor)
            sunsetLTextView?.setTextColor(lowerColor)
            humidityLTextView?.setTextColor(lowerColor)
            windLTextView?.setTextColor(lowerColor)
            feelsLTextView?.setTextColor(lowerColor)
            // The background is chosen from the same code as the text colours, so the text stays
            // matched to its backdrop.
            v?.setBackgroundResource(WeatherList.getBackgroundFromCode(wCode))

            // This stops a spinner started by a pull; a fresh draw with no pull in progress leaves
            // the spinner alone.
            if (weatherRefresh != null && weatherRefresh!!.isRefreshing()) {
                weatherRefresh!!.setRefreshing(false)
            }

            val adapter = mDrawerAdapter
            if (adapter != null) {
                // The drawer is rebuilt on every draw, so its rows follow list changes and the
                // current temperature scale.
                populateDrawer()
            }
        }
    }

    /**
     * Binds forecast day data to the corresponding views.
     */
    private fun bindForecastDay(
        w: WeatherViewModel,
        tempScale: Int,
        color: Int,
        nameView: TextView?,
        highView: TextView?,
        lowView: TextView?,
        imageView: ImageView?,
        index: Int
    ) {
        // Only indices below forecastList.size are read, so a short forecast never indexes out of
        // range.
        if (w.forecastList.size > index) {
            val wf = w.forecastList[index]
            nameView?.setText(wf.wName)
            imageView?.setImageResource(WeatherList.ciMap.get(wf.code!!.toInt())!!)
            highView?.setText(wf.getHigh(tempScale))
            lowView?.setText(wf.getLow(tempScale))
        } else {
            nameView?.setText("")
            // A missing day gets the icon stored under key 45, a blank name and "N/A" for both
            // temperatures.
            imageView?.setImageResource(WeatherList.ciMap.get(45)!!)
            highView?.setText("N/A")
            lowView?.setText("N/A")
        }

        nameView?.setTextColor(color)
        highView?.setTextColor(color)
        lowView?.setTextColor(color)
    }

    /**
     * Rebuilds the drawer rows from wDataList in the same order, one row per entry, so row i
     * matches index i for the click, long-press and switch listeners.
     */
    fun populateDrawer() {
        val data = WeatherList.wDataList
        val adapter = mDrawerAdapter
        var items = adapter?.items
        // The adapter's own list is cleared and refilled in place when it has one. Otherwise a new
        // list is built and handed to the adapter.
        if (items == null) {
            items = ArrayList<BgDrawerListItem>()
        } else {
            items.clear()
        }
        if (data != null) {
            for (wTemperatureViewModel in data) {
                val w = wTemperatureViewModel ?: WeatherViewModel()
                val cityLabel = w.location.city + ", " + w.location.state
                val temperature = w.getTemp(WeatherList.tempScale)
                // Every entry's code must be non-null and present in ciMap, or the !! throws while
                // the drawer is being built.
                val iconRes = WeatherList.ciMap.get(w.code!!.toInt())!!
                val backgroundRes = WeatherList.getBackgroundFromCode(w.code!!.toInt())
                val textColorRes = WeatherList.getUpperTextColorFromCode(w.code!!.toInt())
                val drawerItem = BgDrawerListItem(
                    cityLabel, temperature, iconRes, backgroundRes, textColorRes
                )
                items.add(drawerItem)
            }
        }
        // When mDrawerAdapter is null the rows are built and then dropped.
        adapter?.items = items
        adapter?.notifyDataSetChanged()
    }

    fun updateFragment() {
        // Redraws the main view and the drawer from cached data only. It is used when no network
        // is available.
        updateData()
        mDrawerAdapter?.notifyDataSetChanged()
    }

    fun getCityListWeather(maxCityIdx: Int) {
        try {
            // Fetches for indices 0 to maxCityIdx - 1 in order. The first exception is logged and
            // stops the remaining fetches.
            for (i in 0 until maxCityIdx) {
                vm.fetchWeather(i)
            }
        } catch (e: Exception) {
            Log.e(TAG, "getCityListWeather error", e)
        }
    }

    /**
     * Dialog fragment for confirming deletion of a weather location.
     */
    class WLocationDeleteDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The "location" argument holds the "city, state" label set by the long-press listener
            // and is used only in the title.
            val location = requireArguments().getString("location")
            val dialog = AlertDialog.Builder(requireActivity())
                .setTitle("Delete $location?")
                .setPositiveButton(
                    "Delete"
                ) { _, _ ->
                    parentFragmentManager.setFragmentResult(
                        "deleteLocationRequest", bundleOf("deleted" to true)
                    )
                }
                .setNegativeButton("Cancel", null)
                .create()
            return dialog
        }
    }
}
