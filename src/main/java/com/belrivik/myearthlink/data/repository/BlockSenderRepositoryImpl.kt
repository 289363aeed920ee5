package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.data.network.api.BlockSenderFactorApi
import com.belrivik.myearthlink.data.network.managers.SessionManager
import com.belrivik.myearthlink.managers.AILoginManager
import com.belrivik.myearthlink.presentation.blockSenderList.model.BlockListSenderModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onCompletion

class BlockSenderRepositoryImpl(
    private val networkApi: BlockSenderFactorApi,
    private val sessionManager: SessionManager
) : BlockSenderFactorRepo {

    /**
     * Marks that a session refresh was made; the one refresh and retry per call is carried by the
     * refreshed parameter, so a second 401 ends in failure instead of recursing again.
     */
    private var sessionExpire: Boolean = false // set to false again once the flow completes.

    private fun getUuid() = AILoginManager.getConsumerUUID() ?: ""

    /**
     * Emits exactly one Result, with the list or a failure; the request runs on Dispatchers.IO.
     */
    override fun getBlockSendersList(): Flow<Result<BlockListSenderModel>> = getBlockSendersList(false)

    private fun getBlockSendersList(refreshed: Boolean): Flow<Result<BlockListSenderModel>> {
        return flow {

            val response = networkApi.getBlockSendersList(
                getUuid()
            )

            if (response.isSuccessful && response.body() != null)
                emit(Result.success(response.body()!!))
            else if (response.code() == 401 && !refreshed) {
                // Refresh the session once
                sessionExpire = true
                sessionManager.checkAndRefreshSession()
                // The retry is a new flow collected inline, so its single Result is emitted here.
                emitAll(getBlockSendersList(true)) // retry the original API call after the session refresh.
            } else
                emit(Result.failure(Exception("Failed to get block sender list")))

        }.catch {
            // Turns exceptions from the request or the refresh into a failed Result, so collectors
            // get a value instead of an exception.
            emit(Result.failure(it))
        }.onCompletion {
            // Runs on success, failure or cancellation, and clears the flag.
            sessionExpire = false // reset to false.
        }.flowOn(Dispatchers.IO)
    }

    /**
     * Same refresh-once retry and failure handling as getBlockSendersList.
     */
    override fun putBlockSendersList(blockListSenderModel: BlockListSenderModel): Flow<Result<BlockListSenderModel>> =
        putBlockSendersList(blockListSenderModel, false)

    private fun putBlockSendersList(blockListSenderModel: BlockListSenderModel, refreshed: Boolean): Flow<Result<BlockListSenderModel>> {
        return flow {

            val response = networkApi.putBlockSendersList(
                getUuid(),
                blockListSenderModel
            )

            if (response.isSuccessful && response.body() != null)
                emit(Result.success(response.body()!!))
            else if (response.code() == 401 && !refreshed) {
                // Refresh the session once
                sessionExpire = true
                sessionManager.checkAndRefreshSession()
                emitAll(putBlockSendersList(blockListSenderModel, true)) // retry the original API call after the session refresh.
            } else
                emit(Result.failure(Exception("Failed to update block sender list")))

        }.catch {
            emit(Result.failure(it))
        }.onCompletion {
            sessionExpire = false
        }.flowOn(Dispatchers.IO)
    }
}
