/*
 * Returns the store's folder separator and caches it in the connection pool, with a NUL separator
 * replaced by '.' in both places.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Store

internal fun fetchNamespaceDelimiter(
    manager: ImapSessionManager,
    store: Store,
): Char {
    val sep = store.defaultFolder.separator
    return if (sep != '\u0000') {
        manager.connectionPool.setCachedSeparator(sep)
        sep
    } else {
        manager.connectionPool.setCachedSeparator('.')
        '.'
    }
}
