/*
 * Extends ContactRepositoryImpl to pass the uuid to contactApi.getMFUData and return its Retrofit
 * response unchanged.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.GetMFUData
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.requestMfuData(uuid: String): Response<GetMFUData> {
    return contactApi.getMFUData(
        uuid
    )
}
