/*
 * Keeps the stock view option (Price, Percentage or MarketCap) in memory. It is read from
 * PrefsManager on the first get, with Price as the fallback. A set writes through to PrefsManager
 * only when the value changes.
 */
package com.belrivik.myearthlink.presentation.stocks.helpers

import com.belrivik.myearthlink.managers.PrefsManager

object StocksPreferences {

    const val Price = 0
    const val Percentage = 1
    const val MarketCap = 2

    /**
     * The value -1 marks that the option has not been loaded yet, and no view constant uses it.
     */
    private const val UninitializedValue = -1

    private var mStockView = UninitializedValue

    /**
     * Current stock view option: [Price], [Percentage] or [MarketCap].
     * Setting it saves the option.
     */
    @JvmStatic
    fun getStockViewOption(): Int {
            if (mStockView == UninitializedValue) {
                mStockView = PrefsManager.getStocksViewPrefs(Price)
            }
            return mStockView
        }
    @JvmStatic
    fun setStockViewOption(option: Int) {
            if (mStockView != option) {
                mStockView = option
                PrefsManager.setStocksViewPrefs(option)
            }
        }
}
