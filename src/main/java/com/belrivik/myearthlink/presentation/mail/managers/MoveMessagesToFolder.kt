package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Pair

import com.belrivik.myearthlink.presentation.mail.models.Message

/**
 * Assigns the destination folder id to each message, adds it to the
 * list adapter and records its (uid, flags) pair in the UID lists,
 * then refreshes the adapter.
 */
internal fun MessageManager.moveMessagesToFolder(
    messages: List<Message>,
    toFolder: FolderManager.FolderRecord
) {
    for (msg in messages) {
        msg.setFolderId(toFolder.mId)
        mMessageListAdapter?.addItem(MessageManager.MessageListItemData(msg))
        synchronized(mLock) {
            val uidPair = Pair.create(msg.uid, msg.flags)
            // Duplicates are matched on the whole (uid, flags) pair, so the same uid with
            // different flags is added again.
            if (!mUidList.contains(uidPair)) {
                mUidList.add(uidPair)
                mServerUIDs.add(uidPair)
                mCachedUids.add(uidPair)
            }
        }
    }
    // A single refresh after all additions, not one per message.
    mMessageListAdapter?.notifyDataSetChanged()
}
