/*
 * Shows the background mail refresh settings screen and keeps three stored preferences in step
 * with MailRefreshScheduler. onCreate loads the refresh and Wi-Fi-only flags from PrefsManager
 * into fields and switches. Each switch change writes its preference and then schedules or cancels
 * refresh work. An interval is picked from a popup list whose adapter calls back into
 * onMailFetchIntervalSelected, which stores the chosen position, updates the label and
 * reschedules.
 */
package com.belrivik.myearthlink.presentation.backgroundMailRefresh.ui

import android.os.Bundle
import android.view.Gravity
import android.widget.PopupWindow
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.SettingsBackgroundRefreshActivityBinding
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.adapter.MailFetchIntervalAdapter
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync.IMailFetchIntervalCallback
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync.MailRefreshScheduler

class BackgroundRefreshActivity : AppCompatActivity(), IMailFetchIntervalCallback {

    private lateinit var binding: SettingsBackgroundRefreshActivityBinding
    var popupWindowCompat: PopupWindow? = null
    var fragment: Fragment? = null
    /**
     * These copies of the stored flags are overwritten from PrefsManager in onCreate, so these
     * defaults never reach the switches.
     */
    var backgroundRefresh = false
    var useWifiOnly = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingsBackgroundRefreshActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)

        backgroundRefresh = PrefsManager.getBackgroundRefresh(true)
        useWifiOnly = PrefsManager.getUseOnlyWifi()

        // Wi-Fi only switch initial state and listener
        binding.useWifiSwitch.isChecked = useWifiOnly
        // The listener is attached only after isChecked is set, so showing the saved state does
        // not write the preference or reschedule; the refresh switch below follows the same order.
        binding.useWifiSwitch.setOnCheckedChangeListener { _, isChecked ->
            useWifiOnly = isChecked
            PrefsManager.setUseOnlyWifi(useWifiOnly)
            // Reschedule with the new setting
            MailRefreshScheduler.schedule(this)
        }

        // Background refresh switch initial state and listener
        binding.backgroundRefreshSwitch.isChecked = backgroundRefresh
        binding.backgroundRefreshSwitch.setOnCheckedChangeListener { _, isChecked ->
            backgroundRefresh = isChecked
            PrefsManager.setBackgroundRefresh(backgroundRefresh)
            if (backgroundRefresh) {
                MailRefreshScheduler.schedule(this)
            } else {
                MailRefreshScheduler.cancel(this)
            }
        }

        binding.mailFetchIntervalSwitch.setOnClickListener {
            openMailFetchIntervalPopUp()
        }

        // Sets the label from the stored interval index; because changeIntervalText also calls
        // schedule, opening this screen reschedules refresh whether or not the refresh switch is
        // on.
        changeIntervalText(PrefsManager.getMailFetchInterval())

        binding.backBtn.setOnClickListener {
            finish()
        }
    }

    private fun openMailFetchIntervalPopUp() {
        // Each click builds a new PopupWindow and replaces the field, so
        // onMailFetchIntervalSelected dismisses only the most recently opened one.
        popupWindowCompat = PopupWindow(this)
        val layout = layoutInflater.inflate(R.layout.sorting_layout, null)
        val sortingRecycler = layout.findViewById<RecyclerView>(R.id.sortingRecycler)
        sortingRecycler.layoutManager = LinearLayoutManager(this)
        sortingRecycler.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The activity is passed for both arguments; since it implements
        // IMailFetchIntervalCallback, the adapter can report a tapped row back to
        // onMailFetchIntervalSelected.
        val adapter = MailFetchIntervalAdapter(this, this)
        adapter.getCurrentSelectedPosition(PrefsManager.getMailFetchInterval())
        sortingRecycler.adapter = adapter

        popupWindowCompat?.elevation = 10f
        popupWindowCompat?.contentView = layout
        // Focusable lets the popup receive key events such as back while it is open.
        popupWindowCompat?.isFocusable = true
        // Opens below the interval row, shifted 20 pixels left and aligned to its start edge.
        popupWindowCompat?.showAsDropDown(binding.mailFetchIntervalSwitch, -20, 0, Gravity.START)
    }

    /**
     * position indexes R.array.mail_fetch_interval_names and must lie within it, or the lookup
     * throws ArrayIndexOutOfBoundsException; for example, position 2 shows the third name.
     */
    private fun changeIntervalText(position: Int) {
        val mailFetchIntervalNames = resources.getStringArray(R.array.mail_fetch_interval_names)
        binding.mailFetchIntervalSwitch.text = mailFetchIntervalNames[position]

        MailRefreshScheduler.schedule(this)
    }

    override fun onMailFetchIntervalSelected(position: Int) {
        // This relies on the popup opened by openMailFetchIntervalPopUp, the only place the field
        // is set; the index is then stored before the label is updated and refresh rescheduled.
        popupWindowCompat!!.dismiss()
        PrefsManager.setMailFetchInterval(position)
        changeIntervalText(position)
    }

}
