package com.belrivik.myearthlink.util

import com.belrivik.myearthlink.domain.usecase.ContactUseCase
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.managers.PrefsManager
import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.GetMFUData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/**
 * Fetches the account's mail settings (the webmail initial-login data) and stores its spam and
 * antivirus settings in PrefsManager. A failed fetch leaves the stored settings as they are; the
 * repository logs it.
 */
object MFUDataHandler {

    private val contactUseCase: ContactUseCase by lazy {
        GlobalContext.get().get<ContactUseCase>(ContactUseCase::class)
    }

    private val mScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * Starts the fetch and returns at once.
     */
    @JvmStatic
    fun refreshMFUData() {
        mScope.launch {
            val userId = AILoginManager.getConsumerUUID() ?: ""
            contactUseCase.getMFUData(userId).collect { result ->
                result.onSuccess { data -> storeSpamSettings(data) }
            }
        }
    }

    /**
     * Flags missing from the response (null) keep their stored values. A spam blocker level of 0
     * means the spam blocker is off.
     */
    private fun storeSpamSettings(data: GetMFUData) {
        PrefsManager.setSpamBlockerLevel(data.spamblockerLevel)
        PrefsManager.setSpamBlockerEnabled(data.spamblockerLevel > 0)
        PrefsManager.setSpamminatorEnabled(data.isSpaminator)
        data.isSentSpamFolder?.let { PrefsManager.setSentSpamFolderEnabled(it) }
        data.isAntiVirus?.let { PrefsManager.setAntivirusEnabled(it) }
        data.knownSpamDelivered?.let { PrefsManager.setSaveSpamEnabled(it) }
    }
}
