/*
 * Shows a pickable contact list in which header rows hold only a title and contact rows carry a
 * checkbox, a photo, a name, an extra line and an icon. getView writes each row's position into
 * its checkbox tag. onClick reads that tag back, adds or removes the matching item in
 * checkedContacts, redraws the list and then forwards the click to the listener given to
 * setOnCheckboxListener. Checked state is kept per item, not per position, so it follows a contact
 * when filtering shifts positions.
 */
package com.belrivik.myearthlink.presentation.contacts.adapter

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.ContactManager
import com.belrivik.myearthlink.presentation.contacts.helpers.ABPickerItem
import com.belrivik.myearthlink.ui.AutoResizeTextView
import com.belrivik.myearthlink.ui.ELRoundedImageView
import com.belrivik.myearthlink.util.SortedInsertUniqueArrayList
import ru.rambler.libs.swipe_layout.SwipeLayout

/** Adapter for a contact picker list whose rows can be checked.  */
class ContactPickerAdapter(
    context: Context,
    items: List<ABPickerItem>
) : ContactsAdapterBase<ABPickerItem>(context, items), View.OnClickListener {
    private var checkboxListener: View.OnClickListener? = null
    private val checkedContacts = SortedInsertUniqueArrayList<ABPickerItem>()

    /** Set the callback used to pass checkbox click events back to the list view  */
    fun setOnCheckboxListener(listener: View.OnClickListener) {
        checkboxListener = listener
    }

    /** Clears the checked Contacts array  */
    fun clearCheckedContacts() {
        checkedContacts.clear()
        notifyDataSetChanged()
    }

    /** Get a copy of the currently checked contacts  */
    fun getCheckedContacts(): ArrayList<ABPickerItem> {
        // Callers get a separate list, so changing it does not change which rows are checked.
        return ArrayList(checkedContacts)
    }

    /**
     * Simulate the contact list view being clicked, check to make sure that it isnt a
     * header view
     */
    fun simulateCheckboxClick(parentView: View) {
        // Header rows have no contactSelector, so the lookup returns null and nothing happens; on
        // a contact row performClick toggles the box and runs onClick below.
        val box = parentView.findViewById<CheckBox>(R.id.contactSelector)
        box?.performClick()
    }

    /**
     * These empty overrides replace the base class swipe tracking, so swiping never changes
     * currentOpen or its offset in this adapter.
     */
    override fun onBeginSwipe(swipeLayout: SwipeLayout, moveToRight: Boolean) {}
    override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) {}
    override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {}
    override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {}
    /**
     * Every position reports id 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A position with no item, such as one past the filtered list, yields an empty placeholder
        // view.
        val item = getItem(position) ?: return View(parent.context)
        return when {
            item.isHeader -> {
                val headerView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_list_header, parent, false)
                headerView.findViewById<AutoResizeTextView>(R.id.headerName)
                    .setText(item.name)
                // Making the header clickable lets it take its own taps, so the list does not
                // handle it as a pickable row.
                headerView.isClickable = true
                headerView.isLongClickable = true
                headerView
            }
            else -> {
                // A new row is inflated on every call and convertView is never reused.
                val contactPickerView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.contact_picker_item, parent, false)
                val checkedContactSelector =
                    contactPickerView.findViewById<CheckBox>(R.id.contactSelector)
                checkedContactSelector.setOnClickListener(this )
                val contactPhoto = contactPickerView.findViewById<ELRoundedImageView>(R.id.contactPhoto)
                val contactName = contactPickerView.findViewById<AutoResizeTextView>(R.id.contactName)
                val contactEmail =
                    contactPickerView.findViewById<AutoResizeTextView>(R.id.contactEmail)
                val icon = contactPickerView.findViewById<ImageView>(R.id.earthlinkIcon)
                var photoBitmap: Bitmap? = item.thumbnail
                // Without a thumbnail, type 1 falls back to the generic contact photo and type 2
                // to the generic group photo; any other type sets a null bitmap.
                if (photoBitmap == null) {
                    when (item.type) {
                        1 -> photoBitmap = ContactManager.sGenericContactPhoto
                        2 -> photoBitmap = ContactManager.sGenericGroupPhoto
                    }
                }
                // onClick reads this tag to find which item the checkbox belongs to.
                checkedContactSelector.tag = position
                // Checked boxes draw fully opaque and unchecked ones at 25% alpha.
                if (checkedContacts.contains(item)) {
                    checkedContactSelector.setChecked(true)
                    checkedContactSelector.setAlpha(1.0f)
                } else {
                    checkedContactSelector.setChecked(false)
                    checkedContactSelector.setAlpha(0.25f)
                }
                contactPhoto.setImageBitmap(photoBitmap)
                contactName.text = item.name
                contactEmail.text = item.extra
                icon.setImageResource(item.icon)
                contactPickerView
            }
        }
    }

    override fun onClick(v: View) {
        if (v is CheckBox) {
            // Any row left open by a swipe is reset before the checked state changes.
            clearSwipe()
            // The tag must be an Int below the current count; a stale position from before the
            // list shrank is dropped and the check state is left unchanged.
            val position = (v.tag as? Int)?.takeIf { it < count }
            position?.let {
                getItem(position)?.let {
                    if (v.isChecked) {
                        checkedContacts.add(it)
                    } else {
                        checkedContacts.remove(it)
                    }
                    // The redraw applies the new alpha and checked state to every visible row.
                    notifyDataSetChanged()
                }
            }
            // The listener is called even when the position was dropped.
            checkboxListener?.onClick(v)
        }
    }
}
