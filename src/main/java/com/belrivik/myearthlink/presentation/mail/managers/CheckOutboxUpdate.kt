package com.belrivik.myearthlink.presentation.mail.managers

/**
 * Updates the outbox count and refreshes the message list when the outbox is the current folder.
 */
internal fun MessageManager.applyOutboxCount(list: List<MessageManager.MessageListItemData>) {
    // The outbox count is the list size, so an empty list sets it to zero.
    FolderManager.singleton().setOutboxCount(list.size)
    val folder = FolderManager.singleton().getCurrentFolderData()
    // A null current folder counts as not the outbox and skips the refresh.
    if (folder?.isOutbox == true) {
        refreshMessageList(false, false, null)
    }
}
