/*
 * Backs a mail folder ListView with message rows, optional skeleton placeholder rows, checkbox
 * multi-selection and swipe-to-reveal action buttons. The full list lives in mItems and is
 * replaced by a new list on each change. After a filter has run, mFilteredItems holds the subset,
 * and counts, positions and check-all lookups read it instead of mItems. Filtering runs through
 * the inner Filter, whose publishResults swaps the subset in and then notifies registered
 * listeners. The open swipe row is tracked by message UID and offset in companion fields, so
 * getView can restore it on a recycled view after scrolling.
 */
package com.belrivik.myearthlink.presentation.mail.adapters

import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.belrivik.myearthlink.R
import com.belrivik.myearthlink.presentation.mail.managers.FolderManager
import com.belrivik.myearthlink.presentation.mail.managers.MessageManager
import com.belrivik.myearthlink.presentation.mail.models.FilteringCompleteListener
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.presentation.mail.models.MessageListItemData
import com.belrivik.myearthlink.presentation.mail.models.MessageModels
import com.belrivik.myearthlink.util.AndroidUtils
import com.belrivik.myearthlink.util.SortedInsertUniqueArrayList
import java.util.Locale
import ru.rambler.libs.swipe_layout.SwipeLayout

/**
 *	<h2>MessageListAdapter</h2>
 *
 *	The list adapter is responsible for displaying messageData in the mail folders.
 *
 *	The adapter is also responsible for data filtering.
 */
open class MessageListAdapter(items: List<MessageListItemData>) : BaseAdapter(), View.OnClickListener, Filterable, SwipeLayout.OnSwipeListener {

	/**
	 * Volatile because performFiltering reads this field off the UI thread; writers assign a fresh
	 * list rather than mutating the current one, so a filter pass iterates one consistent
	 * snapshot.
	 */
	@Volatile
	private var mItems: MutableList<MessageListItemData> = items.toMutableList()
	/**
	 * Null means no filter is in effect; a non-null list, even an empty one, means only these
	 * items are shown.
	 */
	private var mFilteredItems: MutableList<MessageListItemData>? = null
	/**
	 * Checked rows, kept ordered and deduplicated by the given comparator, so contains and remove
	 * match through that comparator.
	 */
	private val mCheckedMessages = SortedInsertUniqueArrayList(MessageModels.MessageListUIDComparator(false))
	private var mCheckboxListener: View.OnClickListener? = null
	private var mSwipeEnabled: Boolean = true
	private var mShowSkeletonLoader: Boolean = false
	/**
	 * Animators started for placeholder rows, kept so that hiding the loader can cancel them.
	 */
	private val mSkeletonAnimators = ArrayList<ObjectAnimator>()

	fun isSkeletonShowing() = mShowSkeletonLoader

	/**
	 * Posted to the UI thread and acts only when the state actually changes; hiding cancels every
	 * stored pulse before the list redraws without the extra rows.
	 */
	fun showSkeletonLoader(show: Boolean) {
		AndroidUtils.runOnUIThread({
			if (mShowSkeletonLoader != show) {
				mShowSkeletonLoader = show
				if (!show) {
					for (a in mSkeletonAnimators) a.cancel()
					mSkeletonAnimators.clear()
				}
				notifyDataSetChanged()
			}
		}, 0)
	}

	//
	// Setup
	fun setItems(items: List<MessageListItemData>) {
		// Keeps the first item for each UID; for example, UIDs 5, 7, 5 yield 5, 7.
		val deduped = ArrayList<MessageListItemData>(items.size)
		val seen = HashSet<Long>(items.size)
		for (item in items) {
			if (seen.add(item.message.getUid())) {
				deduped.add(item)
			}
		}
		mItems = deduped
		Log.i("MessageListAdapter", "PTEDebug: setting MessageListAdaptor items with count of ${deduped.size}")
		notifyDataSetChanged()
		// Recomputes an active filter against the new list so the shown subset is not built from
		// the replaced items.
		reapplyFilter()
	}

	fun addItem(item: MessageListItemData) {
		// Copy-then-assign keeps the volatile field pointing at a list that is never mutated in
		// place.
		mItems = ArrayList(mItems).apply { add(item) }
		notifyDataSetChanged()
	}

	fun addItems(newItems: List<MessageListItemData>) {
		mItems = ArrayList(mItems).apply { addAll(newItems) }
		notifyDataSetChanged()
	}

	/**
	 * Adds only items whose UID is not already present, re-sorts the whole list with
	 * MessageListSortComparator and reruns an active filter; if every new item was a duplicate,
	 * nothing changes and no notification fires.
	 */
	fun appendItems(newItems: List<MessageListItemData>) {
		if (newItems.isNotEmpty()) {
			val existing = HashSet<Long>(mItems.size + newItems.size)
			for (item in mItems) {
				existing.add(item.message.getUid())
			}

			val merged = ArrayList(mItems)
			var appended = false
			for (item in newItems) {
				if (existing.add(item.message.getUid())) {
					merged.add(item)
					appended = true
				}
			}

			if (appended) {
				merged.sortWith(MessageModels.MessageListSortComparator())
				mItems = merged
				notifyDataSetChanged()
				if (mFilteredItems != null) {
					mFilter?.filter(null)
				}
			}
		}
	}

	/**
	 * Also drops the filter subset, so the list shows nothing until new items arrive.
	 */
	fun clearMessages() {
		mFilteredItems = null
		mItems = ArrayList()
		notifyDataSetChanged()
	}

	fun remove(item: MessageListItemData) {
		mItems = ArrayList(mItems).apply { remove(item) }
		mFilteredItems?.remove(item)
		notifyDataSetChanged()
	}

	//
	// Filtering
	// FilteringCompleteListener serves as a callback on the UI thread once filtering is complete.
	private val mFilteringCompleteListeners = ArrayList<FilteringCompleteListener>()
	private var mFilter: MessageArrayFilter? = null

	/**
	 * Init blocks run in declaration order, so this runs after the fields above exist;
	 * mFilteredItems is still null here, so setItems starts no filter pass.
	 */
	init {
		setItems(items)
	}

	/**
	 * Synchronized because publishResults iterates this list under the same lock.
	 */
	fun addFilteringCompleteListener(listener: FilteringCompleteListener) {
		synchronized(mFilteringCompleteListeners) {
			mFilteringCompleteListeners.add(listener)
		}
	}

	fun removeFilteringCompleteListener(listener: FilteringCompleteListener) {
		synchronized(mFilteringCompleteListeners) {
			mFilteringCompleteListeners.remove(listener)
		}
	}

	fun setSwipeEnabled(enabled: Boolean) {
		mSwipeEnabled = enabled
		notifyDataSetChanged()
	}

	/**
	 * Created once and reused, so mLastFilter persists across calls.
	 */
	override fun getFilter(): Filter {
		if (mFilter == null) {
			mFilter = MessageArrayFilter()
		}
		return mFilter!!
	}

	/**
	 * A null constraint makes the filter reuse its last text, so the current filter is recomputed.
	 */
	fun reapplyFilter() {
		if (mFilteredItems != null) {
			mFilter?.filter(null)
		}
	}

	fun setOnCheckboxListener(listener: View.OnClickListener) {
		mCheckboxListener = listener
	}

	private var mSwipeItemsListener: View.OnClickListener? = null

	fun setOnSwipeItemsClickListener(listener: View.OnClickListener) {
		mSwipeItemsListener = listener
	}

	//
	// Helpers
	fun checkAllMessages() {
		// Checks whatever is visible: the filtered subset if one exists, otherwise all items.
		mCheckedMessages.addAll(mFilteredItems ?: mItems)
		notifyDataSetChanged()
	}

	fun clearCheckedMessages() {
		if (mCheckedMessages.isNotEmpty()) {
			mCheckedMessages.clear()
		}
		notifyDataSetChanged()
	}

	/**
	 * An empty visible list reports false.
	 */
	fun allMessagesChecked(): Boolean {
		val items = mFilteredItems ?: mItems
		if (items.isEmpty()) return false
		for (item in items) {
			if (!mCheckedMessages.contains(item)) {
				return false
			}
		}
		return true
	}

	fun someMessagesChecked(): Boolean {
		cleanStaleCheckedMessages()
		return mCheckedMessages.isNotEmpty()
	}

	fun getCheckedMessages(): ArrayList<Message> {
		cleanStaleCheckedMessages()
		val result = ArrayList<Message>(mCheckedMessages.size)
		for (item in mCheckedMessages) {
			result.add(item.message)
		}
		return result
	}

	/**
	 * Drops checked entries that no longer appear among the visible items; copying into a second
	 * sorted set and subtracting the visible items leaves only the stale ones. This is skipped
	 * while MessageManager reports a refresh.
	 */
	private fun cleanStaleCheckedMessages() {
		if (!MessageManager.singleton().isRefreshing() && mCheckedMessages.isNotEmpty()) {
			val staleItems = SortedInsertUniqueArrayList(MessageModels.MessageListUIDComparator(false))
			staleItems.addAll(mCheckedMessages)
			staleItems.removeAll(mFilteredItems ?: mItems)
			mCheckedMessages.removeAll(staleItems)
		}
	}

	fun notifyDataSetChangedOnMain() {
		// Calls the base implementation directly on the UI thread.
		AndroidUtils.runOnUIThread({ super@MessageListAdapter.notifyDataSetChanged() }, 0)
	}

	override fun notifyDataSetChanged() {
		super.notifyDataSetChanged()
	}

	/**
	 * Get all the unfiltered items currently in the adapter
	 *
	 * @return all items
	 */
	val items: List<MessageListItemData>
		get() = mItems

	//
	// Adapter Implementation
	override fun getViewTypeCount(): Int = 2

	/**
	 * Type 1 marks placeholder positions past the real items while the skeleton is showing; two
	 * types match getViewTypeCount, so recycled views come back as the right layout.
	 */
	override fun getItemViewType(position: Int): Int {
		val realCount = (mFilteredItems ?: mItems).size
		return if (mShowSkeletonLoader && position >= realCount) 1 else 0
	}

	/**
	 * With the skeleton on and 0 items this gives 15 placeholder rows; with 20 items it gives 21,
	 * the last a placeholder; with the skeleton off it gives 20.
	 */
	override fun getCount(): Int {
		val realCount = (mFilteredItems ?: mItems).size
		return when {
			mShowSkeletonLoader && realCount == 0 -> FULL_SCREEN_SKELETON_ROWS
			mShowSkeletonLoader -> realCount + 1
			else -> realCount
		}
	}

	override fun getItemId(position: Int): Long = 0

	/**
	 * Returns null for placeholder positions past the real items.
	 */
	override fun getItem(position: Int): MessageListItemData? {
		val items = mFilteredItems ?: mItems
		return if (position in 0 until items.size) items[position] else null
	}

	override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
		if (getItemViewType(position) == 1) {
			val view = convertView ?: LayoutInflater.from(parent.context)
				.inflate(R.layout.mail_list_skeleton_loader, parent, false)

			view.clearAnimation()
			// The animator is cached in the view's tag, so a recycled placeholder reuses its pulse
			// instead of stacking a new one.
			val existingAnimator = view.getTag(R.id.skeleton_subject) as? ObjectAnimator
			val animator = existingAnimator ?: ObjectAnimator.ofFloat(view, "alpha", 0.4f, 1f).apply {
				duration = 800
				repeatCount = ObjectAnimator.INFINITE
				repeatMode = ObjectAnimator.REVERSE
				view.setTag(R.id.skeleton_subject, this)
			}
			// Only an animator that is not running is started and recorded for later cancellation.
			if (!animator.isRunning) {
				animator.start()
				mSkeletonAnimators.add(animator)
			}
			return view
		}

		val view: View
		val holder: ViewHolder
		// A new row wires its clickable parts to this adapter and stores the holder in its tag,
		// which onClick and setCurrentOpen read back.
		if (convertView == null) {
			view = LayoutInflater.from(parent.context)
				.inflate(R.layout.mail_listview_item, parent, false)
			holder = ViewHolder(view)

			view.setOnClickListener(this)
			holder.selectedCheckbox.setOnClickListener(this)
			holder.readUnreadButton.setOnClickListener(this)
			holder.flagUnflagButton.setOnClickListener(this)
			holder.moveButton.setOnClickListener(this)
			holder.trashButton.setOnClickListener(this)
			(view as SwipeLayout).setOnSwipeListener(this)

			view.tag = holder
		} else {
			view = convertView
			holder = view.tag as ViewHolder
		}

		// No data for this position; return the view as is.
		val item = getItem(position) ?: return view
		val messageId = item.message.getUid()

		// Restores the open swipe state for the recorded UID; any other row is reset to closed, so
		// a recycled view does not show actions for the wrong message.
		if (sCurrentOpenUid == messageId) {
			val swipeLayout = view as SwipeLayout
			if (sCurrentOpenOffset != 0 && swipeLayout.offset != sCurrentOpenOffset) {
				swipeLayout.offset = sCurrentOpenOffset
				mCurrentOpen = swipeLayout
			}
		} else {
			(view as SwipeLayout).reset()
		}

		// Position tags let the click handlers map a button back to its item; the swipe tag points
		// each button at its row.
		holder.position = position
		holder.messageUid = messageId
		holder.id = position.toLong()
		holder.selectedCheckbox.setTag(R.id.list_item_position, position)
		holder.readUnreadButton.setTag(R.id.list_item_position, position)
		holder.flagUnflagButton.setTag(R.id.list_item_position, position)
		holder.moveButton.setTag(R.id.list_item_position, position)
		holder.trashButton.setTag(R.id.list_item_position, position)

		holder.selectedCheckbox.setTag(R.id.list_item_swipe, view)
		holder.readUnreadButton.setTag(R.id.list_item_swipe, view)
		holder.flagUnflagButton.setTag(R.id.list_item_swipe, view)
		holder.moveButton.setTag(R.id.list_item_swipe, view)
		holder.trashButton.setTag(R.id.list_item_swipe, view)

		// Unchecked boxes are drawn faded at a quarter of full alpha.
		if (mCheckedMessages.contains(item)) {
			holder.selectedCheckbox.isChecked = true
			holder.selectedCheckbox.alpha = 1.0f
		} else {
			holder.selectedCheckbox.isChecked = false
			holder.selectedCheckbox.alpha = 0.25f
		}

		holder.unreadIndicator.visibility = if (item.isSeen) View.GONE else View.VISIBLE
		holder.readUnreadButton.setImageResource(if (item.isSeen) R.drawable.slider_unread_icon else R.drawable.slider_read_icon)
		holder.flagUnflagButton.setImageResource(if (item.isFlagged) R.drawable.slider_unflag_icon else R.drawable.slider_flag_icon)

		val curFolder = FolderManager.singleton().getCurrentFolderData()
		// Drafts, Sent and Outbox rows show recipients; Sent and Outbox rows with no recipient
		// show italic placeholder text instead.
		if (curFolder != null && (curFolder.isDrafts || curFolder.isSent || curFolder.isOutbox)) {
			val displayTo = item.displayTo
			holder.senderField.text = displayTo

			if (displayTo == null && (curFolder.isSent || curFolder.isOutbox)) {
				holder.senderField.text = "Undisclosed recipients"
				holder.senderField.setTypeface(holder.senderField.typeface, Typeface.ITALIC)
			} else {
				holder.senderField.setTypeface(null, Typeface.NORMAL)
			}
		} else {
			holder.senderField.text = item.displayFrom
			// Unread senders are shown in bold.
			holder.senderField.setTypeface(null, if (item.isSeen) Typeface.NORMAL else Typeface.BOLD)
		}

		holder.selectedCheckbox.visibility = View.VISIBLE
		holder.subjectField.text = item.subject

		// Decimal megabytes to three places, formatted in US locale: 2,500,000 bytes gives "2.500
		// MB".
		holder.sizeField.text = String.format(Locale.US, "%.3f MB", item.message.getSize() / 1000000.0)
		holder.dateField.text = item.displayDate

		holder.flaggedIcon.visibility = if (item.isFlagged) View.VISIBLE else View.GONE
		holder.attachmentIcon.visibility = if (item.message.attachCount > 0) View.VISIBLE else View.GONE

		holder.flaggedIcon.setImageResource(item.flaggedIcon)
		holder.attachmentIcon.setImageResource(item.attachmentIcon)

		(view as SwipeLayout).setSwipeEnabled(mSwipeEnabled)
		return view
	}

	//
	// Click Handling
	override fun onClick(v: View) {
		// Toggles the item by the box's new checked state after closing any open swipe, then
		// forwards the click to the external listener.
		if (v is CheckBox) {
			val position = v.getTag(R.id.list_item_position) as? Int
			// Guards against a tag left from a row bound to an older, longer list.
			if (position != null && position < count) {
				val item = getItem(position)
				if (item != null) {
					setCurrentOpen(null, false)
					if (v.isChecked) {
						mCheckedMessages.add(item)
					} else {
						mCheckedMessages.remove(item)
					}
					notifyDataSetChanged()
				}
			}
			mCheckboxListener?.onClick(v)
		} else if (v is ImageView) {
			setCurrentOpen(null, false)
			mSwipeItemsListener?.onClick(v)
		} else if (v is SwipeLayout) {
			// A tap while a row is swiped open only closes it; otherwise it becomes a ListView
			// item click using the holder's position and id.
			if (mCurrentOpen != null && mCurrentOpen!!.offset != 0) {
				setCurrentOpen(null, false)
				return
			}

			val holder = v.tag as? ViewHolder
			val parent = v.parent
			if (parent is ListView && holder != null) {
				parent.performItemClick(v, holder.position, holder.id)
			}
		}
	}

	/**
	 * The constraint is either plain text or "FilterFlags=" followed by comma-separated names.
	 */
	private inner class MessageArrayFilter : Filter() {
		private var mLastFilter = ""

		/**
		 * Runs on a worker thread; a null constraint reuses the last one, and a changed constraint
		 * clears checked messages on the UI thread.
		 */
		override fun performFiltering(constraint: CharSequence?): FilterResults {
			val flt = constraint?.toString() ?: mLastFilter
			if (mLastFilter != flt) {
				AndroidUtils.runOnUIThread({ clearCheckedMessages() }, 0)
			}
			mLastFilter = flt

			var realFilter = 0
			// Each recognized name ORs its bit into realFilter and unknown names are ignored;
			// "FilterFlags=Read, Flagged" gives 0x1 or 0x4 = 0x5.
			if (flt.startsWith("FilterFlags=")) {
				val filters = flt.substring(12).split(",")
				for (filter in filters) {
					when (filter.trim()) {
						"Read" -> realFilter = realFilter or 0x1
						"Flagged" -> realFilter = realFilter or 0x4
						"Attachments" -> realFilter = realFilter or 0x200
						"Unread" -> realFilter = realFilter or 0x10000
						"Unflagged" -> realFilter = realFilter or 0x40000
						"No Attachments" -> realFilter = realFilter or 0x2000000
					}
				}
			}

			val results = FilterResults()
			// Reads the volatile reference once so the loop works on a single list.
			val values = mItems

			// No text and no flags: null values make publishResults clear the filter. A
			// "FilterFlags=" string with only unknown names falls through to the text match with
			// the whole string.
			if (realFilter == 0 && flt.length <= 0) {
				results.values = null
				results.count = values.size
				return results
			}

			val newItems = ArrayList<MessageListItemData>()
			for (info in values) {
				// Flag bits take precedence; the text match is used only when no flag bit is set.
				if (if (realFilter != 0) info.satisfiesFlagFilter(realFilter) else info.satisfiesTextFilter(flt)) {
					newItems.add(info)
				}
			}
			results.values = newItems
			results.count = newItems.size
			return results
		}

		/**
		 * Runs on the UI thread; listeners are copied before the loop, so a callback that removes
		 * itself does not disturb the iteration.
		 */
		override fun publishResults(constraint: CharSequence?, results: FilterResults) {
			mFilteredItems = results.values as? MutableList<MessageListItemData>
			notifyDataSetChanged()

			synchronized(mFilteringCompleteListeners) {
				for (l in ArrayList(mFilteringCompleteListeners)) {
					l.onFilteringComplete()
				}
			}
		}
	}

	/**
	 * Holds the row's subviews; position and id feed item clicks, and messageUid feeds the
	 * open-row tracking.
	 */
	private class ViewHolder(view: View) {
		var position: Int = 0
		var id: Long = 0
		var messageUid: Long = 0

		val selectedCheckbox: CheckBox = view.findViewById(R.id.message_selector)
		val frameSelectedCheckbox: FrameLayout = view.findViewById(R.id.message_selector_frame)
		val unreadIndicator: ImageView = view.findViewById(R.id.unread_indicator)
		val senderField: TextView = view.findViewById(R.id.sender)
		val subjectField: TextView = view.findViewById(R.id.subject)
		val sizeField: TextView = view.findViewById(R.id.size)
		val dateField: TextView = view.findViewById(R.id.date)
		val flaggedIcon: ImageView = view.findViewById(R.id.flagged)
		val attachmentIcon: ImageView = view.findViewById(R.id.attachment)
		val readUnreadButton: ImageView = view.findViewById(R.id.mark_read_unread)
		val flagUnflagButton: ImageView = view.findViewById(R.id.flag_unflag)
		val moveButton: ImageView = view.findViewById(R.id.move)
		val trashButton: ImageView = view.findViewById(R.id.trash)

		init {
			// Taps on the frame around the checkbox are forwarded as checkbox clicks.
			frameSelectedCheckbox.setOnClickListener { selectedCheckbox.performClick() }
		}
	}

	//
	// Swipe
	private var mCurrentOpen: SwipeLayout? = null

	/**
	 * A swipe starting from closed marks this row as open; swiping an open row back toward the
	 * center (positive offset moving left, or negative moving right) closes it.
	 */
	override fun onBeginSwipe(swipeLayout: SwipeLayout, moveToRight: Boolean) {
		if (swipeLayout.offset == 0) {
			setCurrentOpen(swipeLayout, moveToRight)
			return
		}

		if (swipeLayout.offset > 0 && !moveToRight || swipeLayout.offset < 0 && moveToRight) {
			setCurrentOpen(null, false)
		}
	}

	override fun onLeftStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {
		// Records the settled offset so getView restores the row at that position.
		sCurrentOpenOffset = swipeLayout.offset
	}

	override fun onRightStickyEdge(swipeLayout: SwipeLayout, moveToRight: Boolean) {
		sCurrentOpenOffset = swipeLayout.offset
	}

	override fun onSwipeClampReached(swipeLayout: SwipeLayout, moveToRight: Boolean) {
		// no-op
	}

	/**
	 * Opening a different row animates the previous one closed and sets a provisional offset of
	 * ±140 until a sticky edge reports the real one; a UID of 0 means no row is open.
	 */
	private fun setCurrentOpen(swipeLayout: SwipeLayout?, moveToRight: Boolean) {
		if (swipeLayout != mCurrentOpen) {
			mCurrentOpen?.animateReset()
			mCurrentOpen = swipeLayout
			if (swipeLayout != null) {
				val holder = swipeLayout.tag as? ViewHolder
				sCurrentOpenUid = holder?.messageUid ?: 0
				sCurrentOpenOffset = if (moveToRight) 140 else -140
			} else {
				sCurrentOpenUid = 0
				sCurrentOpenOffset = 0
			}
		}
	}

	/**
	 * Companion fields are shared by every adapter instance.
	 */
	companion object {
		private const val TAG = "MessageListAdapter"
		private const val FULL_SCREEN_SKELETON_ROWS = 15
		private var sCurrentOpenUid: Long = 0
		private var sCurrentOpenOffset = 0
	}
}
