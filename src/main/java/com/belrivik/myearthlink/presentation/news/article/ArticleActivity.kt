/*
 * Shows one news article. onCreate builds the fragment's argument Bundle from the launching
 * intent's extras and, after recreation, from saved body, author and publisher text; it then adds
 * or finds ArticleFragment and builds the share intent that onCreateOptionsMenu hands to the share
 * action. onResume asks NewsViewModel for the detail until detailsAlreadyFetched is set. A
 * coroutine collects articleState while STARTED, pushes each Success into the fragment and sets
 * that flag. onSaveInstanceState reads the rendered text back from the fragment's views so that a
 * recreated activity can skip the second fetch.
 */
package com.belrivik.myearthlink.presentation.news.article

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.ShareActionProvider
import androidx.core.view.MenuItemCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.news.viewmodel.NewsViewModel
import com.belrivik.myearthlink.presentation.state.UiState
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.ApplicationFirebaseEventQueue
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ArticleActivity : AppCompatActivity() {
    /**
     * Provided by Koin; its articleState is collected in onCreate, and onResume triggers
     * loadArticleDetail on it.
     */
    private val newsViewModel: NewsViewModel by viewModel()

    /**
     * Either created in onCreate or looked up after recreation; null if the container holds no
     * ArticleFragment, and then Success states are not shown.
     */
    private var articleFragment: ArticleFragment? = null

    /**
     * lateinit is usable because onCreate always assigns it, and onCreate runs before
     * onCreateOptionsMenu reads it.
     */
    private lateinit var shareIntent: Intent

    private var shareActionProvider: ShareActionProvider? = null

    /**
     * Set true by a Success state or by restored state. It gates the request in onResume and the
     * saving in onSaveInstanceState.
     */
    private var detailsAlreadyFetched = false

    /**
     * Empty when the intent has no "guid" extra; the empty value is still sent to
     * loadArticleDetail and put into the share link.
     */
    private var guid: String = ""

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // onResume runs on every return to the foreground, so the request repeats after an Error
        // until a Success has been received.
        if (!detailsAlreadyFetched) {
            newsViewModel.loadArticleDetail(guid)
            Log.i(TAG, "spawned body fetcher via ViewModel")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Body, author and publisher are saved only once the detail has been shown and all three
        // views are found. Otherwise the
        // flag is not stored, and after recreation onCreate leaves detailsAlreadyFetched false, so
        // the detail is requested again.
        val body = findViewById<TextView>(R.id.article_text_body)?.text
        if (detailsAlreadyFetched && body != null) {
            val author = findViewById<TextView>(R.id.article_author)?.text
            val publisher = findViewById<TextView>(R.id.article_publisher)?.text
            if (author != null && publisher != null) {
                Log.d(TAG, "saving article state")
                outState.putCharSequence("body", body)
                outState.putCharSequence("author", author)
                outState.putCharSequence("publisher", publisher)
                outState.putBoolean("detailsAlreadyFetched", true)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.news_article_activity)
        val frag = supportFragmentManager.findFragmentById(R.id.article_fragment_container)

        // After recreation the restored fragment's own arguments Bundle is returned here, so the
        // entries written below reach that fragment without a new transaction.
        val args: Bundle = frag?.arguments ?: Bundle()
        if (savedInstanceState != null) {
            // if activity state was saved, then restore the info from there into the arguments
            // we're about to send to the Fragment
            detailsAlreadyFetched = savedInstanceState.getBoolean("detailsAlreadyFetched", false)
            if (detailsAlreadyFetched) {
                Log.d(TAG, "restoring data and passing to fragment via bundle")
                args.putCharSequence("body", savedInstanceState.getCharSequence("body"))
                args.putCharSequence("author", savedInstanceState.getCharSequence("author"))
                args.putCharSequence("publisher", savedInstanceState.getCharSequence("publisher"))
                args.putBoolean("detailsAlreadyFetched", true)
            }
        }

            val intent = intent
            guid = intent.getStringExtra("guid") ?: ""
            val title = intent.getStringExtra("title") ?: ""
            val category = intent.getStringExtra("category") ?: ""
            val categoryKey = intent.getStringExtra("categoryKey") ?: ""
            // A missing pubDate falls back to the current time.
            val pubDate = intent.getLongExtra("pubDate", System.currentTimeMillis())
            val imageUrl = intent.getStringExtra("imageUrl") ?: ""

            args.putString("title", title)
            args.putString("guid", guid)
            args.putString("category", category)
            args.putLong("pubDate", pubDate)
            args.putString("imageUrl", imageUrl)

            shareIntent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_SUBJECT, title)

                // This next line is dependent on the URL of the web site's article handling page.
                val articleUrl = "https://portal.example/article/$categoryKey?guid=$guid"
                val previousMessage = "Someone shared a $category article with you."
                // Plain-text form: the message, a blank line, the quoted title, a blank line, then
                // the link.
                val text = "$previousMessage\n\n\"$title\"\n\n$articleUrl"
                putExtra(Intent.EXTRA_TEXT, text)
                // HTML form of the same text, for receivers that read EXTRA_HTML_TEXT, with the
                // title in italics inside the link.
                val htmlText = "$previousMessage<br><br><a href=\"$articleUrl\"><i>$title</i></a>"
                putExtra(Intent.EXTRA_HTML_TEXT, htmlText)
            }

        supportActionBar?.title = null  // hide the big label in the title bar so the title in the header can be seen
        // On first creation the fragment is added. After recreation the FragmentManager has
        // already restored it, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            articleFragment = ArticleFragment()
            articleFragment?.arguments = args;
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.article_fragment_container, articleFragment!!)
                    .commit()
        }
        else {
            articleFragment = supportFragmentManager.findFragmentById(R.id.article_fragment_container) as? ArticleFragment
        }

        // Observe article state via repeatOnLifecycle(STARTED)
        lifecycleScope.launch {
            // Collection is cancelled when the activity drops below STARTED and starts again each
            // time it returns to STARTED.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                newsViewModel.articleState.collect { state ->
                    when (state) {
                        is UiState.Success -> {
                            // Setting the flag here stops onResume from requesting again and lets
                            // onSaveInstanceState store the shown text.
                            detailsAlreadyFetched = true
                            articleFragment?.displayArticleDetail(state.data)
                        }
                        is UiState.Error -> {
                            Log.e(TAG, "Article load error: ${state.message}")
                            // The flag stays false here, so the next onResume retries the request.
                            UIUtils.showDialog("News Error", "Unable to fetch article content")
                        }
                        else -> { /* other states - no action */ }
                    }
                }
            }
        }

        // Logged on every onCreate, including recreations after a configuration change.
        ApplicationFirebaseEventQueue.event("News_ReadArticle", 1)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.news_article, menu)
        val shareItem = menu.findItem(R.id.menu_item_article_share)
        // If the menu item's provider is not a ShareActionProvider, this is null and no share
        // intent is attached.
        this.shareActionProvider = MenuItemCompat.getActionProvider(shareItem) as? ShareActionProvider
        this.shareActionProvider?.setShareIntent(this.shareIntent)
        return true
    }

    companion object {
        private const val TAG = "ArticleActivity"
    }
}
