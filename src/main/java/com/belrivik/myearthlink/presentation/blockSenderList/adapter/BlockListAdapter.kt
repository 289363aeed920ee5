/*
 * Shows a list of blocked-sender strings in a RecyclerView, lets the user filter it and check
 * entries. setOriginalList stores a full copy. The filter reads only that copy, and its results
 * are shown through submitList, which diffs items by plain string equality. Checked state lives in
 * a sparse array keyed by position: user presses set it and report to the callback, and each list
 * change moves it across by entry value. The empty view is shown or hidden on every list change,
 * so filtering before setOriginalList yields nothing.
 */
package com.belrivik.myearthlink.presentation.blockSenderList.adapter

import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.ui.AutoResizeTextView

class BlockListAdapter(
    private val adapterCallback: BlockSenderListAdapterCallback,
    private val emptyView: View
) : ListAdapter<String, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<String>() {
    override fun areItemsTheSame(
        oldItem: String,
        newItem: String
    ): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(
        oldItem: String,
        newItem: String
    ): Boolean {
        return (oldItem == newItem)
    }
}), Filterable {
    // Keys are positions in the currently shown list. Unchecking stores false rather than removing
    // the key.
    private val selectedContacts: SparseBooleanArray = SparseBooleanArray()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var contactName: AutoResizeTextView = itemView.findViewById(R.id.contactName)
        var contactCheckBox: CheckBox = itemView.findViewById(R.id.contactSelector)

        init {
            // Reacts only to presses, so setting isChecked while binding neither records a
            // selection nor fires the callback.
            contactCheckBox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (buttonView.isPressed) {
                    selectedContacts.put(bindingAdapterPosition, isChecked)
                    adapterCallback.onClick(
                        currentList.get(bindingAdapterPosition),
                        bindingAdapterPosition,
                        isChecked
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val itemView: View =
            LayoutInflater.from(parent.context).inflate(R.layout.block_sender_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        if (holder is ViewHolder) {
            val viewHolder: ViewHolder = holder
            // A recycled row must be reset explicitly; positions with no key default to unchecked.
            viewHolder.contactCheckBox.isChecked = selectedContacts[position, false]
            // Wildcard entries are shown without their leading "*" / "*." prefix
            if (getItem(position).startsWith("*.")) {
                viewHolder.contactName.text = getItem(position)?.replaceFirst("\\*\\.".toRegex(), "")
            } else if (getItem(position).startsWith("*")) {
                // For example, "**.a.com" loses its first "*" and then "*.", showing "a.com",
                // while "*x.com" shows "x.com".
                viewHolder.contactName.text = getItem(position)?.replaceFirst("\\*".toRegex(), "")
                    ?.replaceFirst("\\*\\.".toRegex(), "")
            } else {
                // The first "*." is removed wherever it occurs, so "mail*.a.com" shows as
                // "maila.com".
                viewHolder.contactName.text = getItem(position)?.replaceFirst("\\*\\.".toRegex(), "")
            }
        }
    }

    // Filter.performFiltering runs on a worker thread and reads this field, so writes from the
    // main thread must be visible there.
    @Volatile
    private var originalList: MutableList<String> = ArrayList()
    fun setOriginalList(originalList: MutableList<String>) {
        try {
            clearSelected()
            // Holding a copy means later changes to the caller's list do not alter the filter's
            // source.
            this.originalList = ArrayList(originalList)
        } catch (e: java.lang.Exception) {
        }
    }

    // Returns the internal copy itself, so changes made through it alter what later filtering
    // sees.
    fun getOriginalList(): MutableList<String> {
        return originalList
    }

    fun clearSelected() {
        selectedContacts.clear()
    }

    override fun onCurrentListChanged(
        previousList: MutableList<String>,
        currentList: MutableList<String>
    ) {

        // Checked positions become strings from the old list and are then found again in the new
        // one. For example, old ["a","b","c"] with key 2 checked gives "c", and new ["c"] puts key
        // 0. Every duplicate of a checked string becomes checked.
        val checked = HashSet<String>()
        for (i in 0 until selectedContacts.size()) {
            val pos = selectedContacts.keyAt(i)
            if (selectedContacts.valueAt(i) && pos < previousList.size) checked.add(previousList[pos])
        }
        selectedContacts.clear()
        currentList.forEachIndexed { i, entry -> if (entry in checked) selectedContacts.put(i, true) }

        // Runs on each submitList, so the empty view follows both filtering and the initial load.
        if (currentList.isEmpty()) {
            emptyView.visibility = View.VISIBLE
        } else {
            emptyView.visibility = View.GONE
        }
        super.onCurrentListChanged(previousList, currentList)
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                // A local reference keeps the loop on one list if setOriginalList swaps the field
                // mid-filter.
                val originalList = originalList
                val data = ArrayList<String>()
                if (constraint.toString().isEmpty()) {
                    data.addAll(originalList)
                } else {
                    for (i in originalList.indices) {
                        // The match is a case-insensitive prefix test after the wildcard prefix,
                        // so "*.example.com" matches "EXA".
                        if (originalList[i].startsWith("*.")) {
                            if ((originalList[i]).replaceFirst("\\*\\.".toRegex(), "")
                                    .lowercase().startsWith(constraint.toString().lowercase())
                            ) {
                                data.add(originalList[i])
                            }
                        } else {
                            // Here only the first "*" is dropped, so "*bad.org" is tested as
                            // "bad.org".
                            if ((originalList[i]).replaceFirst("\\*".toRegex(), "")
                                    .lowercase().startsWith(constraint.toString().lowercase())
                            ) {
                                data.add(originalList[i])
                            }
                        }
                    }
                }
                val results: FilterResults = FilterResults()
                results.values = data
                return results
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                // Submitting replaces the shown list; checked entries are moved to their positions
                // in the new list.
                submitList(results.values as ArrayList<String>)
            }
        }
    }


}
