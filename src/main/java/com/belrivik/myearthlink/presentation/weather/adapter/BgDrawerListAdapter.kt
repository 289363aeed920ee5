package com.belrivik.myearthlink.presentation.weather.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.ui.DrawerListAdapter

class BgDrawerListAdapter(context: Context, items: MutableList<BgDrawerListItem>) :
    DrawerListAdapter<BgDrawerListItem>(items) {
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // This reuses convertView when given. The ids looked up below must all exist in
        // main_bgdrawer_item.
        val view: View = convertView
            ?: inflater.inflate(R.layout.main_bgdrawer_item, parent, false)

        val title = view.findViewById<TextView>(R.id.title)
        val extra = view.findViewById<TextView>(R.id.extra)
        val icon = view.findViewById<ImageView>(R.id.icon)
        val background = view.findViewById<ImageView>(R.id.background)

        // If an item is not a BgDrawerListItem, the view is returned as is, so a reused view keeps
        // the previous row's content.
        val item = getItem(position) as? BgDrawerListItem ?: return view

        title.text = item.mTitle
        extra.text = item.mExtra
        icon.setImageResource(item.mIcon)
        background.setImageResource(item.mBackground)

        // Apply per-item text color
        val color = ContextCompat.getColor(
            MyEarthLink.appContext,
            item.mTextColor
        )
        title.setTextColor(color)
        extra.setTextColor(color)

        return view
    }
}
