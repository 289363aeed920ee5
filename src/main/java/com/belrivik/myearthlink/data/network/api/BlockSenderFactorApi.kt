/*
 * Reads and writes the blocked-sender list of the account named by uuid. The GET and PUT share one
 * path: the PUT sends a whole BlockListSenderModel as its body and decodes the reply into the same
 * type.
 */
package com.belrivik.myearthlink.data.network.api

import com.belrivik.myearthlink.presentation.blockSenderList.model.BlockListSenderModel

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface BlockSenderFactorApi {
    @GET("/mail/proxy/mfu/{uuid}/list/BLOCK")
    suspend fun getBlockSendersList(
        @Path("uuid") uuid: String,
    ): Response<BlockListSenderModel>

    @PUT("/mail/proxy/mfu/{uuid}/list/BLOCK")
    suspend fun putBlockSendersList(
        @Path("uuid") uuid: String,
        @Body blockListSenderModel: BlockListSenderModel
    ): Response<BlockListSenderModel>
}
