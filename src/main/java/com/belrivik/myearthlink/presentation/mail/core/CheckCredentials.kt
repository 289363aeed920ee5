package com.belrivik.myearthlink.presentation.mail.core

import jakarta.mail.Folder
import jakarta.mail.Store

/**
 * Identical to checkCapabilitiesOnServer: returns the default folder and checks nothing else.
 */
suspend fun checkCredentialsOnServer(
    store: Store,
): Folder {
    return store.defaultFolder
}
