/*
 * Builds a serializable, filterable picker-list entry that is a header, a contact or a group, made
 * from a display name, optional extra text and the id of the item it stands for. The init block
 * rejects out-of-range types and empty names, so later code can read name[0] without a check. Icon
 * and thumbnail are not stored; each access looks the item up through ContactManager.singleton()
 * by type and id. Filtering matches prefixes of the whole name or of single words, and sorting
 * puts names that start with a letter first, then breaks ties by type and extra text; equality
 * follows that sort order.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers

import android.graphics.Bitmap

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.ContactManager

import java.io.Serializable
import java.util.Locale

class ABPickerItem(val type: Int, val name: String, private val extraData: String?, val originalItemId: String?): ContactManager.FilterableContact(), Comparable<ABPickerItem>, Serializable {
    
    init {
        // Valid types are 0 to 2, and ITEM_TYPE_END (3) is an exclusive upper bound, so a new type
        // code must stay below it.
        if (type < ITEM_TYPE_HEADER || type >= ITEM_TYPE_END) {
            throw java.lang.IndexOutOfBoundsException("Item type is not valid.")
        }
        
        // Because empty names are rejected here, the empty-name branch in compareTo cannot be
        // reached for items built through this constructor.
        if (name.isEmpty()) {
            throw java.lang.NullPointerException("Name can not be null or empty")
        }
    }
    
    val extra: String?
        get() = extraData
    
    val isHeader: Boolean
        get() = type == ITEM_TYPE_HEADER
    
    val icon: Int
        get() = originalItem?.icon ?: R.drawable.empty
    
    val thumbnail: Bitmap?
        get() = originalItem?.photoBitmap
    
    /**
     * Resolved again on every call, so icon and thumbnail each do a manager lookup; headers and
     * any other type give null, and icon then falls back to R.drawable.empty.
     */
    private val originalItem: ABWrapperBase<*>?
        get() {
            return when (type) {
                ITEM_TYPE_CONTACT -> ContactManager.singleton().getContactForId(originalItemId)
                ITEM_TYPE_GROUP -> ContactManager.singleton().getGroupForId(originalItemId)
                else -> null
            }
        }
    
    /**
     * Headers never match, and extra text is searched only for contacts. For example, filter "sm"
     * fails the whole-name prefix check for "John Smith" but then matches the word "smith".
     */
    override fun satisfiesFilter(filterString: String): Boolean {
        if (isHeader) return false
        
        val lowerFilter = filterString.lowercase(Locale.ENGLISH)
        val lowerContactName = name.lowercase(Locale.ENGLISH)
        val lowerDetailName = if (type == ITEM_TYPE_CONTACT && extraData != null && extraData.isNotEmpty()) {
            extraData.lowercase(Locale.ENGLISH)
        } else {
            ""
        }
        
        if (lowerContactName.startsWith(lowerFilter) || lowerDetailName.startsWith(lowerFilter)) {
            return true
        } else {
            lowerContactName.split("\\s".toRegex()).forEach { namePart ->
                if (namePart.startsWith(lowerFilter)) {
                    return true
                }
            }
            
            lowerDetailName.split("\\s".toRegex()).forEach { detailPart ->
                if (detailPart.startsWith(lowerFilter)) {
                    return true
                }
            }
        }
        
        return false
    }
    
    override fun equals(other: Any?): Boolean {
        return (other is ABPickerItem) && compareTo(other) == 0
    }
    
    override fun hashCode(): Int {
        // The name is lowercased here because compareTo ignores name case; an item with null extra
        // and one with "" compare equal and both add 0.
        var result = type
        result = 31 * result + name.lowercase(Locale.ENGLISH).hashCode()
        result = 31 * result + (extraData?.hashCode() ?: 0)
        return result
    }
    
    /**
     * For example, "alice" against "42 Club" gives -1, because only "alice" starts with a letter.
     * Equal names are then ordered header (0), contact (1), group (2), and after that by extra
     * text.
     */
    override fun compareTo(other: ABPickerItem): Int {
        if (name.isEmpty() || other.name.isEmpty())
            return 0
        else {
            val thisFirst = name[0]
            val compareFirst = other.name[0]
            var compareResult: Int
            
            compareResult = when {
                thisFirst.isLetter() -> {
                    if (compareFirst.isLetter()) {
                        name.lowercase(Locale.ENGLISH).compareTo(other.name.lowercase(Locale.ENGLISH))
                    } else {
                        -1
                    }
                }
                compareFirst.isLetter() -> 1
                else -> name.lowercase(Locale.ENGLISH).compareTo(other.name.lowercase(Locale.ENGLISH))
            }
            if (compareResult == 0) {
                // Type codes lie in 0..2, so the difference stays between -2 and 2.
                compareResult = type - other.type
            }
            
            if (compareResult == 0) {
                // Items that have extra text sort before items that do not; unlike the name, the
                // extra text is compared case-sensitively.
                compareResult = if (!extraData.isNullOrEmpty()) {
                    if (other.extraData.isNullOrEmpty()) {
                        -1
                    } else {
                        extraData.compareTo(other.extraData)
                    }
                } else if (!other.extraData.isNullOrEmpty()) {
                    1
                } else {
                    0
                }
            }
            
            return compareResult
        }
    }
    
    /**
     * The init block checks these codes, and compareTo also uses them as a sort order.
     */
    companion object {
        const val ITEM_TYPE_HEADER = 0
        const val ITEM_TYPE_CONTACT = 1
        const val ITEM_TYPE_GROUP = 2
        const val ITEM_TYPE_END = 3
    }
    
}
