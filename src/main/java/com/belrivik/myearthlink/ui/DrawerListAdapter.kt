/*
 * Binds a list of DrawerListItem values to drawer rows inflated from main_drawer_item, reusing
 * convertView when given and filling the title, extra text and icon from each item.
 */
package com.belrivik.myearthlink.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink

open class DrawerListAdapter<T : DrawerListItem>(items: MutableList<T>) : BaseAdapter() {
    /**
     * Mutable and public; after changing or replacing it, call notifyDataSetChanged so the list
     * redraws.
     */
    var items: MutableList<T>
    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): T {
        // An out-of-range position falls back to the first item, e.g. position 5 on a 3-item list
        // returns items[0]; an empty list throws IndexOutOfBoundsException.
        return if (position < 0 || position >= items.size) items[0] else items[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view: View
        // Inflates with the application context, so new rows take the app theme rather than the
        // parent's.
        view = convertView ?: LayoutInflater.from(MyEarthLink.appContext).inflate(R.layout.main_drawer_item, parent, false)
        val textTitle = view.findViewById<TextView>(R.id.title)
        val textExtra = view.findViewById<TextView>(R.id.extra)
        val img = view.findViewById<ImageView>(R.id.icon)
        val item = getItem(position)
        textTitle.setText(item.mTitle)
        textExtra.text = item.mExtra
        img.setImageResource(item.mIcon)
        return view
    }

    init {
        this.items = items
    }
}
