/*
 * Shows a forecast web page for one saved location inside a WebView. The location is taken from
 * the shared WeatherList at the position given by the curPosition intent extra. The temperature
 * unit comes from WeatherList.tempScale. The back key steps back through the page history before
 * it leaves the activity.
 */
package com.belrivik.myearthlink.presentation.weather.ui

import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.databinding.WeatherWebViewActivityBinding
import com.belrivik.myearthlink.presentation.weather.viewModel.WeatherViewModel

class WeatherWebViewActivity : AppCompatActivity() {
    private lateinit var binding  : WeatherWebViewActivityBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = WeatherWebViewActivityBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        binding.backBtn.setOnClickListener { finish() }
        val bundle = this.intent
        val curPosition = bundle.getIntExtra("curPosition", -1)
        val wl = WeatherViewModel.WeatherList.wDataList
        val fc: String
        // A tempScale of 0 gives "f", and any other value gives "c"; the result becomes the temp
        // parameter of the URL.
        fc = if (WeatherViewModel.WeatherList.tempScale == 0) "f" else "c"
        val w: WeatherViewModel?
        if (wl == null || wl.isEmpty() || curPosition < 0 || curPosition >= wl.size) {
            w = WeatherViewModel()
            wl?.add(w)
        } else {
            w = wl[curPosition]
        }

        // open the url in web view
        val webSettings = binding.weatherWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.mediaPlaybackRequiresUserGesture = false
        webSettings.allowContentAccess = true
        binding.weatherWebView.webViewClient = WebViewClient()
        val c = w?.location
        val url = "http://www.weather.com/weather/today/l/" + c?.city + "+" + c?.state + "+" + c?.state + "?locale=en_US&par=YOUR_PARTNER_ID&temp=" + fc
        binding.weatherWebView.loadUrl(url)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Returning true only when an earlier page exists keeps the activity open while there is
        // history to go back to; otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (binding.weatherWebView.canGoBack()) {
                binding.weatherWebView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }
}
