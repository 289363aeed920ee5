/*
 * Extends ContactRepositoryImpl to pass the uuid to contactApi.getGroupIds and return its Retrofit
 * response unchanged.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.requestGroupIds(uuid: String): Response<List<Group>> {
    return contactApi.getGroupIds(
        uuid
    )
}
