/*
 * Contract for loading and saving the blocked-sender list, each returning a Flow of Result-wrapped
 * models, so callers collect the flow to receive success or failure.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.blockSenderList.model.BlockListSenderModel
import kotlinx.coroutines.flow.Flow

interface BlockSenderFactorRepo {

    // Fetch block senders list
    fun getBlockSendersList(): Flow<Result<BlockListSenderModel>>

    // Update block senders list
    fun putBlockSendersList(blockListSenderModel: BlockListSenderModel): Flow<Result<BlockListSenderModel>>

}
