/*
 * Binds contact rows as swipeable list items, keeps a set of selected contacts, and sends clicks
 * from the checkbox, the trash button and the row itself through one onClick. getView reuses a
 * recycled SwipeLayout row and draws a null item or header as a bold, gray, non-swipeable row. For
 * a contact it restores any open swipe offset, the checkbox state and the photo. Tags on the child
 * views carry the row position and its SwipeLayout, so onClick can find which contact was tapped.
 * In picker mode swiping is off and tapping a row toggles its checkbox.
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

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ABWrapperBase
import com.belrivik.myearthlink.presentation.contacts.helpers.ContactWrapper
import com.belrivik.myearthlink.ui.AutoResizeTextView
import com.belrivik.myearthlink.ui.ELRoundedImageView
import com.belrivik.myearthlink.ui.UIUtils
import com.belrivik.myearthlink.util.SortedInsertUniqueArrayList

import ru.rambler.libs.swipe_layout.SwipeLayout

class ContactListAdapter(
    context: Context,
    items: List<ContactWrapper>,
    private val isPicker: Boolean,
    private var canShowCheckBox: Boolean
) : ContactsAdapterBase<ContactWrapper>(context, items), View.OnClickListener {

    /**
     * Holds the checked contacts across view recycling; getView reads it to draw each checkbox,
     * and onClick adds or removes entries as checkboxes toggle.
     */
    private val selectedContacts = SortedInsertUniqueArrayList<ABWrapperBase<*>>()

    /**
     * Every row reports id 0, so ListView-level ids can't tell rows apart; a row click passes
     * holder.id instead.
     */
    override fun getItemId(p0: Int): Long {
        return 0L
    }

    /**
     * When disabled, checkboxes become INVISIBLE rather than GONE, so row layout keeps its space.
     */
    fun setCheckBoxEnabled(enabled: Boolean) {
        canShowCheckBox = enabled
        notifyDataSetChanged()
    }

    // Add a field to store the external checkbox listener
    private var checkboxListener: View.OnClickListener? = null

    // Method to set the external listener
    fun setOnCheckboxListener(listener: View.OnClickListener) {
        this.checkboxListener = listener
    }

    fun clearSelectedContacts() {
        selectedContacts.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns a copy, so callers changing the list don't alter the adapter's selection.
     */
    fun getSelectedContacts(): ArrayList<ABWrapperBase<*>> {
        return ArrayList(selectedContacts)
    }

    /**
     * Replaces the whole selection; getView then marks rows by calling contains on each bound
     * item.
     */
    fun setSelectedContacts(selected: List<ABWrapperBase<*>>) {
        selectedContacts.clear()
        selectedContacts.addAll(selected)
        notifyDataSetChanged()
    }

    /**
     * CheckBox.performClick toggles the checked state before calling its listener, so onClick's
     * CheckBox branch sees the new state.
     */
    fun simulateCheckboxClick(parentView: View) {
        // Find the checkbox using the `contactSelector` ID directly from the view
        val checkbox = parentView.findViewById<CheckBox>(R.id.contactSelector)
        checkbox?.performClick()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Shadows the parameter so it can be reassigned to a newly inflated row.
        var convertView = convertView
        var holder: ViewHolder? = null
        var swipeLayout: SwipeLayout?
        if (convertView is SwipeLayout) {
            swipeLayout = convertView
        } else {
            swipeLayout = null
        }
        // A holder is only taken from a recycled SwipeLayout; any other recycled view is ignored
        // and a new row is inflated.
        val obj = swipeLayout?.getTag()
        if (obj is ViewHolder) {
            holder = obj
        }
        if (holder == null) {
            convertView = LayoutInflater.from(parent.context).inflate(R.layout.contact_list_item, parent, false)
            // Assumes the layout's root is a SwipeLayout; any other root would throw here.
            swipeLayout = convertView as SwipeLayout
            holder = ViewHolder(convertView)
            // Route checkbox and trash clicks through this adapter
            holder.selected.setOnClickListener(this)
            holder.trashButton.setOnClickListener(this)

            convertView.setTag(holder)
            convertView.setOnClickListener(this)
            convertView.setOnSwipeListener(this)

            // Rows use auto-resizing text, so header rows reset their size to this pixel value
            // taken from the freshly inflated view.
            defaultTextSize = holder.name.textSize
        }

        // cache repeated getItem call
        val itemAtPosition = getItem(position)

        // A null item is drawn like a header, with a null name.
        if (itemAtPosition == null || itemAtPosition.isHeader) {
            // Clears any swipe offset left over from the row this view last showed.
            if (swipeLayout != null && !swipeLayout.isResetting) {
                swipeLayout.reset()
            }

            holder.selected.visibility = View.GONE
            holder.photo.visibility = View.GONE
            holder.icon.visibility = View.INVISIBLE
            holder.name.text = itemAtPosition?.name
            holder.name.typeface = Typeface.DEFAULT_BOLD
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultTextSize)
            // Header rows can't be clicked or swiped and get a gray background, unlike contact
            // rows.
            swipeLayout?.isClickable = false
            swipeLayout?.setLongClickable(false)
            swipeLayout?.setSwipeEnabled(false)
            swipeLayout?.setBackgroundResource(R.color.verylightgray)
        } else {
            // Set first, so the open row that setCurrentOpen records below is this item.
            holder.abItemId = itemAtPosition.obj?.id.toString()
            // Swipe state is only restored outside picker mode, where rows can be swiped.
            if (!isPicker) {
                // When obj is null, the safe call followed by toString() yields the string
                // "null". That string is what gets compared here and stored in abItemId.
                if (!TextUtils.isEmpty(currentOpenId) && currentOpenId == itemAtPosition.obj?.id.toString()) {
                    // check to see if current offset = 0
                    if (currentOpenOffset != 0) {
                        // check to see if the current SwipeLayout is reset
                        // aka has been recycled
                        if (swipeLayout == null || swipeLayout.getOffset() != currentOpenOffset) {
                            // If the recorded open offset is 120 and this recycled layout shows 0,
                            // it is moved to 120 and registered as open because 120 > 0; a
                            // negative offset registers it with false.
                            swipeLayout?.setOffset(currentOpenOffset)
                            setCurrentOpen(swipeLayout, currentOpenOffset > 0)
                        }
                    }
                } else {
                    // Rows other than the open one are reset so a recycled view doesn't keep
                    // another contact's open offset.
                    if (swipeLayout != null && !swipeLayout.isResetting) {
                        swipeLayout.reset()
                    }
                }
            }

            // Here's where we check if the checkbox should be visible or not
            holder.selected.visibility = if (canShowCheckBox) View.VISIBLE else View.INVISIBLE
            holder.photo.visibility = View.VISIBLE
            holder.icon.visibility = View.VISIBLE

            // Used by the row-click path to call performItemClick; the id here equals the
            // position, not a contact id.
            holder.position = position
            holder.id = position.toLong()

            var photo = itemAtPosition.photoBitmap
            if (photo == null) {
                photo = ContactManager.sGenericContactPhoto
            }
            // Tags are set again on every bind because the view may be recycled, so onClick always
            // reads the current position and layout.
            holder.trashButton.setTag(R.id.list_item_position, position)
            holder.trashButton.setTag(R.id.list_item_swipe, swipeLayout)

            holder.selected.setTag(R.id.list_item_position, position)
            holder.selected.setTag(R.id.list_item_swipe, swipeLayout)

            // Checked rows are fully opaque and unchecked ones are drawn at 0.25 alpha, recomputed
            // from selectedContacts on each bind.
            if (selectedContacts.contains(itemAtPosition)) {
                holder.selected.setChecked(true)
                holder.selected.setAlpha(1.0f)
            } else {
                holder.selected.setChecked(false)
                holder.selected.setAlpha(0.25f)
            }

            holder.photo.setImageBitmap(photo)
            holder.icon.setImageResource(itemAtPosition.icon)
            holder.name.text = itemAtPosition.name
            holder.name.typeface = Typeface.DEFAULT
            swipeLayout?.isClickable = true
            swipeLayout?.setLongClickable(false)
            // Swiping to show the trash button is only available outside picker mode.
            swipeLayout?.setSwipeEnabled(!isPicker)
            swipeLayout?.setBackgroundResource(android.R.color.white)
        }
        // Never null here: the row is either the recycled SwipeLayout or the one just inflated.
        return swipeLayout!!
    }

    /**
     * Stored as the SwipeLayout's tag, so getView and onClick can recover the child views and the
     * bound position and id from the row.
     */
    private class ViewHolder(row: View) : ContactsAdapterBase.ViewHolder(row) {
        val selected: CheckBox
        val photo: ELRoundedImageView
        val name: AutoResizeTextView
        val icon: ImageView
        val trashButton: ImageView

        init {
            selected = row.findViewById(R.id.contactSelector)
            photo = row.findViewById(R.id.contactPhoto)
            name = row.findViewById(R.id.contactName)
            icon = row.findViewById(R.id.earthlinkIcon)
            trashButton = row.findViewById(R.id.trash)
        }
    }

    /**
     * Stays 0 until the first row is inflated; each inflation overwrites it.
     */
    private var defaultTextSize = 0f

    override fun onClick(v: View) {
        if (v is CheckBox) {
            clearSwipe()
            // A missing or non-Int tag gives null and skips the selection update.
            val position = v.getTag(R.id.list_item_position) as? Int

            // The count check skips a stale tag whose position is past the end of a list that has
            // since shrunk.
            if (position != null && position < count) {
                val wrapper = getItem(position)
                wrapper?.let {
                    if (v.isChecked) {
                        selectedContacts.add(it)
                    } else {
                        selectedContacts.remove(it)
                    }
                    // Redraws the rows so the checked alpha and state match the updated selection.
                    notifyDataSetChanged()
                }
            }
            // Forward the click event to the external listener
            checkboxListener?.onClick(v)
        } else if (v is ImageView) {
            // Only the trash button reaches this branch, since it is the only ImageView given this
            // listener; the open row is closed first.
            setCurrentOpen(null, false)
            val layout = v.getTag(R.id.list_item_swipe)
            val swipeLayout: SwipeLayout? = if (layout is SwipeLayout) layout else null
            if (swipeLayout != null) {
                val objVH = swipeLayout.tag
                val holder = if (objVH is ViewHolder) objVH else null
                if (holder != null) {
                    val contactId = holder.abItemId
                    if (contactId != null) {
                        // The local cache is deleted and reloaded before the remote delete reports
                        // back; only success triggers a refresh.
                        CacheManager.singleton().contactsDeleteFromDB(contactId)
                        ContactManager.singleton().reloadElnkDataFromCache()
                        // deleteContacts takes a list, so the single id is wrapped in a
                        // one-element list.
                        val rems: ArrayList<String> =
                            ArrayList<String>(mutableListOf<String>(contactId))
                        ContactManager.singleton()
                            .deleteContacts(
                                rems,
                                object : ContactManager.ContactOperationCallback {
                                    override fun success(responseData: Any?) {
                                        // update the contact list on success
                                        ContactManager.singleton().refresh()
                                    }

                                    override fun failure(ex: Exception) {
                                        val delErrorString =
                                            MyEarthLink.appContext.getString(R.string.delete_contact_error)
                                        UIUtils.showDialog("Error", delErrorString)
                                    }
                                })
                    }
                }
            }
        } else if (v is SwipeLayout) {
            // Outside picker mode a row tap opens the item, while in picker mode it toggles that
            // row's checkbox.
            if (!isPicker) {
                if (currentOpen != null) {
                    val currentOpen = this.currentOpen
                    // A row is still swiped open: close it instead of opening the item
                    if (currentOpen == null || currentOpen.getOffset() != 0) {
                        setCurrentOpen(null, false)
                        return
                    }
                }
                val holderVH = v.getTag()
                val holder = if (holderVH is ViewHolder) holderVH else null
                // performItemClick only runs when the row's direct parent is a ListView.
                val lv = v.getParent()
                var listView: ListView? = null
                if (lv is ListView) {
                    listView = lv
                }
                if (listView != null && holder != null) {
                    listView.performItemClick(v, holder.position, holder.id)
                }
            } else {
                // performClick on the checkbox leads back into onClick's CheckBox branch, which
                // updates the selection.
                simulateCheckboxClick(v)
            }
        }
    }


}
