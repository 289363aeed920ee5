package com.belrivik.myearthlink.presentation.about.ui

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.MyAccountActivityAboutBinding
import com.belrivik.myearthlink.presentation.about.adapter.AboutListAdapter
import com.belrivik.myearthlink.util.AndroidUtils
import java.util.Calendar
import java.util.Locale

class AboutActivity : AppCompatActivity() {
    /**
     * Shared by the adapter and the click listener; list positions index straight into it, so its
     * order must stay as built.
     */
    var mMenuItems: ArrayList<AboutListEntry>? = null
    private lateinit var binding: MyAccountActivityAboutBinding
    private lateinit var adapter: AboutListAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyAccountActivityAboutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val resources: Resources = resources
        mMenuItems = getMenuItems(resources) // Get the list of about menu items

        // Set up onclick listener for the back button
        binding.backBtn.setOnClickListener(View.OnClickListener { finish() })
        // Create the adapter that will return a view for each about menu item
        adapter = AboutListAdapter(this, mMenuItems!!)

        // Attach the adapter to the list view
        binding.listView.setAdapter(adapter)

        // Set up item click listener for the about menu items in the list view
        binding.listView.setOnItemClickListener(
            AdapterView.OnItemClickListener { parent, view, position, id ->
                    val intent: Intent = Intent(view.context, AboutWebViewActivity::class.java)
                    // For example, tapping the second row (position 1) sends ITEM_PRIVACY, because
                    // that is the second entry added in getMenuItems.
                    intent.putExtra(AboutWebViewActivity.ABOUT_ITEM, mMenuItems!![position].mItem)
                    startActivity(intent)
            }
        )
        displayData()
    }

    private fun displayData() {
        val buildIdView: TextView = findViewById(R.id.build_id)
        val versionView: TextView = findViewById(R.id.version)
        val copyrightView: TextView = findViewById(R.id.copyright)
        val copyrightString: String = resources.getString(R.string.copyright_format)
        val year: Int = Calendar.getInstance().get(Calendar.YEAR)
        // The current year is inserted as text into the format string from resources.
        val copyright: String = String.format(copyrightString, year.toString())
        copyrightView.setText(copyright)
        // Locale.US keeps the digits in Western form whatever the device locale is; build and
        // version are fixed literals.
        val build: String = String.format(Locale.US, "Build: %d", 415)
        buildIdView.setText(build)
        val version: String = String.format(Locale.US, "Version: %s", "4.01")
        versionView.setText(version)
    }

    /**
     * The order of the adds sets the order of the rows and so the position-to-item mapping; there
     * are four fixed entries, and a fifth only when AndroidUtils.isWhatsNewAvailable() returns
     * true.
     */
    private fun getMenuItems(resources: Resources): ArrayList<AboutListEntry> {
        val menuItems: ArrayList<AboutListEntry> = ArrayList<AboutListEntry>()
        menuItems.add(AboutListEntry(resources.getString(R.string.about_menu_eula), AboutWebViewActivity.ITEM_EULA))
        menuItems.add(AboutListEntry(resources.getString(R.string.about_menu_privacy), AboutWebViewActivity.ITEM_PRIVACY))
        menuItems.add(AboutListEntry(resources.getString(R.string.about_menu_interactive), AboutWebViewActivity.ITEM_INTERACTIVE))
        menuItems.add(AboutListEntry(resources.getString(R.string.about_menu_acknowledgements), AboutWebViewActivity.ITEM_ACK))

        if (AndroidUtils.isWhatsNewAvailable()) {
            menuItems.add(AboutListEntry(resources.getString(R.string.about_menu_whats_new), AboutWebViewActivity.ITEM_WHATS_NEW))
        }
        return menuItems
    }

    /**
     * Pairs the row label shown by the adapter with the item code that is passed to the web view
     * screen.
     */
    class AboutListEntry(var mText: String, var mItem: Int) {}

    companion object {
        private const val TAG: String = "AboutActivity"
    }
}
