package com.belrivik.myearthlink.presentation.mail.core

/**
 * Immutable snapshot of an IMAP folder's status.
 *
 * Java callers should use the accessor methods:
 * - `uidValidity()`
 * - `uidNext()`
 * - `messageCount()`
 * - `unseenCount()`
 * - `recentCount()`
 * - `highestModSeqValue()`
 */
data class ELFolderStatus(
    private val _uidValidity: Long,
    private val _uidNext: Long,
    private val _messageCount: Int,
    private val _unseenCount: Int,
    private val _recentCount: Int = 0,
    private val _highestModSeq: Long = 0L
) {
    /**
     * Properties are private, so these functions are the only read path, giving Java callers
     * uidValidity() rather than getUidValidity().
     */
    fun uidValidity(): Long = _uidValidity
    fun uidNext(): Long = _uidNext
    fun messageCount(): Int = _messageCount
    fun unseenCount(): Int = _unseenCount
    fun recentCount(): Int = _recentCount
    fun highestModSeqValue(): Long = _highestModSeq

    companion object {
        /**
         * Create an [ELFolderStatus] from an [ImapSessionManager.FolderInfo].
         *
         * @param info The folder info to copy from
         * @return An immutable ELFolderStatus snapshot
         */
        @JvmStatic
        fun fromFolderInfo(info: ImapSessionManager.FolderInfo): ELFolderStatus {
            // highestModSeq is not copied here, so snapshots built from FolderInfo always report 0
            // from highestModSeqValue().
            return ELFolderStatus(
                _uidValidity = info.uidValidity,
                _uidNext = info.uidNext,
                _messageCount = info.messageCount,
                _unseenCount = info.unseenCount,
                _recentCount = info.recentCount
            )
        }
    }
}
