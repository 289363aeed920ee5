/*
 * Declares a suspend lookup of a minimum version string, wrapped in Result.
 */
package com.belrivik.myearthlink.data.repository

interface ConfigRepository {
    /**
     * A success may still carry null, which is distinct from a failure.
     */
    suspend fun getLegacyAndroidMinVersion(): Result<String?>
}
