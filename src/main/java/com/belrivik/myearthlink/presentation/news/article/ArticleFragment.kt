/*
 * Shows a single article from the Bundle that ArticleActivity supplies. onCreateView sets the
 * title, the formatted date and a Glide-loaded header image. When the arguments carry
 * detailsAlreadyFetched, it also restores the saved body, author and publisher; otherwise these
 * arrive later through displayArticleDetail. The body is HTML with img tags removed and is parsed
 * by HtmlCompat. Its size is a baseline read from the layout plus an offset kept in PrefsManager.
 * The grow and shrink menu items change that offset within 8 to 40.
 */
package com.belrivik.myearthlink.presentation.news.article

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NavUtils
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.data.model.ArticleDetail
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.util.AndroidUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class ArticleFragment : Fragment() {
    /**
     * The baseline is computed in onCreateView. It stays 0 when the arguments are null, because
     * onCreateView then returns early.
     */
    private var defaultBodyTextSize = 0f

    /**
     * These stay null until onCreateView finds them; displayArticleDetail needs bodyTextView to be
     * set first.
     */
    private var bodyTextView: TextView? = null
    private var authorTextView: TextView? = null
    private var publisherTextView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onOptionsItemSelected does not receive the home, grow and shrink items.
        setHasOptionsMenu(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // Standard home/up navigation
                NavUtils.navigateUpFromSameTask(requireActivity())
                true
            }
            R.id.action_grow_font -> {
                // Example: baseline 16 and stored offset 3 give offset 4 and size 20. The offset
                // is saved only while the size stays at or below 40, so at the limit nothing
                // changes.
                val newSizeAddition = PrefsManager.getNewsArticleFontAddition() + 1
                val newTextSize = defaultBodyTextSize + newSizeAddition.toFloat()
                if (newTextSize <= 40.0f) {
                    PrefsManager.setNewsArticleFontAddition(newSizeAddition)
                    bodyTextView?.textSize = newTextSize
                }
                true
            }
            R.id.action_shrink_font -> {
                val newSizeAddition = PrefsManager.getNewsArticleFontAddition() - 1
                val newTextSize = defaultBodyTextSize + newSizeAddition.toFloat()
                // Mirrors the grow case with a floor of 8: baseline 16 allows offsets down to -8.
                if (newTextSize >= 8.0f) {
                    PrefsManager.setNewsArticleFontAddition(newSizeAddition)
                    bodyTextView?.textSize = newTextSize
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.news_article_fragment, container, false)
        val args = arguments ?: return view

        bodyTextView = view.findViewById(R.id.article_text_body)
        authorTextView = view.findViewById(R.id.article_author)
        publisherTextView = view.findViewById(R.id.article_publisher)

        // "defaults" according to our current stylesheet
        defaultBodyTextSize = AndroidUtils.calculateFontSize(bodyTextView!!.textSize)

        bodyTextView?.textSize = defaultBodyTextSize + PrefsManager.getNewsArticleFontAddition()
        val title = args.getString("title", "")
        // see if we need to restore some indications of an earlier fetch
        if (args.getBoolean("detailsAlreadyFetched", false)) {
            Log.d(TAG, "restoring previously fetched details")
            val body = args.getCharSequence("body")
            var bodyStr = body?.toString() ?: ""
	        
	        // Strip image tags from the body
	        bodyStr = bodyStr.replace("<img.+?>".toRegex(), "")
	        bodyTextView?.text = HtmlCompat.fromHtml(
                bodyStr,
                HtmlCompat.FROM_HTML_MODE_LEGACY,
                GlideImageGetter(bodyTextView!!),
                null
            )
            // Author and publisher are restored as the saved text with no parsing, while the body
            // is parsed as HTML again.
            publisherTextView?.text = args.getCharSequence("publisher")
            authorTextView?.text = args.getCharSequence("author")
        }

        // formulate the publication date into a nice, short, presentation
        val cal = Calendar.getInstance()
        // A missing pubDate reads as 0 here. ArticleActivity always puts a value, defaulting to
        // the current time.
        cal.timeInMillis = args.getLong("pubDate")
        // Locale.US fixes the month names in English, e.g. "Mar 05 14:30". Calendar.getInstance
        // uses the device's time zone.
        val simpleDateFormat = SimpleDateFormat("MMM dd HH:mm", Locale.US)

        view.findViewById<TextView>(R.id.article_title)?.text = title
        view.findViewById<TextView>(R.id.article_pubDate)?.text = simpleDateFormat.format(cal.time)

        val imageUrl = args.getString("imageUrl", "")
        if (!imageUrl.isNullOrEmpty()) {
            val scrollingImage = view.findViewById<ImageView>(R.id.article_image)
            // Glide.with(this) ties the load to this fragment's lifecycle. RESOURCE caches the
            // fitted result on disk rather than the original download.
            Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .fitCenter()
                .into(scrollingImage)
        }
        return view
    }

    /**
     * Populate views from a fetched article detail.
     * Called by the hosting activity when ViewModel emits new article state.
     */
    fun displayArticleDetail(detail: ArticleDetail) {
        // Strip image tags from the body
        val bodyStr = detail.body.replace("<img.+?>".toRegex(), "")
        // Unlike the restore path in onCreateView, the parsed text here has leading whitespace
        // trimmed.
        bodyTextView?.text = HtmlCompat.fromHtml(
            bodyStr,
            HtmlCompat.FROM_HTML_MODE_LEGACY,
            GlideImageGetter(bodyTextView!!),
            null
        ).trimStart() // drop leading whitespace from the rendered body
        authorTextView?.text = detail.author
        publisherTextView?.text = detail.publisher
    }

    companion object {
        private const val TAG = "ArticleFragment"
    }
}
