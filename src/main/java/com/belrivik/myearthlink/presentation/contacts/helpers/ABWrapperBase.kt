/*
 * Provides the base for picker entries that wrap an object of type T, and leaves the name, sort
 * key, photo creation and detail loading to subclasses. The photo is built on first read and
 * cached in a transient field, so after deserialization it is rebuilt on demand. finishLoading
 * runs loadDetails once per instance, guarded by isCompletelyLoaded. Equality and hash depend only
 * on the wrapped obj, while ordering uses the trimmed, lowercased compareName, then compareMore,
 * then header-first; filtering matches prefixes of the name or its words.
 */
package com.belrivik.myearthlink.presentation.contacts.helpers

import android.graphics.Bitmap

import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.managers.ContactManager

import java.io.Serializable
import java.util.Locale

/**
 * A modular AB object, for use in the picker lists.
 */
abstract class ABWrapperBase<T>(val type: Int) : ContactManager.FilterableContact(), Comparable<ABWrapperBase<T>>, Serializable {
    
    /**
     * A wrapper whose obj is null equals only another wrapper whose obj is null, and its hash is
     * 0.
     */
    var obj: T? = null
        protected set
    
    val icon: Int
        get() = if (isEarthLink) R.drawable.ic_elnk_cloud else R.drawable.empty
    
    var isHeader: Boolean = false
        protected set
    
    protected var isCompletelyLoaded: Boolean = false
    
    /**
     * A null from generatePhotoBitmap is not cached, so generation runs again on every read until
     * it returns a bitmap.
     */
    var photoBitmap: Bitmap?
        get() {
            if (_photoBitmap == null) {
                _photoBitmap = generatePhotoBitmap()
            }
            return _photoBitmap
        }
        protected set(newPhoto) {
            _photoBitmap = newPhoto
        }
    
    @Transient private var _photoBitmap: Bitmap? = null // Will be cached after loading once; not saved with the item.
    
    protected abstract fun generatePhotoBitmap(): Bitmap?
    
    /**
     * To be overridden by specific implementations.
     */
    abstract fun refreshData()
    
    abstract val name: String
    
    protected abstract val compareName: String?
    
    abstract val isEarthLink: Boolean
    
    abstract val isNew: Boolean
    
    protected abstract fun compareMore(compareItem: ABWrapperBase<T>): Int
    
    /**
     * Override in subclasses to load more thorough details.
     */
    protected open fun loadDetails() {}
    
    /**
     * The flag is set only after loadDetails returns, so if loadDetails throws, the next call
     * tries again.
     */
    fun finishLoading() {
        if (!isCompletelyLoaded) {
            loadDetails()
            isCompletelyLoaded = true
        }
    }
    
    /**
     * Neither type nor subclass is compared, so wrappers of different subclasses that hold equal
     * objects are equal.
     */
    override fun equals(other: Any?): Boolean {
        return if (this === other)
            true
        else if (other !is ABWrapperBase<*>)
            false
        else obj?.equals(other.obj) ?: (other.obj == null)
    }
    
    override fun hashCode(): Int {
        return obj?.hashCode() ?: 0
    }
    
    override fun compareTo(other: ABWrapperBase<T>): Int {
        // Locale.ROOT keeps the case mapping the same under every device locale, and trimming
        // stops leading spaces from changing the order.
        val thisCompareName = this.compareName?.lowercase(Locale.ROOT)?.trim()
        val compareCompareName: String? = other.compareName?.lowercase(Locale.ROOT)?.trim()
        var compareResult: Int
        
        // Blank or missing names sort after all named items, and two blank ones compare 0 without
        // reaching compareMore or the header check.
        if (thisCompareName == null || thisCompareName.isEmpty()) {
            compareResult = if (compareCompareName == null || compareCompareName.isEmpty()) {
                0
            } else {
                1
            }
        } else if (compareCompareName == null || compareCompareName.isEmpty()) {
            compareResult = -1
        } else {
            val thisFirst = thisCompareName[0]
            val compareFirst = compareCompareName[0]
            
            compareResult = when {
                // After lowercasing, only letters that have case pass isLowerCase, so "bob" sorts
                // before "3m" (-1) and digit or symbol names go last.
                Character.isLowerCase(thisFirst) -> {
                    if (Character.isLowerCase(compareFirst)) {
                        thisCompareName.compareTo(compareCompareName)
                    } else {
                        -1
                    }
                }
                Character.isLowerCase(compareFirst) -> 1
                else -> thisCompareName.compareTo(compareCompareName)
            }
            if (compareResult == 0) {
                compareResult = compareMore(other)
            }
            if (compareResult == 0) {
                // Among items that tie on name and compareMore, headers come before non-headers.
                if (this.isHeader && !other.isHeader) {
                    compareResult = -1
                } else if (!this.isHeader && other.isHeader) {
                    compareResult = 1
                }
            }
        }
        
        return compareResult
    }
    
    /**
     * Only the name is searched and headers never match. For example, "ann" fails the prefix check
     * for "Mary Ann" but matches the word "ann".
     */
    override fun satisfiesFilter(filterString: String): Boolean {
        if (this.isHeader) {
            return false
        }
        
        val lowerFilter = filterString.lowercase(Locale.ROOT)
        val lowerItemName = this.name.lowercase(Locale.ROOT)
        
        if (lowerItemName.startsWith(lowerFilter)) {
            return true
        } else {
            lowerItemName.split("\\s".toRegex()).forEach {
                if (it.isNotEmpty() && it.startsWith(lowerFilter)) {
                    return true
                }
            }
        }
        
        return false
    }
}
