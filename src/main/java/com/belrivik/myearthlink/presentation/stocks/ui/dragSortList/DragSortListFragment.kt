/*
 * Wires a DragSortListView to a DragSortController so the rows of a StockEditAdapter can be
 * reordered by dragging and removed. Subclasses supply the layout, the handle and remove-button
 * ids and the adapter. onCreateView inflates the layout and attaches the controller as float-view
 * manager and touch listener. onViewCreated then installs the drop and remove listeners and
 * creates the adapter, so mAdapter stays null until the view exists.
 */
package com.belrivik.myearthlink.presentation.stocks.ui.dragSortList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.ListFragment
import com.belrivik.myearthlink.presentation.stocks.ui.editStocks.adapters.StockEditAdapter
import com.mobeta.android.dslv.DragSortController
import com.mobeta.android.dslv.DragSortListView

abstract class DragSortListFragment : ListFragment() {
    private var mController: DragSortController? = null
    /**
     * These settings are read by instantiateController inside onCreateView, so a subclass must
     * change them before its view is created.
     */
    protected var mDragStartMode = DragSortController.ON_DOWN
    protected var mRemoveEnable = true
    protected var mSortEnable = true
    protected var mDragEnable = true
    protected var mRemoveMode = DragSortController.FLING_REMOVE

    @JvmField
    protected var mAdapter: StockEditAdapter? = null

    protected abstract val clickRemoveId: Int
    protected abstract val dragHandleId: Int
    protected abstract val itemLayout: Int
    protected abstract val layout: Int
    protected abstract fun instantiateListAdapter(): StockEditAdapter?

    private val mDropListener =
        DragSortListView.DropListener { from, to ->
            if (from != to) {
                // A drop moves the item by removing it and reinserting it at the target, e.g.
                // moving from 0 to 2 in [A,B,C] gives [B,C] and then [B,C,A].
                val item = mAdapter?.getItem(from)
                mAdapter?.remove(item)
                mAdapter?.insert(item, to)
            }
        }

    /**
     * Called by the list view with the position of a removed row; the adapter item at that
     * position is deleted.
     */
    private val mRemoveListener = DragSortListView.RemoveListener { which ->
        mAdapter?.remove(mAdapter?.getItem(which))
    }

    protected fun instantiateController(dslv: DragSortListView?): DragSortController? {
        val controller = DragSortController(dslv)
        controller.setDragHandleId(dragHandleId)
        controller.setClickRemoveId(clickRemoveId)
        controller.isRemoveEnabled = mRemoveEnable
        controller.isSortEnabled = mSortEnable
        controller.dragInitMode = mDragStartMode
        controller.removeMode = mRemoveMode
        return controller
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(layout, container, false)

        // The layout must hold a DragSortListView with id android.R.id.list, which ListFragment
        // also looks up; without it the !! below throws.
        val dslv = v.findViewById<View?>(android.R.id.list) as DragSortListView?
        mController = instantiateController(dslv)
        dslv!!.setFloatViewManager(mController)
        dslv.setOnTouchListener(mController)
        dslv.setDragEnabled(mDragEnable)

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val lv = listView as DragSortListView
        lv.setDropListener(mDropListener)
        lv.setRemoveListener(mRemoveListener)
        setListAdapter()
    }

    protected fun setListAdapter() {
        // Each call builds a fresh adapter and replaces the previous one, so items held by the old
        // adapter are not carried over.
        mAdapter = instantiateListAdapter()
        listAdapter = mAdapter
    }
}
