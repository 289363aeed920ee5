/*
 * Suspend contract to check a session and refresh it, reporting success or failure as a Result.
 */
package com.belrivik.myearthlink.data.network.managers

interface SessionManager {
    suspend fun checkAndRefreshSession(): Result<Unit>
}
