/*
 * Completes a send operation. On success it may append a copy of the sent bytes to the Sent folder
 * before telling the caller, and on failure it forwards the error. The copy is made only when the
 * compose preference asks for it, a Sent folder is known and the message lacks the saved flag.
 * Whether the append succeeds or fails, the caller's callback gets succeeded.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Pair

import com.belrivik.myearthlink.app.MyEarthLink
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.MailFlag
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.models.Message

class SendAndAppendMessageCallback(
    private val message: Message,
    private val manager: MessageManager,
    private val messageData: ByteArray,
    private val sendCallback: OperationCallback,
    private val messageInfo: Pair<Long, Int>
) : OperationCallback {
    override fun succeeded() {
        // A null here skips the append and goes straight to reporting success.
        val sentFolder = FolderManager.singleton().getFolderData("Sent")
        // Flag 0x10000 marks a message whose copy is already in the Sent folder
        if (PrefsManager.getSaveCopyToSentFolderCompose() && sentFolder != null &&
            (message.mFlags and MailFlag.MessageFlagSaved) == 0
        ) {
            // Save a copy of the sent message to the Sent folder
            manager.appendMessage(message, messageData, sentFolder, MailFlag.MessageFlagSeen, object : OperationCallback {
                // Recording the saved flag both in memory and in the cached Outbox header makes a
                // later success call for this message skip the append.
                override fun succeeded() {
                    message.mFlags = message.mFlags or MailFlag.MessageFlagSaved
                    CacheManager.singleton().messageUpdateHeaderFlags(
                        FolderManager.FolderRecord.sOutbox.mId,
                        listOf(Pair(messageInfo.first, message.mFlags))
                    )
                    sendCallback.succeeded()
                    MyEarthLink.checkForMailQuota()
                    MailBackgroundSyncManager.syncSingleFolder("Sent")
                }

                override fun failed(e: ELMailException) {
                    // Only auth errors reach the user; other append errors are dropped.
                    if (e.errorCode() == ELMailException.ERROR_AUTH) {
                        manager.showAuthErrorDialog()
                    }
                    // The message itself was sent; only the copy to Sent failed.
                    sendCallback.succeeded()
                }
            })
        } else {
            sendCallback.succeeded()
        }
    }

    override fun failed(e: ELMailException) {
        // This is called if the SEND operation fails.
        sendCallback.failed(e)
    }
}
