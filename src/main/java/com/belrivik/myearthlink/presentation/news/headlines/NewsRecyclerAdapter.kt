/*
 * Shows news headlines in a list whose rows use one of three layouts, chosen per position from
 * whether the headline has an image. ListAdapter diffs each submitted list with
 * HeadlineDiffCallback. onBindViewHolder fills the text, sets a click that opens ArticleActivity
 * with the headline's fields as extras, and starts a Glide thumbnail load. onViewRecycled clears
 * that load.
 */
package com.belrivik.myearthlink.presentation.news.headlines

import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.data.model.NewsHeadline
import com.belrivik.myearthlink.presentation.news.article.ArticleActivity
import com.belrivik.myearthlink.util.NetworkUtils
import com.belrivik.myearthlink.util.TimeAgo

class NewsRecyclerAdapter : ListAdapter<NewsHeadline, NewsRecyclerViewHolder>(HeadlineDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsRecyclerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any unknown view type falls back to the no-image layout.
        val layout = when (viewType) {
            VIEW_TYPE_SMALL_IMAGE -> R.layout.news_list_small_image_item
            VIEW_TYPE_LARGE_IMAGE -> R.layout.news_list_large_image_item
            VIEW_TYPE_NO_IMAGE -> R.layout.news_list_small_noimage_item
            else -> R.layout.news_list_small_noimage_item
        }
        val view = inflater.inflate(layout, parent, false)
        return NewsRecyclerViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return when {
            item.hasImage -> {
                // Every fourth position gets the large layout: image headlines at positions 0, 4
                // and 8 are large, one at 5 is small, and a headline without an image at 4 still
                // uses the no-image layout. The type depends on position, so an item that moves
                // may change layout.
                if (position % 4 == 0) {
                    VIEW_TYPE_LARGE_IMAGE
                } else {
                    VIEW_TYPE_SMALL_IMAGE
                }
            }
            else -> VIEW_TYPE_NO_IMAGE
        }
    }

    override fun onBindViewHolder(holder: NewsRecyclerViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.guid = item.guid

        holder.category?.text = item.category
        // pubMillis is in milliseconds and is passed to howLongAgo in seconds, so 1,500,000
        // becomes 1500.
        holder.timeAgo?.text = TimeAgo.howLongAgo(item.pubMillis / 1000)

        holder.itemView.setOnClickListener {
            val context = holder.itemView.context
            // When the network check fails, the click does nothing.
            if (NetworkUtils.isNetworkAvailable(context, true, true)) {
                val intent = Intent(context, ArticleActivity::class.java)
                intent.putExtra("guid", item.guid)
                intent.putExtra("title", item.title)
                intent.putExtra("category", item.category)
                intent.putExtra("categoryKey", item.categoryKey)
                intent.putExtra("pubDate", item.pubMillis)
                intent.putExtra("imageUrl", item.imageUrl)
                context.startActivity(intent)
            }
        }

        // The view type is worked out again here, so images load only in image layouts, and only
        // when the row has an ImageView and a non-empty URL.
        when(getItemViewType(position)) {
            VIEW_TYPE_SMALL_IMAGE, VIEW_TYPE_LARGE_IMAGE -> {
                if(holder.image != null && item.imageUrl.isNotEmpty()) {
                    Glide.with(holder.image.context)
                            .asBitmap()
                            .load(item.imageUrl)
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                            .placeholder(R.color.gray)
                            .error(R.color.gray)
                            .centerCrop()
                            .into(holder.image)
                }
            }
        }
    }

    override fun onViewRecycled(holder: NewsRecyclerViewHolder) {
        super.onViewRecycled(holder)
        // Clearing the Glide request stops a late image from landing in a view that now shows
        // another headline.
        holder.image?.let { Glide.with(it.context).clear(it) }
    }

    private class HeadlineDiffCallback : DiffUtil.ItemCallback<NewsHeadline>() {
        /**
         * Rows count as the same headline when their guid matches, and as unchanged only when the
         * whole objects are equal.
         */
        override fun areItemsTheSame(oldItem: NewsHeadline, newItem: NewsHeadline) = oldItem.guid == newItem.guid
        override fun areContentsTheSame(oldItem: NewsHeadline, newItem: NewsHeadline) = oldItem == newItem
    }

    companion object {
        /**
         * These values only need to be distinct, since onCreateViewHolder and getItemViewType
         * compare them.
         */
        private const val VIEW_TYPE_SMALL_IMAGE = 0
        private const val VIEW_TYPE_NO_IMAGE = 1
        private const val VIEW_TYPE_LARGE_IMAGE = 2
    }
}
