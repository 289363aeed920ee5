/*
 * Sends one outgoing message. It stores the message in the outbox cache and builds its RFC 822
 * bytes. It stops before any send if those bytes are missing, too large, or have no recipients,
 * and reports each case to the caller on the main thread through the manager. Otherwise it adds
 * the uid to the manager's active-send set, marks the cached copy as sending, and hands the bytes
 * to sendAndAppendMessage. On success the outbox row is deleted before the caller is told. On
 * failure the outcome goes to sendMessageNowFailed, along with whether the error was the
 * permanent-send code.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Log
import android.util.Pair
import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.MailFlag
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.models.Message
import com.belrivik.myearthlink.util.Constants
import jakarta.mail.Address
import jakarta.mail.internet.MimeMessage
import java.io.ByteArrayInputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Send a message and handle success, failure, too-large, and no-recipients. */
internal class SendMessageTask(
    private val message: Message,
    private val manager: MessageManager,
    private val callback: OperationCallback
) {
    suspend fun run() {
        // The outbox copy is written first, so it stays cached even when one of the checks below
        // rejects the message.
        CacheManager.singleton().messageAddToDbList(listOf(message), FolderManager.FolderRecord.sOutbox.mFolderName)
        val rfcData = message.getRFC822Data(true)
        if (rfcData == null) {
            Log.w("MessageManager", "sendMessageNow: getRFC822Data returned null for uid=${message.mUid}")
            withContext(Dispatchers.Main) { manager.failWithBuildError(callback) }
            return
        }
        // 25 MB limit
        if (rfcData.size > Constants.MAX_MESSAGE_SIZE) {
            Log.w("MessageManager", "sendMessageNow: message exceeds MAX_MESSAGE_SIZE (${rfcData.size} bytes) for uid=${message.mUid}")
            withContext(Dispatchers.Main) { manager.failWithSizeLimit(callback) }
            return
        }
        // An unparsable message counts as having no recipients
        val recipients: Array<Address>? = runCatching {
            // allRecipients joins To, Cc and Bcc and returns null when none are set; isNullOrEmpty
            // treats null and an empty array the same.
            MimeMessage(null, ByteArrayInputStream(rfcData)).allRecipients
        }.getOrNull()
        if (recipients.isNullOrEmpty()) {
            Log.w("MessageManager", "sendMessageNow: no recipients for uid=${message.mUid}")
            withContext(Dispatchers.Main) { manager.failWithNoRecipients(callback) }
            return
        }
        val uid = message.mUid
        // The uid is removed from this set here on success; on failure it is handed to
        // sendMessageNowFailed.
        manager.mActiveSendUids.add(uid)
        // Bitwise OR adds the sending bit and keeps every flag already set, such as a seen bit.
        val sendingFlags = message.mFlags or MailFlag.MessageFlagSending
        CacheManager.singleton().messageUpdateFlags(listOf(Pair(uid, sendingFlags)), FolderManager.FolderRecord.sOutbox)
        // The Pair carries the original flags without the sending bit, unlike the cache update
        // just above.
        manager.sendAndAppendMessage(message, Pair(uid, message.mFlags), rfcData, object : OperationCallback {
            override fun succeeded() {
                // Cache work runs on Dispatchers.IO in the manager's scope, and the caller hears
                // of success only after the outbox row is deleted.
                manager.mManagerScope.launch(Dispatchers.IO) {
                    manager.mActiveSendUids.remove(uid)
                    CacheManager.singleton().messageDeleteFromDB(uid, FolderManager.FolderRecord.sOutbox)
                    withContext(Dispatchers.Main) { manager.notifySucceeded(callback) }
                }
            }
            override fun failed(e: ELMailException) {
                // The check is made before launching, so only a boolean and the exception reach
                // the failure handler.
                val userFault552 = e.errorCode() == ELMailException.ERROR_SEND_PERMANENT
                manager.mManagerScope.launch(Dispatchers.IO) {
                    manager.sendMessageNowFailed(uid, userFault552, message, callback, e)
                }
            }
        })
    }
}
