/*
 * Holds the title view of one topic item, found once when the holder is created.
 */
package com.belrivik.myearthlink.presentation.news.headlines

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrivik.myearthlink.R

class TopicsRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(R.id.title)
}
