/*
 * Lists message search results in a ListView and reuses row views through a holder stored in each
 * view's tag. The owner supplies the result list and sets the query and search type. getView then
 * fills in the folder, sender, date, size, subject, flag and attachment icons and the first body
 * line. It highlights query words in the fields that the search type selects, and unread rows get
 * a bold sender and a visible unread marker.
 */
package com.belrivik.myearthlink.presentation.mail.adapters

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.models.MessageListItemData
import java.util.Locale

open class MessageSearchListAdapter(
    items: MutableList<MessageListItemData>,
) : BaseAdapter() {
    /**
     * Holds the list passed in, not a copy, so addItems, removeItem and clearMessages change the
     * caller's list directly.
     */
    private var mItems: MutableList<MessageListItemData> = items
    private val mHighLightColor: Int = MyEarthLink.appContext.resources.getColor(R.color.darkorange)

    private var mSearchTerms: Array<String>? = null
    private var mSearchType: Int = -1

    fun setItems(items: MutableList<MessageListItemData>) {
        mItems = items
        notifyDataSetChanged()
    }

    fun addItems(
        items: List<MessageListItemData>, reset: Boolean,
    ) {
        if (reset) {
            mItems.clear()
        }
        mItems.addAll(items)
        notifyDataSetChanged()
    }

    fun removeItem(item: MessageListItemData?) {
        // The list is redrawn only when something was actually removed.
        if (item != null && mItems.remove(item)) notifyDataSetChanged()
    }

    /**
     * Wraps each Message in a new MessageListItemData, so a stored entry is removed only if that
     * class's equality matches it.
     */
    fun removeItems(messages: List<Message>) {
        for (message in messages) removeItem(MessageListItemData(message))
    }

    fun clearMessages() {
        mItems.clear()
        notifyDataSetChanged()
    }

    /**
     * Splits the trimmed query on single spaces, so "foo  bar" gives foo, an empty term and bar,
     * and colorize skips the empty term. Setting the query does not redraw the rows.
     */
    fun setSearchString(query: String?) {
        mSearchTerms = if (query.isNullOrEmpty()) null
        else query.trim().split(" ").toTypedArray()
    }

    fun setSearchType(type: Int) {
        mSearchType = type
    }

    override fun getCount(): Int {
        return mItems.size

    }

    override fun getItem(position: Int): MessageListItemData? {
        return if (position in mItems.indices) mItems[position] else null
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: SearchViewHolder

        if (convertView == null) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.mail_search_listview_item, parent, false)
            holder = SearchViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as SearchViewHolder
        }

        // A position outside the list returns the view as it is, still showing whatever it showed
        // last.
        val item = getItem(position) ?: return view

        val folder = FolderManager.singleton().getFolderData(item.message.getFolderId())
        holder.folderField.text = folder?.mShortName ?: ""

        // Search type 5 highlights every field; 1, 3 and 4 highlight sender, subject and body
        holder.senderField.text =
            if (mSearchType == 5 || mSearchType == 1) colorize(
                item.displayFrom
            ) else item.displayFrom
        holder.senderField.setTypeface(null, if (!item.isSeen) Typeface.BOLD else Typeface.NORMAL)

        holder.unreadIndicator.visibility = if (item.isSeen) View.GONE else View.VISIBLE

        holder.dateField.text = item.displayDate
        // Divides getSize() by one million and prints three decimals, so 2500000 becomes 2.500 MB.
        holder.sizeField.text = String.format(Locale.US, "%.3f MB", item.message.getSize() / 1e6)

        holder.subjectField.text = if (mSearchType == 5 || mSearchType == 3) colorize(
            item.subject
        ) else item.subject

        holder.flaggedIcon.visibility = if (item.isFlagged) View.VISIBLE else View.GONE
        holder.attachmentIcon.visibility = if (item.message.attachCount > 0) View.VISIBLE else View.GONE
        holder.flaggedIcon.setImageResource(item.flaggedIcon)
        holder.attachmentIcon.setImageResource(item.attachmentIcon)

        val body = item.message.getPlainTextFirstLine()
        holder.bodyField.text = if (mSearchType == 5 || mSearchType == 4) colorize(
            body
        ) else body

        return view
    }

    /**
     * Returns txt unchanged when there are no terms or txt is null. Otherwise each
     * case-insensitive match of each term is colored only where it starts the text or follows a
     * character that is neither a letter nor a digit. For example, the term an is colored in an
     * apple but not inside plan.
     */
    private fun colorize(txt: String?): CharSequence? {
        if (!mSearchTerms.isNullOrEmpty() && txt != null) {
            val spannable: Spannable = SpannableString.valueOf(txt)
            for (term in mSearchTerms!!) {
                // An empty term would match at the same index forever
                if (term.isEmpty()) continue
                var start = 0
                while (txt.indexOf(term, start, ignoreCase = true).also { start = it } >= 0) {
                    if (start == 0 || !txt[start - 1].isLetterOrDigit()) spannable.setSpan(
                        ForegroundColorSpan(mHighLightColor),
                        start,
                        start + term.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Moving past the match stops the loop from finding the same index again.
                    start += term.length
                }
            }
            return spannable
        } else return txt
    }

    /**
     * Looks up every child view once, when the row is inflated; getView then reuses the holder
     * through the view's tag.
     */
    private class SearchViewHolder(view: View) {
        val folderField: TextView = view.findViewById(R.id.folder)
        val senderField: TextView = view.findViewById(R.id.sender)
        val dateField: TextView = view.findViewById(R.id.date)
        val subjectField: TextView = view.findViewById(R.id.subject)
        val bodyField: TextView = view.findViewById(R.id.body)
        val sizeField: TextView = view.findViewById(R.id.size)
        val unreadIndicator: ImageView = view.findViewById(R.id.unread_indicator)
        val flaggedIcon: ImageView = view.findViewById(R.id.flagged)
        val attachmentIcon: ImageView = view.findViewById(R.id.attachment)
    }
}
