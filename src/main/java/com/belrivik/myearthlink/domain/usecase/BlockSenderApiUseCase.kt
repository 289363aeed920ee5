package com.belrivik.myearthlink.domain.usecase

import com.belrivik.myearthlink.data.repository.BlockSenderFactorRepo
import com.belrivik.myearthlink.presentation.blockSenderList.model.BlockListSenderModel

import kotlinx.coroutines.flow.Flow

/**
 * This UseCase class acts as a bridge between the data layer and the domain layer,
 * delegating to the selected [BlockSenderFactorRepo]
 * to fetch blocked senders & add or update senders
 *
 * @param repo: the repository implementing [BlockSenderFactorRepo].
 */
class BlockSenderApiUseCase(
    private val repo: BlockSenderFactorRepo
) {

    /**
     * Fetches a list of blocked senders from the repository.
     *
     * @return A [Flow] of [Result] representing the asynchronous response from the repository.
     */
    fun getBlockSendersList(): Flow<Result<BlockListSenderModel>> {
        // The repository's Flow is passed through unchanged. Errors arrive as failed Results, and
        // no mapping happens here.
        return repo.getBlockSendersList()
    }

    /**
     * Updates the blocked senders list in the repository.
     *
     * @param blockListSenderModel The model containing the updated list of blocked senders.
     * @return A [Flow] of [Result] representing the asynchronous response from the repository.
     */
    fun putBlockSendersList(blockListSenderModel: BlockListSenderModel): Flow<Result<BlockListSenderModel>> {
        // The repository's Flow is passed through unchanged, so the update's outcome is reported
        // only through the emitted Result.
        return repo.putBlockSendersList(blockListSenderModel)
    }
}
