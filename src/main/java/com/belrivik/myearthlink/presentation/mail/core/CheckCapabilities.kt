/*
 * Returns the store's default folder; no capability is actually queried.
 */
package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Folder
import jakarta.mail.Store

suspend fun checkCapabilitiesOnServer(store: Store): Folder {
    return store.defaultFolder
}
