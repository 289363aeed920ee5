/*
 * Holds the mail search screen's state: the query, a numeric search type, matching messages and a
 * loading flag.
 */
package com.belrivik.myearthlink.presentation.mail.viewmodel

import com.belrivik.myearthlink.presentation.mail.managers.MessageManager

/**
 * Defaults describe an idle search with a blank query and no results.
 */
data class MailSearchUiState(
    val query: String = "",
    val searchType: Int = 5,
    val searchResults: List<MessageManager.MessageListItemData> = emptyList(),
    val isLoading: Boolean = false
)
