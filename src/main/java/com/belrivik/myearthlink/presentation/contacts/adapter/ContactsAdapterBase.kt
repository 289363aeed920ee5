/*
 * Holds a contact list and an optional filtered copy, and tracks which single row is swiped open.
 * getItem and getCount read the filtered list whenever it is non-null and the full list otherwise.
 * The filter builds the filtered list from a prefix, and an empty prefix clears it. The swipe
 * callbacks record the open SwipeLayout, the item id from its ViewHolder tag and its offset, and
 * any other open row is reset when a new one opens.
 */
package com.belrivik.myearthlink.presentation.contacts.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import com.belrivik.myearthlink.managers.ContactManager
import ru.rambler.libs.swipe_layout.SwipeLayout

/**
 * Base class for adapters that populate AB contact lists.
 *
 * @param T The type of the objects used to populate the list.
 */
abstract class ContactsAdapterBase<T>(val context: Context, private var objects: List<T>) :
    BaseAdapter(), Filterable, SwipeLayout.OnSwipeListener where T : ContactManager.FilterableContact {
    private var contactFilter: ContactArrayFilter? = null
    private var filteredObjects: List<T>? = null
    var currentOpen: SwipeLayout? = null
    var currentOpenOffset = 0
    var currentOpenId: String? = null

    fun getItems(): List<T> {
        return objects
    }

    /**
     * filteredObjects is left as it is, so while a filter is active the count and items still come
     * from the old filtered list until the filter runs again.
     */
    open fun setItems(newObjects: List<T>) {
        this.objects = newObjects
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): T? {
        return if (filteredObjects != null) {
            // getOrNull returns null for any out-of-range index, negative ones included.
            filteredObjects!!.getOrNull(position)
        } else if (position >= 0 && position < getCount()) {
            objects[position]
        } else {
            null
        }
    }

    override fun getCount(): Int {
        return if (filteredObjects != null) {
            filteredObjects!!.size
        } else objects.size
    }

    /**
     * Filtered results are stored in a separate list, so this gives access to the size of the
     * unfiltered items, unlike [ContactsAdapterBase.getCount].
     * @return Unfiltered count
     */
    fun getOriginalCount(): Int {
        return objects.size
    }

    /**
     * @param index The item to return
     * @return Item from the unfiltered list
     */
    fun getOriginalItem(index: Int): T {
        // There is no bounds check, so an index outside the full list throws.
        return objects[index]
    }

    override fun getFilter(): Filter {
        // One filter instance is created on first use and reused afterwards.
        if (contactFilter == null) {
            contactFilter = ContactArrayFilter()
        }
        return contactFilter!!
    }

    /**
     * Animates the open row closed and resets all three tracking fields, so no row counts as open.
     */
    fun clearSwipe() {
        currentOpen?.let {
            currentOpen!!.animateReset()
        }
        currentOpen = null
        currentOpenId = null
        currentOpenOffset = 0
    }

    override fun onBeginSwipe(swipeLayout: SwipeLayout, moveToRight: Boolean) {
        // An offset of 0 means the row was at rest, so this swipe opens it. A row at offset -70
        // moving right, or at a positive offset moving left, is heading back to rest and clears
        // the tracking.
        if (swipeLayout.offset == 0) {

            // Was previously resting, set new current open
            setCurrentOpen(swipeLayout, moveToRight)
            Log.d(TAG, "Swiping Open")
        } else if (swipeLayout.offset > 0 && !moveToRight ||
            swipeLayout.offset < 0 && moveToRight
        ) {

            // Moving closed
            clearSwipe()
            Log.d(TAG, "Swiping Closed")
        }
    }

    override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) {
        Log.d(
            TAG, "onSwipeClampReached: " + (if (moveToRight) "right" else "left") +
                    ", offset: " + swipeLayout.offset
        )
    }

    override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {
        // Records the offset where the row settled against its edge.
        currentOpenOffset = swipeLayout.offset
    }

    override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {
        currentOpenOffset = swipeLayout.offset
    }

    fun setCurrentOpen(swipelayout: SwipeLayout?, moveToRight: Boolean) {
        val holder = swipelayout?.tag as? ViewHolder
        // This runs when the layout is a different view, or the same view recycled for another
        // item whose holder id no longer matches currentOpenId.
        if (swipelayout != currentOpen || (holder != null && holder.abItemId != currentOpenId)) {
            if (currentOpen != null && currentOpen != swipelayout) {
                currentOpen!!.animateReset()
            }
            currentOpenOffset = 0
            if (swipelayout != null) {
                currentOpen = swipelayout
                if (holder != null) {
                    currentOpenId = holder.abItemId
                }
                // Opening to the right stores 0 and opening to the left stores SWIPE_OPEN_OFFSET,
                // which is -70.
                currentOpenOffset = if (moveToRight) 0 else SWIPE_OPEN_OFFSET
            }
        }
    }

    /**
     * Holds the identifiers of a ListView item; read from the tag of a swiped row.
     */
    open class ViewHolder(view: View) {
        var abItemId: String? = null
        var id: Long = 0
        var position = 0
    }

    // Filter Class
    private inner class ContactArrayFilter : Filter() {
        override fun performFiltering(prefix: CharSequence?): FilterResults {
            val results = FilterResults()
            val prefixString = prefix?.toString()
            val count = getOriginalCount()
            // A null or empty prefix leaves results.values null, and publishResults turns that
            // into a null filtered list, which brings back the full list.
            if (!TextUtils.isEmpty(prefixString)) {
                val newItems = ArrayList<T>(count)
                // Matches keep their order from the full list, and each is tested with
                // satisfiesFilter on the prefix text.
                for (contact in objects) {
                    if (contact.satisfiesFilter(prefix?.toString() ?: "")) {
                        newItems.add(contact)
                    }
                }
                results.values = newItems
                results.count = newItems.size
            }
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val values = results?.values
            // Any value that is not a List, null included, clears the filtered list.
            filteredObjects = if (values is List<*>) {
                values as List<T>
            } else {
                null
            }
            notifyDataSetChanged()
        }
    }

    companion object {
        private const val TAG = "ContactsAdapterBase"
        const val SWIPE_OPEN_OFFSET = -70
    }
}
