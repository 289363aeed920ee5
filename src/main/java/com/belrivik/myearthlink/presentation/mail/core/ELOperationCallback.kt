package com.belrivik.myearthlink.presentation.mail.core

/**
 * Base implementation for operation callbacks.
 */
abstract class ELOperationCallback : OperationCallback {

    var mUserData: Any? = null
    var mOperation: Any? = null

    constructor(operation: Any?, userData: Any?) {
        mOperation = operation
        mUserData = userData
    }

    /**
     * This constructor leaves mOperation null.
     */
    constructor(userData: Any?) {
        mUserData = userData
    }

    constructor()

    /**
     * Alias of mUserData; writing either name changes the same value.
     */
    var userData: Any?
        get() = mUserData
        set(data) { mUserData = data }

    /**
     * A reference to the operation that these callbacks were generated for
     */
    val operation: Any?
        get() = mOperation
}
