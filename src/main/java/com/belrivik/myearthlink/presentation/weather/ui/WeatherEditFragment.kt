/*
 * Lists the saved weather locations from the shared WeatherViewModel.WeatherList and lets the user
 * delete any of them or add a new one. onCreateView builds an adapter from a copy of the shared
 * list with null entries left out. onResume rebuilds the adapter through updateData, so entries
 * added in WeatherAddActivity appear on return. The options menu's add item opens that activity.
 * Each row's delete button removes the entry from the adapter, from the adapter's own copy and
 * from the shared list, then writes the shared list out through WeatherList.get().
 */
package com.belrivik.myearthlink.presentation.weather.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel

class WeatherEditFragment : Fragment() {
    private var wlAdapter: WeatherEditListAdapter? = null
    private var wlListView: ListView? = null
    override fun onResume() {
        super.onResume()
        // onResume runs after onCreateView, so the adapter already exists and is rebuilt from the
        // current shared list each time the user returns to this screen.
        updateData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The add item is part of this fragment's options menu, so it shows only while the
        // fragment is shown and goes away with it.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.weather_locations, menu)
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // The add item opens WeatherAddActivity and reports the event as handled. Any other item
        // returns false so that other handlers can process it.
        return when (menuItem.itemId) {
            R.id.menu_item_add_location -> {
                startActivity(Intent(requireActivity(), WeatherAddActivity::class.java))
                true
            }
            else -> false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.weather_edit_list_fragment, container, false)
        wlListView = view.findViewById<View>(R.id.wlListView) as ListView?
        wlListView?.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view1, i, l -> }
        if (wlListView?.adapter == null) {
            val savedWeather = WeatherViewModel.WeatherList.wDataList
            val wdList = ArrayList<WeatherViewModel>()
            // Null entries are skipped, so the adapter holds only real locations.
            if (savedWeather != null) {
                for (w in savedWeather) {
                    if (w != null) {
                        wdList.add(w)
                    }
                }
            }
            wlAdapter = WeatherEditListAdapter(requireContext(), wdList)
            wlListView?.adapter = wlAdapter
        }
        return view
    }

    fun updateData() {
        // Until onCreateView has made an adapter there is nothing to refresh, so the call returns
        // without doing anything.
        val current = wlAdapter ?: return
        // The adapter keeps its own copy of the list, so a new one is made from the shared list.
        wlAdapter = WeatherEditListAdapter(current.context, WeatherViewModel.WeatherList.wDataList.filterNotNull())
        wlListView?.adapter = wlAdapter
    }

    /**
     * The resource id -1 passed to ArrayAdapter is never used for rows, because getView inflates
     * weather_edit_list_item itself.
     */
    private class WeatherEditListAdapter(context: Context, w: List<WeatherViewModel>) : ArrayAdapter<WeatherViewModel>(context, -1, w) {
        private val wdList: ArrayList<WeatherViewModel> = ArrayList<WeatherViewModel>()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // If the adapter reports more rows than its internal copy holds, an empty view is
            // returned instead of reading past the end of the list.
            if (position >= wdList.size) {
                return View(context)
            }
            var rowView = convertView
            // A recycled row is reused as it is; a new row is inflated only when convertView is
            // null.
            if (rowView == null) {
                val mInflater = LayoutInflater.from(context)
                rowView = mInflater.inflate(R.layout.weather_edit_list_item, parent, false)
            }

            // change the row to item
            val item = wdList[position]
            val wrText = rowView!!.findViewById<View>(R.id.wlTextView) as TextView
            wrText.text = item.location.city + ", " + item.location.state
            wrText.setTextColor(ContextCompat.getColor(context, R.color.black))
            val rowButton = rowView.findViewById<View>(R.id.wlDelButton) as Button
            rowButton.setOnClickListener {
                // The row leaves this adapter and the shared list, which is then saved.
                val removed = wdList.removeAt(position)
                remove(removed)
                WeatherViewModel.WeatherList.wDataList.remove(removed)
                val wList = WeatherViewModel.WeatherList.get()
                // If get() returns null, the removal stays in memory only and nothing is written.
                wList?.write(context)
            }
            return rowView
        }

        init {
            wdList.addAll(w)
        }
    }
}
