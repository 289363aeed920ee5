package com.belrivik.myearthlink.presentation.profile

/**
 * Distinct integer codes that mark a successful profile add, deactivation or password change.
 */
object Constants {
    const val ADD_PROFILE_SUCCESS = 1000
    const val DEACTIVATE_PROFILE_SUCCESS = 1001
    const val CHANGE_PASSWORD_SUCCESS = 1002
}
