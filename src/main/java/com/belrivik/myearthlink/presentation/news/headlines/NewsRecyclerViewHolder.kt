/*
 * Holds the views of one headline row. Only title must exist in every layout; image, category and
 * timeAgo are null in layouts without them.
 */
package com.belrivik.myearthlink.presentation.news.headlines

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrivik.myearthlink.R

class NewsRecyclerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val title: TextView = itemView.findViewById(R.id.title)
    val image: ImageView? = itemView.findViewById(R.id.image)
    val category: TextView? = itemView.findViewById(R.id.category)
    val timeAgo: TextView? = itemView.findViewById(R.id.timeAgo)
    var guid: String = ""
}
