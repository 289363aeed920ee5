package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Folder
import jakarta.mail.Store

/**
 * Identical to checkCapabilities: returns the default folder and checks nothing else.
 */
suspend fun checkCredentials(
    store: Store,
): Folder {
    return store.defaultFolder
}
