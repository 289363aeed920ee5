package com.belrivik.myearthlink.presentation.mail.models

import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportNotSpam
import com.belrivik.myearthlink.presentation.mail.mailsync.ReportSpam

/**
 * Spam report for this message, identified by its uid and sent as the logged-in user.
 */
fun Message.toReportSpam(): ReportSpam {
    val report = ReportSpam()
    report.report = true
    report.isuuid = false
    report.isUid = true
    report.messages = mutableListOf(mUid.toString())
    report.from = AILoginManager.getUsername()
    return report
}

/**
 * Not-spam report for this message, identified by its uid and sent as the logged-in user.
 */
fun Message.toReportNotSpam(): ReportNotSpam {
    val report = ReportNotSpam()
    report.report = true
    report.isuuid = false
    report.isUid = true
    report.messages = mutableListOf(mUid.toString())
    report.from = AILoginManager.getUsername()
    return report
}
