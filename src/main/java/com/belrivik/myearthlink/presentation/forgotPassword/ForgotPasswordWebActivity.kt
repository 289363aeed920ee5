/*
 * Hosts a WebView for the password-reset flow, or for a payment page when the launching intent
 * carries an "amountDue" extra holding the URL to load. The WebViewClient filters traffic: it
 * cancels taps on a fixed list of pages, closes the screen when the change-password success
 * address or either of two page-data requests appears, and notes when the reset success page
 * finishes loading. The companion flag isShowDialog is cleared in onCreate and set true just
 * before closing on the success address, so it can be read after this activity is gone. onDestroy
 * bumps a stored reset-prompt counter unless the success page was reached, the activity is only
 * being recreated, or payment mode is active.
 */
package com.belrivik.myearthlink.presentation.forgotPassword

import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.PrefsManager

class ForgotPasswordWebActivity : AppCompatActivity() {

    private var forgotWebView: WebView? = null
    private var topProgress: ProgressBar? = null
    /**
     * Cleared once the success page loads, so onDestroy stops counting this visit as an abandoned
     * reset.
     */
    private var shouldIncreaseResetCount = true

    /**
     * Compared against the part of a URL before its first "?", so these pages stay blocked
     * whatever query they carry; entries must therefore be written without a query string.
     */
    private val blockedUrls = arrayOf(
        "https://support.provider.example/articles/customer-service/new-password-changes.php",
        "http://www.provider.example/about/policies/",
        "http://www.provider.example/about/policies/privacy/",
        "https://www.provider.example/live-chat/"
    )

    private val urlToLoad = "https://login.provider.example/forgot-password"

    /**
     * Matched case-insensitively against the whole URL, so an added query string or a missing
     * trailing slash would not match.
     */
    private val passSuccessUrl = "https://myaccount.provider.example/cam/passuccess/"

    private val loginUrlIntercept = "https://myaccount.provider.example/page-data/login/page-data.json"
    private val errorPopUpIntercept =
        "https://myaccount.provider.example/page-data/index/page-data.json"

    /**
     * Checked in three callbacks (history update, page finish, resource request) so the screen
     * closes however this address is reached, including in-page navigation that only updates
     * history.
     */
    private val loginUrlBlock = "https://login.provider.example/change-password/successful"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.forgot_pass_web_activity)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
        }
        supportActionBar?.title = getString(R.string.forgot_password)

        // Reset on every launch so a true value left over from an earlier visit is not read as
        // belonging to this one.
        isShowDialog = false

        forgotWebView = findViewById(R.id.fp_web_view)
        topProgress = findViewById(R.id.top_progress)
        forgotWebView?.settings?.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            allowContentAccess = false
            allowFileAccess = false
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) databaseEnabled = true
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            loadsImagesAutomatically = true
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                allowUniversalAccessFromFileURLs = false
                allowFileAccessFromFileURLs = false
            }
            displayZoomControls = false
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            }
            // Every load skips the cache and goes to the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
        }
        forgotWebView?.webViewClient = CustomWebViewClient()
        forgotWebView?.webChromeClient = CustomWebChromeClient()

        // The extra's value doubles as the URL; a null value loads an empty string, and the title
        // switches to the payment text.
        if (intent.hasExtra("amountDue")) {
            supportActionBar?.title = getString(R.string.make_payment)
            forgotWebView?.loadUrl(intent.getStringExtra("amountDue") ?: "")
        } else {
            supportActionBar?.title = getString(R.string.forgot_password)
            forgotWebView?.loadUrl(urlToLoad)
        }

        // Back first walks the WebView's own history and closes the screen only when no earlier
        // page is left.
        onBackPressedDispatcher.addCallback(this, true) {
            if (forgotWebView?.canGoBack() == true) {
                forgotWebView?.goBack()
            } else {
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // Up button in the action bar closes the screen
                finish()
            }
        }
        // Returns the superclass result even after finish(), so the Up item is not reported as
        // consumed here.
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Example: counter at 2, the user opens forgot-password and backs out before the success
        // page, so 3 is stored; a rotation does not count because isChangingConfigurations is true
        // then.
        if (shouldIncreaseResetCount && !isChangingConfigurations && !intent.hasExtra("amountDue")) {
            PrefsManager.setResetPasswordPopUpCount(PrefsManager.getResetPasswordPopUpCount() + 1)
        }
        super.onDestroy()
    }

    private inner class CustomWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest
        ): Boolean {
            val splitRegex = Regex("\\?")
            // "a/b?x=1" splits into "a/b" and "x=1", and only "a/b" is looked up; split always
            // yields at least one element, so index 0 exists.
            val arrUrl = request.url.toString().split(splitRegex).dropLastWhile { it.isEmpty() }
            if (blockedUrls.contains(arrUrl.toTypedArray()[0])) {
                // Returning true cancels the navigation and leaves the current page shown.
                return true
            }
            return super.shouldOverrideUrlLoading(view, request)
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String, isReload: Boolean) {
            if (url.equals(loginUrlBlock, true)) {
                isShowDialog = true
                finish()
            }
            super.doUpdateVisitedHistory(view, url, isReload)
        }

        override fun onPageFinished(view: WebView?, url: String) {
            super.onPageFinished(view, url)
            if (url.equals(loginUrlBlock, true)) {
                isShowDialog = true
                finish()
            }
            if (url.equals(passSuccessUrl, true)) {
                PrefsManager.setResetPasswordPopUpCount(0)
                shouldIncreaseResetCount = false
            }
        }

        /**
         * Sees every resource request, including background data fetches that trigger no page
         * navigation; the response is never altered.
         */
        override fun shouldInterceptRequest(
            view: WebView?,
            request: WebResourceRequest
        ): WebResourceResponse? {
            if ((request.url.toString().equals(loginUrlBlock, true))) {
                isShowDialog = true
                finish()
            }
            // These two data requests close the screen without setting isShowDialog, unlike the
            // success address.
            if (request.url.toString()
                    .equals(loginUrlIntercept, true) || request.url.toString()
                    .equals(errorPopUpIntercept, true)
            ) {
                finish()
            }
            return super.shouldInterceptRequest(view, request)
        }
    }

    private inner class CustomWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Progress runs from 0 to 100; the bar is hidden only once a page reports 100.
            if (newProgress < 100) {
                topProgress?.visibility = View.VISIBLE
            } else {
                topProgress?.visibility = View.GONE
            }
        }
    }

    companion object {
        /**
         * Lives in the companion, so it is shared by every instance and kept only in process
         * memory.
         */
        var isShowDialog: Boolean = false
    }
}
