/*
 * Backs a list of mailbox profile Items in which each row shows "first last" as the name, plus the
 * email. Rows use a view holder kept in the row's tag, so recycled rows skip the view lookups.
 * updateMenuList replaces the whole list and asks the view to redraw.
 */
package com.belrivik.myearthlink.presentation.profile.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.profile.model.mailboxes.Item

class ProfileListAdapter(
    var mContext: Context,
    var adapterArray: ArrayList<Item>
) : BaseAdapter() {

    fun updateMenuList(menuList: ArrayList<Item>) {
        // The given list is stored by reference rather than copied, so later changes the caller
        // makes to it show up on the next redraw.
        this.adapterArray = menuList
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return adapterArray.size
    }

    override fun getItem(position: Int): Any {
        return adapterArray[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are simply positions, so they do not stay stable across list updates.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // view holder pattern

        var rowView = convertView
        val viewHolder: ViewHolder
        val infalInflater =
            mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A null convertView means no recycled row is available, so a new row is inflated and a
        // holder is attached to it. Otherwise the holder cached in the row's tag is reused.
        if (rowView == null) {
            viewHolder = ViewHolder()
            rowView = infalInflater.inflate(R.layout.ma_profile_list_item, parent, false)
            viewHolder.nameView = rowView.findViewById<View>(R.id.ma_profile_name) as TextView?
            viewHolder.emailView = rowView.findViewById<View>(R.id.ma_profile_email) as TextView?
            rowView.tag = viewHolder
        } else {
            viewHolder = rowView.tag as ViewHolder
        }

        // If either name part is null, the string template writes the word null into the displayed
        // name.
        val displayName = "${adapterArray[position].firstName} ${adapterArray[position].lastName}"

        viewHolder.nameView?.text = displayName

        viewHolder.emailView?.text = adapterArray[position].email


        return rowView!!

    }

    private class ViewHolder {
        var nameView: TextView? = null
        var emailView: TextView? = null
    }
}
