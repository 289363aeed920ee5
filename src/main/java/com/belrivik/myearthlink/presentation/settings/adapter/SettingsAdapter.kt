/*
 * Fills the settings list from SettingsListEntry objects, inflating a header layout or an item
 * layout according to each entry's mType. Recycled rows keep a ViewHolder in their tag, so views
 * are looked up only when a row is first inflated. On every bind, item rows are restyled from
 * AILoginManager state. The multifactor, security question and biometric entries are greyed out
 * when getHasElnkEmail is false. The block sender list entry gets a light grey background when the
 * user is not logged in. updateMenuList swaps in a new list and asks the list to redraw.
 */
package com.belrivik.myearthlink.presentation.settings.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.settings.entry.SettingsListEntry

class SettingsAdapter(
    var mContext: Context,
    var adapterArray: ArrayList<SettingsListEntry>
) : BaseAdapter() {

    /**
     * Fetched once from the context and reused for every inflate in getView.
     */
    var mInflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show up
     * here.
     */
    fun updateMenuList(menuList: ArrayList<SettingsListEntry>) {
        adapterArray = menuList
        notifyDataSetChanged()
    }

    /**
     * The returned mType must lie between 0 and TYPE_MAX_COUNT minus one, because the list uses it
     * to pick a recycle pool.
     */
    override fun getItemViewType(position: Int): Int {
        return adapterArray[position].mType
    }

    override fun getViewTypeCount(): Int {
        return SettingsListEntry.TYPE_MAX_COUNT
    }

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
        var convertView = convertView
        val type = getItemViewType(position)
        val entry = adapterArray[position]
        val holder: ViewHolder
        // A non-null convertView comes from the pool of the same view type, so its tag holds a
        // holder built for the matching layout.
        if (convertView == null) {

            holder = ViewHolder()
            // 0 is a section header, 1 a regular item
            when (type) {
                SettingsListEntry.TYPE_HEADER -> {
                    convertView = mInflater.inflate(R.layout.ma_settings_header, parent, false)
                    holder.textView = convertView.findViewById(R.id.ma_header_textview)
                    convertView.tag = holder
                }
                SettingsListEntry.TYPE_ITEM -> {
                    convertView = mInflater.inflate(R.layout.ma_settings_item, parent, false)
                    holder.textView = convertView.findViewById(R.id.ma_settings_item_textview)
                    holder.container = convertView.findViewById(R.id.container)
                    // The layout's original colors are saved so that a recycled row that was
                    // greyed out can be restored at the reset below.
                    holder.defaultTextColors = holder.textView!!.textColors
                    convertView.tag = holder
                }
            }
        } else {
            holder = convertView.tag as ViewHolder
        }
        if (type == SettingsListEntry.TYPE_ITEM) {
            // Color is set on every bind in both branches, because a recycled row may still carry
            // the gray set for a different entry.
            if (!AILoginManager.getHasElnkEmail() && (
                entry.mOperation == SettingsListEntry.MENU_ACTION_MULTIFACTOR_AUTHRNTICATION
                    || entry.mOperation == SettingsListEntry.MENU_ACTION_SECURITY_QUESTION
                    || entry.mOperation == SettingsListEntry.MENU_ACTION_LOGIN_BIOMETRIC
            )

            ) {
                holder.textView!!.setTextColor(ContextCompat.getColor(mContext, R.color.gray))
            } else {
                holder.textView!!.setTextColor(holder.defaultTextColors!!)
            }
            // Background is also always reset to white otherwise, so recycled rows do not keep the
            // gray.
            if (entry.mOperation == SettingsListEntry.MENU_ACTION_BLOCK_SENDER_LIST && !AILoginManager.isLoggedIn) {
                holder.container!!.setBackgroundColor(ContextCompat.getColor(mContext, R.color.lp_light_gray_1))
            } else {
                holder.container!!.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
            }
        }
        // Header rows fill only textView. container and defaultTextColors stay null for them,
        // which is why those fields are used only for TYPE_ITEM.
        holder.textView!!.text = entry.mText
        return convertView!!
    }

    /**
     * Stored in the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        var container: LinearLayout? = null
        var textView: TextView? = null
        var defaultTextColors: ColorStateList? = null
    }
}
