/*
 * Shows one about page, chosen by the integer ABOUT_ITEM extra that AboutActivity sends. For the
 * EULA, privacy, interactive and acknowledgements items, the title and URL come from string
 * resources and the URL is loaded into a WebView. For the what's-new item, HTML text from
 * AndroidUtils is rendered directly instead, and the screen closes if that text is empty. The back
 * key first steps back through the web view's history before it leaves the activity. The companion
 * constants are the contract shared with AboutActivity.
 */
package com.belrivik.myearthlink.presentation.about.ui

import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.databinding.MyAccountActivityAboutWebViewBinding
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.ELWebViewClient

class AboutWebViewActivity : AppCompatActivity() {
    private lateinit var binding: MyAccountActivityAboutWebViewBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MyAccountActivityAboutWebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val resources: Resources = resources
        // -1 is the default when the extra is absent; in that case no title is set and nothing is
        // loaded.
        val item = intent.getIntExtra(ABOUT_ITEM, -1)
        // Set up onclick listener for the back button
        binding.backBtn.setOnClickListener(View.OnClickListener { finish() })
        // These settings are applied before any load, so the first page already runs with
        // JavaScript and DOM storage enabled.
        binding.webView.getSettings().setJavaScriptEnabled(true)
        binding.webView.getSettings().setDomStorageEnabled(true)
        // Set before loading, so navigation from the first page is already handled by
        // ELWebViewClient.
        binding.webView.setWebViewClient(ELWebViewClient())

        if (item != -1) {
            when (item) {
                ITEM_EULA -> {
                    binding.title.setText(resources.getString(R.string.about_menu_eula_title))
                    binding.webView.loadUrl(resources.getString(R.string.about_menu_eula_url))
                }
                ITEM_PRIVACY -> {
                    binding.title.setText(resources.getString(R.string.about_menu_privacy_title))
                    binding.webView.loadUrl(resources.getString(R.string.about_menu_privacy_url))
                }
                ITEM_INTERACTIVE -> {
                    binding.title.setText(resources.getString(R.string.about_menu_interactive_title))
                    binding.webView.loadUrl(resources.getString(R.string.about_menu_interactive_url))
                }
                ITEM_ACK -> {
                    binding.title.setText(resources.getString(R.string.about_menu_acknowledgements_title))
                    binding.webView.loadUrl(resources.getString(R.string.about_menu_acknowledgements_url))
                }
                ITEM_WHATS_NEW -> {
                    binding.title.setText(resources.getString(R.string.whats_new_profile_title))
                    // TextUtils.isEmpty treats both null and "" as empty, so the !! below is only
                    // reached when there is text.
                    val whatsNew = AndroidUtils.getWhatsNewTextOnly()
                    if (!TextUtils.isEmpty(whatsNew)) {
                        // The HTML string is rendered directly instead of being fetched from a
                        // URL. loadData would end the page at its first unescaped '#'.
                        binding.webView.loadDataWithBaseURL(null, whatsNew!!, "text/html", "UTF-8", null)
                    } else {
                        // No what's new text to show; finish activity
                        finish()
                    }
                }
            }
        }
    }

    /**
     * Lets the back key navigate back within the web view before leaving the activity
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only when the web view has history is the key consumed; returning true keeps the
        // activity open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && binding.webView.canGoBack()) {
            binding.webView.goBack()
            return true
        }
        // With no history left, default handling applies, which normally finishes the activity.
        return super.onKeyDown(keyCode, event)
    }

    companion object {
        private val TAG = AboutWebViewActivity::class.java.simpleName

        /**
         * The extra name that both activities use to pass the item code.
         */
        const val ABOUT_ITEM = "ABOUT_ITEM" // Key string to get the about menu item

        // Values associated with ABOUT_ITEM key
        const val ITEM_EULA = 0
        const val ITEM_PRIVACY = 1
        const val ITEM_INTERACTIVE = 2
        const val ITEM_ACK = 3
        /**
         * AboutActivity offers this item only when AndroidUtils.isWhatsNewAvailable() returns
         * true.
         */
        const val ITEM_WHATS_NEW = 4
    }
}
