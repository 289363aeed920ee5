package com.belrivik.myearthlink.presentation.backgroundMailRefresh.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync.IMailFetchIntervalCallback

/**
 * Rows are the entries of mail_fetch_interval_names in array order, so a row's position is also
 * its index in that array.
 */
class MailFetchIntervalAdapter(context: Context, private val iSortingCallback: IMailFetchIntervalCallback) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val dataList: ArrayList<String> = ArrayList()
    /**
     * Row 1 is ticked until getCurrentSelectedPosition sets another index.
     */
    private var currentSelectedPosition: Int = 1

    init {
        val array = context.resources.getStringArray(R.array.mail_fetch_interval_names)
        dataList.addAll(array)
    }

    private inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var sortingText: TextView = itemView.findViewById(R.id.sortingText)
        var greenTick: ImageView = itemView.findViewById(R.id.greenTick)
        init {
            itemView.setOnClickListener {
                // bindingAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is
                // detached or pending removal, and that value reaches the callback unchanged.
                iSortingCallback.onMailFetchIntervalSelected(bindingAdapterPosition)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.sort_by_row_item, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            holder.sortingText.text = dataList[position]
            // Both branches are needed because recycled rows keep the tick visibility from their
            // last bind.
            if(currentSelectedPosition == position) {
                holder.greenTick.visibility = View.VISIBLE
            }else {
                holder.greenTick.visibility = View.GONE
            }
        }
    }

    public fun getCurrentSelectedPosition(pos : Int){
        currentSelectedPosition = pos
        // Every row is rebound so the old tick clears and the new one shows.
        notifyDataSetChanged()
    }
}
