/*
 * Records a failed immediate send. It drops the Outbox uid from the active set, writes the message
 * flags to the Outbox cache, then delivers the error on the main thread.
 */
package com.belrivik.myearthlink.presentation.mail.managers

import android.util.Pair

import com.belrivik.myearthlink.managers.CacheManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.MailFlag
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import com.belrivik.myearthlink.presentation.mail.models.Message

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MessageManager.sendMessageNowFailed(
    outboxUid: Long,
    permanent: Boolean,
    message: Message,
    callback: OperationCallback,
    e: ELMailException
) {
    mActiveSendUids.remove(outboxUid)
    // Permanent failures get flag 0x80000
    val flags = if (permanent) message.mFlags or MailFlag.MessageFlagSendFailed else message.mFlags
    // Transient failures write the current flags back unchanged, so only a permanent failure marks
    // the message.
    CacheManager.singleton().messageUpdateFlags(listOf(Pair(outboxUid, flags)), FolderManager.FolderRecord.sOutbox)
    withContext(Dispatchers.Main) { callback.failed(e) }
}
