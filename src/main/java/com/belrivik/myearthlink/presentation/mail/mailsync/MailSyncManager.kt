/*
 * Sends spam and not-spam reports and fetches mail quota and preferences through
 * MailSyncRepository, reporting each outcome to a caller-supplied callback. Each operation
 * launches on a Main-bound scope, switches to IO to read the consumer UUID and call the
 * repository, then returns to Main to run the callback. Successful quota and preference fetches
 * record their time in the public timestamps. setInstance must run before getInstance, and reset
 * clears the timestamps and cancels work in flight.
 */
package com.belrivik.myearthlink.presentation.mail.mailsync

import com.belrivik.myearthlink.data.repository.MailSyncRepository
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.mail.core.ELMailException
import com.belrivik.myearthlink.presentation.mail.core.OperationCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MailSyncManager(private val mailSyncRepository: MailSyncRepository) {

    /**
     * Wall-clock milliseconds of the last successful quota fetch; 0 until one succeeds, and again
     * after reset.
     */
    var quotaLastUpdatedTimestamp: Long = 0
        private set
    var preferencesLastUpdatedTimestamp: Long = 0
        private set

    // Single job for all operations
    private val managerJob = SupervisorJob()
    /**
     * The SupervisorJob keeps one failed operation from cancelling the others, and the Main
     * dispatcher makes Main the default context for every launch.
     */
    private val managerScope = CoroutineScope(Dispatchers.Main + managerJob)
    // companion object
    companion object {
        private var instance: MailSyncManager? = null

        @JvmStatic
        fun getInstance(): MailSyncManager {
            return instance ?: synchronized(this) {
                // Throws NullPointerException if setInstance has not yet been called, so
                // registration must come first.
                instance!!
            }
        }
        @JvmStatic
        fun setInstance(manager: MailSyncManager) {
            instance = manager
        }


        @JvmStatic
        fun reset() {
            instance?.let { manager ->
                manager.quotaLastUpdatedTimestamp = 0
                manager.preferencesLastUpdatedTimestamp = 0
                // Only the children are cancelled, so managerJob stays active and later launches
                // on managerScope still run.
                manager.managerJob.cancelChildren() // Cancel only child coroutines
            }
        }
    }

    fun reportNotSpam(spam: ReportNotSpam, operationCallback: OperationCallback?) {
        // With no path given, the report targets the INBOX folder.
        reportNotSpam(spam, "INBOX", operationCallback)
    }

    fun reportSpam(spam: ReportSpam, path: String, operationCallback: OperationCallback?) {
        managerScope.launch {
            val result = withContext(Dispatchers.IO) {
                // A null consumer UUID becomes an empty string, and the repository call is still
                // made.
                val consumerUUID = AILoginManager.getConsumerUUID() ?: ""
                mailSyncRepository.reportSpam(consumerUUID, path, spam)
            }

            withContext(Dispatchers.Main) {
                when {
                    // Every non-success result becomes the same generic error, so the repository's
                    // own exception never reaches the callback.
                    result.isSuccess -> operationCallback?.succeeded()
                    else -> operationCallback?.failed(ELMailException("Failed to report", ELMailException.ERROR_GENERIC))
                }
            }
        }
    }

    fun reportNotSpam(spam: ReportNotSpam, path: String, operationCallback: OperationCallback?) {
        managerScope.launch {
            val result = withContext(Dispatchers.IO) {
                val consumerUUID = AILoginManager.getConsumerUUID() ?: ""
                mailSyncRepository.reportNotSpam(consumerUUID, path, spam)
            }

            withContext(Dispatchers.Main) {
                when {
                    result.isSuccess -> operationCallback?.succeeded()
                    else -> operationCallback?.failed(ELMailException("Failed to report", ELMailException.ERROR_GENERIC))
                }
            }
        }
    }

    fun checkMailQuota(mailOperationCallback: MailOperationCallback?) {
        managerScope.launch {
            val result = withContext(Dispatchers.IO) {
                val consumerUUID = AILoginManager.getConsumerUUID() ?: ""
                mailSyncRepository.getMailQuota(consumerUUID)
            }

            withContext(Dispatchers.Main) {
                when {
                    result.isSuccess -> {
                        // The timestamp is set before the callback runs, so the callback already
                        // sees the new value.
                        quotaLastUpdatedTimestamp = System.currentTimeMillis()
                        // Passes the fetched quota on as a nullable value.
                        mailOperationCallback?.succeeded(result.getOrNull())
                    }
                    else -> mailOperationCallback?.failed(ELMailException("Failed to get quota", ELMailException.ERROR_GENERIC))
                }
            }
        }
    }

    fun checkMailPreferences(mailOperationCallback: MailOperationCallback?) {
        managerScope.launch {
            val result = withContext(Dispatchers.IO) {
                val consumerUUID = AILoginManager.getConsumerUUID() ?: ""
                mailSyncRepository.getMailPreferences(consumerUUID)
            }

            withContext(Dispatchers.Main) {
                when {
                    result.isSuccess -> {
                        // As with quota, the timestamp changes only on success and is set before
                        // the callback.
                        preferencesLastUpdatedTimestamp = System.currentTimeMillis()
                        mailOperationCallback?.succeeded(result.getOrNull())
                    }
                    else -> mailOperationCallback?.failed(ELMailException("Failed to get preferences", ELMailException.ERROR_GENERIC))
                }
            }
        }
    }
}
