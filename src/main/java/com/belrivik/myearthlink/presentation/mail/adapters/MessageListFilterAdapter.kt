/*
 * Drives a spinner whose closed view shows the current folder name, the active filters and a
 * filtered message count, and whose drop-down lists the filter options with check boxes. mChecks
 * holds one flag per option. Index 0 means no filter, and it is kept true exactly when none of
 * options 1 to 6 is set. Each selection updates mChecks and hands the resulting filter string to
 * the OnFilterChangedListener. When filtering finishes, onFilteringComplete refreshes the count
 * from the message list adapter.
 */
package com.belrivik.myearthlink.presentation.mail.adapters

import android.content.res.Configuration
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.FilteringCompleteListener
import com.belrivik.myearthlink.ui.ELSpinnerAdapter
import com.belrivik.myearthlink.util.AndroidUtils
import java.util.Locale

class MessageListFilterAdapter : BaseAdapter(), ELSpinnerAdapter, FilteringCompleteListener {
    private val mItems = MyEarthLink.appContext.resources.getStringArray(R.array.mail_filters)
    // Index 0 is the "no filter" entry
    val mChecks = BooleanArray(mItems.size).apply { this[0] = true }

    /**
     * Points at the count view of the most recently inflated title view, because getView replaces
     * it on each call; setFilteredCount writes into it.
     */
    private var mFolderNameMessageCount: TextView? = null
    private var mOnFilterChangedListener: OnFilterChangedListener? = null

    fun setOnFilterChangedListener(listener: OnFilterChangedListener?) {
        mOnFilterChangedListener = listener
    }

    /**
     * Clears every filter and sets index 0, then notifies the listener with an empty filter
     * string.
     */
    fun resetFilter() {
        mChecks.fill(false)
        mChecks[0] = true
        mOnFilterChangedListener?.onFilterChanged(filterString)
    }

    val isFiltering: Boolean
        get() = !mChecks[0]

    override fun getCount(): Int {
        return mItems.size
    }

    override fun getItem(position: Int): Any {
        return mItems[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Inflates a fresh title view on every call and ignores convertView. With a filter active,
     * landscape shrinks the title and count by 4 from the computed size, the subtext shows a list
     * such as Read, Flagged, and the count is filled in. With no filter, the count text is
     * cleared.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val newView = LayoutInflater.from(parent.context).inflate(R.layout.mail_filter_list_title, parent, false)
        val titleText = newView.findViewById<TextView>(R.id.filter_title_text)
        mFolderNameMessageCount = newView.findViewById(R.id.filter_title_count)
        val subtext = newView.findViewById<TextView>(R.id.filter_title_subtext)
        titleText.text = FolderManager.singleton().getCurrentFolderShortName()
        val filterString = filterDisplayString
        if (filterString.isNotEmpty()) {
            if (MyEarthLink.appContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val fontSize = AndroidUtils.calculateFontSize(titleText.textSize) - 4
                titleText.textSize = fontSize
                mFolderNameMessageCount?.textSize = fontSize
            }
            subtext.visibility = View.VISIBLE
            subtext.text = filterString
            setFilteredCount()
        } else mFolderNameMessageCount?.text = null
        return newView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        var itemView = convertView
        if (null == itemView) itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.mail_filter_list_item, parent, false)
        val text = itemView!!.findViewById<TextView>(R.id.filter_list_text)
        val sel = itemView.findViewById<CheckBox>(R.id.selected)
        text.text = mItems[position]
        // Unchecked boxes are dimmed to a quarter opacity as well as being unchecked.
        sel.alpha = if (mChecks[position]) 1.0f else 0.25f
        sel.isChecked = mChecks[position]
        return itemView
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (position < 0 || position >= mChecks.size) return
        if (position == 0) resetFilter()
        else {
            // Toggles the tapped option, clears its opposite, then recomputes index 0. For
            // example, with Read set, tapping Unread (2) sets 2 and clears 1, so index 0 stays
            // false.
            mChecks[position] = !mChecks[position]
            // Each filter clears its opposite
            when (position) {
                1 -> mChecks[2] = false
                2 -> mChecks[1] = false
                3 -> mChecks[4] = false
                4 -> mChecks[3] = false
                5 -> mChecks[6] = false
                6 -> mChecks[5] = false
            }
            mChecks[0] = !(1..6).any { mChecks[it] }
        }
        mOnFilterChangedListener?.onFilterChanged(filterString)
        // Clears the spinner's selection so that picking the same item again is treated as a new
        // selection.
        parent?.setSelection(-1)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Prefixes the display list with FilterFlags=, for example FilterFlags=Unread, Attachments; it
     * is empty when no filter is set.
     */
    val filterString: String
        get() = filterDisplayString.let { if (it.isEmpty()) "" else "FilterFlags=$it" }

    /**
     * Joins the names of the set options 1 to 6 in index order with a comma and a space; it is
     * empty whenever index 0 is set.
     */
    val filterDisplayString: String
        get() = if (mChecks[0]) "" else ArrayList<String>().apply {
            if (mChecks[1]) add("Read"); if (mChecks[2]) add("Unread"); if (mChecks[3]) add("Flagged")
            if (mChecks[4]) add("Unflagged"); if (mChecks[5]) add("Attachments"); if (mChecks[6]) add("No Attachments")
        }.joinToString(", ")

    /**
     * Shows the message list adapter's current count in parentheses, for example (12); it does
     * nothing if there is no such adapter.
     */
    private fun setFilteredCount() {
        val adapter = MessageManager.singleton().getMessageListAdapter() ?: return
        mFolderNameMessageCount?.text = String.format(Locale.US, "(%d)", adapter.count)
    }

    /**
     * Runs when filtering ends: it updates the count and asks the spinner to redraw its views.
     */
    override fun onFilteringComplete() {
        setFilteredCount()
        notifyDataSetChanged()
    }

    interface OnFilterChangedListener {
        fun onFilterChanged(filterString: String)
    }
}
