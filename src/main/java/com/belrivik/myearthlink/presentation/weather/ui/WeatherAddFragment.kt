/*
 * Lets the user look up a place by city name or postal code and add the chosen result to the saved
 * weather locations. A trimmed query from the search button or the keyboard goes to the view
 * model; its locationResults flow refills the list adapter and its locationSearchError flow raises
 * an alert. Tapping a row or its add button appends a new WeatherViewModel to the shared
 * WeatherList, writes the list and finishes the activity.
 */
package com.belrivik.myearthlink.presentation.weather.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrivik.myearthlink.databinding.WeatherAddListFragmentBinding
import com.belrivik.myearthlink.databinding.WeatherAddListItem2Binding
import com.belrivik.myearthlink.presentation.weather.models.WLocation
import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.NetworkUtils
import kotlinx.coroutines.launch

/**
 * Searches locations by city name or postal code and adds the one picked to the saved weather
 * locations, then closes the hosting activity.
 */
class WeatherAddFragment : Fragment() {

    private val vm: WeatherViewModel by viewModels()

    private var _binding: WeatherAddListFragmentBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    private var resultsAdapter: LocationResultsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = WeatherAddListFragmentBinding.inflate(inflater, container, false)

        resultsAdapter = LocationResultsAdapter(requireContext()) { location -> addLocation(location) }
        binding.lListView.adapter = resultsAdapter

        // The button reads whatever query is in the field, so it searches the same text a keyboard
        // submit would.
        binding.searchButton.setOnClickListener { search(binding.searchView2.query?.toString()) }
        binding.searchView2.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                search(query)
                // Returning true marks the submit as handled, so SearchView does not run its own
                // default search action.
                return true
            }

            // Typing alone never starts a search; only a submit or the button does.
            override fun onQueryTextChange(newText: String?): Boolean = false
        })
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection runs only while the view is at least started, is cancelled on stop and
            // restarts on the next start. Each collect suspends, so the two flows need separate
            // child coroutines.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // Each emission replaces the whole list rather than adding to it.
                    vm.locationResults.collect { locations ->
                        resultsAdapter?.clear()
                        resultsAdapter?.addAll(locations)
                        // The hint shows until a search has found something.
                        binding.searchHintText.visibility = if (locations.isEmpty()) View.VISIBLE else View.GONE
                    }
                }
                launch {
                    // The emitted value is ignored; every emission shows the same alert.
                    vm.locationSearchError.collect {
                        UIUtils.showDialog(null, "No matching location was found. Please check the city name or ZIP code.")
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Blank queries are ignored; without a network only the alert of NetworkUtils is shown.
     */
    private fun search(query: String?) {
        // A null query becomes empty, so null, empty and all-space input all stop here; " Denver "
        // is sent as "Denver".
        val value = query?.trim() ?: ""
        if (value.isEmpty()) {
            return
        }
        UIUtils.hideKeyboard(activity)
        if (NetworkUtils.isNetworkAvailable(activity, true, false)) {
            vm.fetchLocationByCityOrPostalCode(value)
        }
    }

    /**
     * A location already in the list (same city and state) is not added twice. The list is saved
     * and the activity closed either way, and the weather tab fetches the new entry when it is
     * shown again.
     */
    private fun addLocation(location: WLocation) {
        // Shared list of saved locations; null entries are skipped by the duplicate check.
        val wList = WeatherViewModel.WeatherList.wDataList
        val exists = wList.any { it != null && it.location.city == location.city && it.location.state == location.state }
        if (!exists) {
            val newWeather = WeatherViewModel()
            newWeather.initFromLocation(location)
            wList.add(newWeather)
            WeatherViewModel.WeatherList.write(requireContext())
        }
        requireActivity().finish()
    }

    /**
     * One row per search result, "City, ST", with an add button.
     */
    private class LocationResultsAdapter(
        context: Context,
        private val onAdd: (WLocation) -> Unit
    ) : ArrayAdapter<WLocation>(context, -1) {
        /**
         * The -1 layout id given to ArrayAdapter is never inflated, since this override builds the
         * row from its own binding; a recycled convertView is rebound instead of inflated again.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val rowBinding = if (convertView == null) {
                WeatherAddListItem2Binding.inflate(LayoutInflater.from(context), parent, false)
            } else {
                WeatherAddListItem2Binding.bind(convertView)
            }
            val location = getItem(position)
            rowBinding.lTextView.text = if (location == null) "" else location.city + ", " + location.state
            // Listeners are set again on every call so a recycled row acts on its current item; a
            // null item shows blank text and ignores taps.
            rowBinding.lAddButton.setOnClickListener { if (location != null) onAdd(location) }
            rowBinding.root.setOnClickListener { if (location != null) onAdd(location) }
            return rowBinding.root
        }
    }
}
