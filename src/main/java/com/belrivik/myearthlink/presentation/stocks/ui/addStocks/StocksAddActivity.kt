/*
 * Hosts the add-stock screen: it inflates the layout, makes the back button close the activity,
 * and adds StocksAddFragment into root_element under a tag. The fragment is added only on first
 * creation, because on recreation the fragment manager restores the existing one and a second add
 * would stack a duplicate.
 */
package com.belrivik.myearthlink.presentation.stocks.ui.addStocks

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.R

class StocksAddActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.stocks_add_activity)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener { finish() }

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.root_element, StocksAddFragment(), ADD_STOCK_FRAGMENT_TAG)
                .commit()
        }
    }

    companion object {
        private const val ADD_STOCK_FRAGMENT_TAG = "ADD_STOCK_FRAGMENT_TAG"

        // Request codes
        const val ADD_STOCK_REQUEST_CODE = 2000
    }
}
