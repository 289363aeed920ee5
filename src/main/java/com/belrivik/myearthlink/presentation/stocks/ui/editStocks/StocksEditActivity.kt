/*
 * Hosts the stock edit fragment and a toolbar action that opens StocksAddActivity for a result.
 * When that activity returns RESULT_OK, the fragment found by its tag reloads the stock list
 * through StocksDataProvider, and mStocksAdded is set. The flag is kept across recreation through
 * the saved instance state. On back press or Up, a set flag is passed to the caller as RESULT_OK
 * with the AddedStock extra set to true.
 */
package com.belrivik.myearthlink.presentation.stocks.ui.editStocks

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.stocks.provider.StocksDataProvider
import com.belrivik.myearthlink.presentation.stocks.ui.addStocks.StocksAddActivity

class StocksEditActivity : AppCompatActivity() {
    private var mStocksAdded = false
    /**
     * Registered in a property initializer because the activity result API requires registration
     * before the activity reaches STARTED.
     */
    private val addStockLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                val stockListFragment: StocksEditFragment? =
                    supportFragmentManager.findFragmentByTag(STOCK_LIST_FRAGMENT_TAG) as StocksEditFragment?
                if (stockListFragment != null) {
                    // The flag is set only when the fragment exists, so a result that arrives
                    // without it is not reported back.
                    mStocksAdded = true
                    // The fragment is the provider's listener, so its readStockListCompleted
                    // refills the adapter with the updated list.
                    StocksDataProvider(this@StocksEditActivity).getStockListAsync(stockListFragment)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("StocksEditActivity", "onCreate")
        super.onCreate(savedInstanceState)
        // Restores the flag after recreation; on a first start savedInstanceState is null and the
        // flag stays false.
        mStocksAdded = savedInstanceState?.getBoolean(STATE_STOCKS_ADDED, false) ?: false
        setContentView(R.layout.stocks_edit_activity)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }
        // After recreation the fragment manager restores the fragment under its tag, so adding it
        // only when it is absent avoids a second copy.
        if (supportFragmentManager.findFragmentByTag(STOCK_LIST_FRAGMENT_TAG) == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.root_element, instantiateFragment(), STOCK_LIST_FRAGMENT_TAG
            ).commit()
        }
        val onBackPressedCallback: OnBackPressedCallback =
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // setResult must come before finish for the caller to receive it; without the
                    // flag the caller gets the default RESULT_CANCELED.
                    if (mStocksAdded) {
                        val intentData: Intent = Intent()
                        intentData.putExtra("AddedStock", true)
                        setResult(Activity.RESULT_OK, intentData)
                    }
                    finish()
                }
            }
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(STATE_STOCKS_ADDED, mStocksAdded)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_stocks_edit, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                if (mStocksAdded) {
                    val intentData: Intent = Intent()
                    intentData.putExtra("AddedStock", true)
                    setResult(Activity.RESULT_OK, intentData)
                }
                // Returning false does not consume the event, so the default Up handling still
                // runs after the result is set.
                return false
            }

            R.id.add_stock -> {
                onAddStock()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    private fun onAddStock() {
        val addStockIntent: Intent = Intent(this@StocksEditActivity, StocksAddActivity::class.java)
        addStockLauncher.launch(addStockIntent)
    }

    fun instantiateFragment(): Fragment {
        return StocksEditFragment()
    }

    companion object {
        private const val STOCK_LIST_FRAGMENT_TAG = "StockListFragmentTag"
        private const val STATE_STOCKS_ADDED = "StateStocksAdded"
        const val EDIT_STOCK_REQUEST_CODE = 1000
    }
}
