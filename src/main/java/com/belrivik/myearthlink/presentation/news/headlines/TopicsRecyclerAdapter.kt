package com.belrivik.myearthlink.presentation.news.headlines

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

import androidx.recyclerview.widget.RecyclerView

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.PrefsManager
import com.yarolegovich.discretescrollview.DiscreteScrollView
import com.yarolegovich.discretescrollview.InfiniteScrollAdapter

class TopicsRecyclerAdapter : RecyclerView.Adapter<TopicsRecyclerViewHolder>(), View.OnClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TopicsRecyclerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.news_topics_item, parent, false)
        view.setOnClickListener(this)
        return TopicsRecyclerViewHolder(view)
    }

    override fun onBindViewHolder(holder: TopicsRecyclerViewHolder, position: Int) {
        // The list is rebuilt on every bind, and its order decides which topic a position shows.
        holder.title.text = topics.toList()[position]
        // The real topic index, read back by onClick.
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int {
        return topics.size
    }

    /**
     * "All" always comes first, followed by the meta map's keys that also appear in newsTopics, in
     * the map's order. A null newsTopics keeps all keys. Example: keys {a,b,c} with newsTopics
     * {b,x} gives [All, b].
     */
    val topics: Set<String>
        get() {
            val result = linkedSetOf("All")
            val topics = PrefsManager.getNewsTopicsMetaMap().keys.toMutableSet()
            PrefsManager.getNewsTopics()?.let { topics.retainAll(it) }
            result.addAll(topics)
            return result
        }

    override fun onClick(v: View) {
        Log.d(TAG, "View clicked")
        // The position comes from the view's tag, set in onBindViewHolder.
        val position = v.tag as? Int ?: return

        // Walk up the parents to the DiscreteScrollView and scroll it to the clicked position
        var el: ViewParent? = v.parent
        while (el != null) {
            if (el is DiscreteScrollView) {
                // The carousel's adapter is the infinite wrapper: scroll to the topic's nearest copy.
                el.smoothScrollToPosition((el.adapter as? InfiniteScrollAdapter<*>)?.getClosestPosition(position) ?: position)
                break
            }
            // The walk stops at the first non-View parent, so nothing scrolls without a
            // DiscreteScrollView ancestor.
            el = if (el is View) el.parent else null
        }
    }

    companion object {
        private const val TAG = "TopicsRecyclerAdapter"
    }
}
