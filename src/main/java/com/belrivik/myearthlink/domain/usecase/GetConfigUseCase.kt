/*
 * Calling the use case returns the repository's legacy Android minimum version unchanged.
 */
package com.belrivik.myearthlink.domain.usecase

import com.belrivik.myearthlink.data.repository.ConfigRepository

class GetConfigUseCase(private val repo: ConfigRepository) {
    suspend operator fun invoke() = repo.getLegacyAndroidMinVersion()
}
