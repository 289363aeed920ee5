package com.belrivik.myearthlink.presentation.backgroundMailRefresh.sync

interface IMailFetchIntervalCallback {
    /**
     * position is a row index into mail_fetch_interval_names, or -1 when the row has no position.
     */
    fun onMailFetchIntervalSelected(position: Int)
}
