/*
 * Shows four fixed sort choices in a RecyclerView and marks the selected row with a tick. A tap on
 * a row sends its adapter position to the callback. The adapter never moves the selection itself,
 * so the owner must call getCurrentSelectedPosition with the chosen index to move the tick and
 * rebind all rows.
 */
package com.belrivik.myearthlink.presentation.mail.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrivik.myearthlink.R

class SortByAdapter(private val iSortingCallback: ISortingCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val dataList: ArrayList<String> = arrayListOf()
    /**
     * Starts at 1, so the second entry, Date Desc, is ticked until the owner sets another
     * position.
     */
    private var currentSelectedPosition = 1

    init {
        dataList.add("Date Asc")
        dataList.add("Date Desc")
        dataList.add("Size Asc")
        dataList.add("Size Desc")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.sort_by_row_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.sortingText.text = dataList[position]

            // Both branches set visibility, so a recycled holder never keeps a stale tick from an
            // earlier position.
            if (currentSelectedPosition == position) {
                holder.greenTick.visibility = View.VISIBLE
            } else {
                holder.greenTick.visibility = View.GONE
            }

        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    private inner class ViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        lateinit var sortingText: TextView
        lateinit var greenTick: ImageView

        init {
            sortingText = itemView.findViewById(R.id.sortingText)
            greenTick = itemView.findViewById(R.id.greenTick)

            itemView.setOnClickListener {
                // bindingAdapterPosition is read at tap time, so it reflects the row's current
                // place in the list rather than the one it had when the holder was created.
                iSortingCallback.onSortingSelected(bindingAdapterPosition)
            }
        }
    }

    /**
     * Sets the ticked row to pos. notifyDataSetChanged rebinds every row, so the old tick is
     * cleared and the new one is shown.
     */
    fun getCurrentSelectedPosition(pos: Int) {
        currentSelectedPosition = pos
        notifyDataSetChanged()
    }
}
