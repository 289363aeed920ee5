/*
 * Fixes the drag handle, click-remove, row layout and fragment layout resource ids, leaving only
 * the adapter for subclasses to provide.
 */
package com.belrivik.myearthlink.presentation.stocks.ui.dragSortList

import com.belrivik.myearthlink.R

abstract class SimpleDragSortListFragment : DragSortListFragment() {
    override val clickRemoveId: Int
        get() = R.id.click_remove

    override val dragHandleId: Int
        get() = R.id.drag_handle

    override val itemLayout: Int
        get() = R.layout.stocks_list_item_handle_right

    override val layout: Int
        get() = R.layout.stocks_edit_fragment

}
