/*
 * Shows contact groups as swipeable rows, either for managing groups or, in picker mode, for
 * choosing them. Groups from the server and groups held only in the local cache are stored apart
 * and merged into the base adapter's items whenever either list changes. Selection lives in its
 * own list, which is not cleared when the items change, and getView reads it to set each checkbox.
 * One click handler serves checkboxes, trash buttons and whole rows, told apart by view type, with
 * row positions and swipe layouts passed through view tags that getView sets.
 */
package com.belrivik.myearthlink.presentation.contacts.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ABWrapperBase
import com.belrivik.myearthlink.presentation.contacts.helpers.GroupWrapper
import com.belrivik.myearthlink.ui.AutoResizeTextView
import com.belrivik.myearthlink.ui.ELRoundedImageView
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.ListUtils
import com.belrivik.myearthlink.util.SortedInsertUniqueArrayList
import ru.rambler.libs.swipe_layout.SwipeLayout

/**
 * In picker mode the contact count is hidden, swiping is off and tapping a row toggles its
 * checkbox instead of firing an item click.
 */
class GroupListAdapter(context: Context, items: List<GroupWrapper>, private val isPicker: Boolean) : ContactsAdapterBase<GroupWrapper>(context, items), View.OnClickListener {

    //These holds groups exclusively retrieved from the online sever
    private val originalServerGroups = SortedInsertUniqueArrayList<GroupWrapper>()

    //These holds groups that are from local cache that do not exist on the server yet
    private val localGroups = SortedInsertUniqueArrayList<GroupWrapper>()

    //These will be the selected groups, either from the sever or local from cache
    private val selectedGroups = SortedInsertUniqueArrayList<ABWrapperBase<*>>()
    private var checkboxListener: View.OnClickListener? = null
    /**
     * Pixel size of a freshly inflated row's name, which header rows restore so a recycled view
     * carries no size from an earlier binding.
     */
    private var defaultTextSize = 0f // for group header

    /**
     * The incoming list is kept as the server groups, so the base adapter's items are always the
     * server and local groups merged together.
     */
    override fun setItems(groups: List<GroupWrapper>) {
        originalServerGroups.clear()
        originalServerGroups.addAll(groups)
        mergeGroups()
    }

    /**
     * Replaces the local-only groups and rebuilds the merged items, leaving the server groups as
     * they were.
     */
    fun setLocalGroups(locals: List<GroupWrapper>) {
        localGroups.clear()
        localGroups.addAll(locals)
        mergeGroups()
    }

    fun clearLocalGroups() {
        localGroups.clear()
        mergeGroups()
    }

    private fun mergeGroups() {
        // A new list is built on each call, so neither source list is changed by the merge.
        val mergedGroups = SortedInsertUniqueArrayList(originalServerGroups)
        if (!ListUtils.isEmpty(localGroups)) {
            mergedGroups.addAll(localGroups)
        }
        super.setItems(mergedGroups)
    }

    fun setOnCheckboxListener(listener: View.OnClickListener) {
        checkboxListener = listener
    }

    fun clearSelectedGroups() {
        selectedGroups.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers can change it without touching the adapter's selection.
     */
    fun getSelectedGroups(): ArrayList<ABWrapperBase<*>> {
        return ArrayList(selectedGroups)
    }

    fun setSelectedGroups(selected: List<ABWrapperBase<*>>) {
        selectedGroups.clear()
        selectedGroups.addAll(selected)
        notifyDataSetChanged()
    }

    /**
     * performClick toggles the checkbox and then calls this adapter's onClick, so a tap on the row
     * updates the selection the same way a tap on the box does.
     */
    fun simulateCheckboxClick(parentView: View) {
        val checkbox = parentView.findViewById<View>(R.id.groupSelector) as CheckBox?
        if (checkbox != null) {
            checkbox.performClick()
        }
    }

    /**
     * A recycled view is reused only if it is a SwipeLayout tagged with a ViewHolder. Otherwise a
     * row is inflated and its listeners are wired up once.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        var holder: ViewHolder? = null
        var swipeLayout: SwipeLayout? = if (convertView is SwipeLayout) {
            convertView
        } else {
            null
        }
        if (swipeLayout != null && swipeLayout.tag is ViewHolder) {
            holder = swipeLayout.tag as ViewHolder
        }
        if (holder == null) {
            convertView = LayoutInflater.from(parent.context).inflate(R.layout.group_list_item, parent, false)
            swipeLayout = convertView as SwipeLayout
            holder = ViewHolder(swipeLayout)
            holder.selected.setOnClickListener(this)
            holder.trashButton.setOnClickListener(this)
            swipeLayout.tag = holder
            swipeLayout.setOnClickListener(this)
            swipeLayout.setOnSwipeListener(this)
            // Overwritten on every inflation with the same layout's default size.
            defaultTextSize = holder.name.textSize
        }

        // Bind the data
        val item = getItem(position)
        if (item != null && !item.isHeader) {
            if (isPicker) {
                holder!!.countGroup.visibility = View.GONE
            } else {
                holder!!.countGroup.visibility = View.VISIBLE
                // Recycled views keep their old swipe offset, so the row whose group is marked
                // open gets its stored offset back and becomes currentOpen. Every other row is
                // reset unless a reset is already running.
                if (!TextUtils.isEmpty(currentOpenId) && currentOpenId == item.obj?.groupId) {
                    if (currentOpenOffset != 0 && swipeLayout!!.offset != currentOpenOffset) {
                        swipeLayout.offset = currentOpenOffset
                        currentOpen = swipeLayout
                    }
                } else if (swipeLayout != null && !swipeLayout.isResetting) {
                    swipeLayout.reset()
                }
            }
            // Regular row
            holder!!.selected.visibility = View.VISIBLE
            holder.photo.visibility = View.VISIBLE
            holder.icon.visibility = View.VISIBLE
            holder.abItemId = item.obj?.groupId
            // position and id are read back by the row click handler and passed to
            // performItemClick.
            holder.position = position
            holder.id = position.toLong()
            val photoBitmap = item.photoBitmap ?: ContactManager.sGenericGroupPhoto
            // These tags let onClick find the row's position and swipe layout from the button or
            // checkbox alone.
            holder.trashButton.setTag(R.id.list_item_position, position)
            holder.trashButton.setTag(R.id.list_item_swipe, swipeLayout)
            holder.selected.setTag(R.id.list_item_position, position)
            holder.selected.setTag(R.id.list_item_swipe, swipeLayout)

            // set selected state
            if (selectedGroups.contains(item)) {
                holder.selected.isChecked = true
                holder.selected.alpha = 1f
            } else {
                holder.selected.isChecked = false
                holder.selected.alpha = 0.25f
            }
            holder.photo.setImageBitmap(photoBitmap)
            holder.icon.setImageResource(item.icon)
            holder.name.text = item.name

            // Regular row styling
            holder.name.typeface = Typeface.DEFAULT
            // Shows "0" when the group object or its contact id list is null.
            holder.contactsCount.text = item.obj?.contactIds?.size?.toString() ?: "0"
            swipeLayout?.isClickable = true
            swipeLayout?.isLongClickable = false
            swipeLayout?.setSwipeEnabled(!isPicker)
            swipeLayout?.setBackgroundResource(android.R.color.white)
        } else {
            // Section separator
            if (!swipeLayout!!.isResetting) {
                swipeLayout.reset()
            }
            holder!!.selected.visibility = View.GONE
            holder.photo.visibility = View.GONE
            holder.icon.visibility = View.GONE
            holder.countGroup.visibility = View.GONE
            holder.name.text = item?.name
            holder.name.typeface = Typeface.DEFAULT_BOLD
            // Header rows go back to the captured default size so their text renders at full size.
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize) // reset the text size
            swipeLayout.isClickable = false
            swipeLayout.isLongClickable = false
            swipeLayout.setSwipeEnabled(false)
            swipeLayout.setBackgroundResource(R.color.verylightgray)
        }
        return swipeLayout!!
    }

    override fun onClick(v: View) {
        // By the time onClick runs, isChecked already holds the new state, so checked means add
        // and unchecked means remove.
        if (v is CheckBox) {
            clearSwipe()
            val position: Int?
            val posObj = v.getTag(R.id.list_item_position)
            position = if (posObj is Int) {
                posObj
            } else {
                null
            }
            // A tag can hold a stale position after the items shrink, so positions at or beyond
            // count are ignored.
            if (position != null && position < count) {
                val item = getItem(position)
                if (item != null) {
                    if ((v as CheckBox).isChecked) {
                        selectedGroups.add(item)
                    } else {
                        selectedGroups.remove(item)
                    }
                    notifyDataSetChanged()
                }
            }
            // The outside listener is told about every checkbox click, even when the position
            // could not be resolved.
            if (checkboxListener != null) {
                checkboxListener!!.onClick(v)
            }
        } else if (v is ImageView) {
            // trash button
            setCurrentOpen(null, false)
            val obj = v.getTag(R.id.list_item_swipe)
            val swipeLayout = obj as? SwipeLayout
            if (swipeLayout != null) {
                val holderObj = swipeLayout.tag
                val holder = holderObj as? ViewHolder
                if (holder != null) {
                    val groupId = holder.abItemId
                    if (groupId != null) {
                        // Remove group from cache
                        CacheManager.singleton().groupsDeleteFromDB(groupId)
                        ContactManager.singleton().reloadElnkDataFromCache()
                        // Remove group from server
                        val callback = object : ContactManager.ContactOperationCallback {
                            override fun success(responseData: Any?) {
                                // After a successful server delete, a refresh is requested from
                                // ContactManager.
                                ContactManager.singleton().refresh()
                            }

                            override fun failure(ex: Exception) {
                                UIUtils.showDialog("Error", MyEarthLink.appContext.getString(R.string.delete_group_error))
                            }
                        }
                        ContactManager.singleton().deleteGroups(arrayListOf(groupId), callback)
                    }
                }
            }
        } else if (v is SwipeLayout) {
            if (!isPicker) {
                // Tapping a row while any row is swiped open only closes that row. The item click
                // fires only when nothing is open.
                if (currentOpen != null && currentOpen?.offset != 0) {
                    setCurrentOpen(null, false)
                } else {
                    val holderObj = v.tag
                    val holder = holderObj as? ViewHolder
                    val viewParent = v.parent
                    val parentListView = (if (viewParent is ListView) viewParent else null)
                    if (parentListView != null) {
                        if (holder != null) {
                            // Forwards the tap to the ListView's item click listener, using the
                            // position and id stored in the holder.
                            parentListView.performItemClick(v, holder.position, holder.id)
                        }
                    }
                }
            } else {
                simulateCheckboxClick(v)
            }
        }
    }

    /**
     * Always 0. Row clicks take their id from holder.id, which getView sets to the position,
     * rather than from this method.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * The casts throw unless group_list_item contains each of these ids with a matching view type.
     */
    private class ViewHolder(itemView: View) : ContactsAdapterBase.ViewHolder(itemView) {
        val selected: CheckBox = itemView.findViewById<View>(R.id.groupSelector) as CheckBox
        val photo: ELRoundedImageView = itemView.findViewById<View>(R.id.groupPhoto) as ELRoundedImageView
        val name: AutoResizeTextView = itemView.findViewById<View>(R.id.groupName) as AutoResizeTextView
        val icon: ImageView = itemView.findViewById<View>(R.id.earthlinkIcon) as ImageView
        val trashButton: ImageView = itemView.findViewById<View>(R.id.trash) as ImageView
        val countGroup: View = itemView.findViewById(R.id.countGroup)
        val contactsCount: TextView = itemView.findViewById<View>(R.id.contactsCount) as TextView
    }
}
