/*
 * A BaseAdapter over adapterArray: count, item and id come straight from the list and its
 * positions, and getView fills a settings row from the entry at the same position. Changing or
 * replacing adapterArray needs notifyDataSetChanged before the list shows it.
 */
package com.belrivik.myearthlink.presentation.about.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.about.ui.AboutActivity.AboutListEntry

/**
 * Shows the about menu entries in their list order, one settings-style row each with the entry's
 * text.
 */
class AboutListAdapter(
    var mContext: Context,
    var adapterArray: ArrayList<AboutListEntry>
) : BaseAdapter() {

    /**
     * Built once from the initial mContext; reassigning mContext later does not change it.
     */
    private val mInflater: LayoutInflater = LayoutInflater.from(mContext)

    override fun getCount(): Int {
        return adapterArray.size
    }

    override fun getItem(position: Int): Any {
        return adapterArray[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as is; only its text is set again below.
        val view = convertView ?: mInflater.inflate(R.layout.ma_settings_item, parent, false)
        val textView = view.findViewById<TextView>(R.id.ma_settings_item_textview)
        textView.text = adapterArray[position].mText
        return view
    }
}
