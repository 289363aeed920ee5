/*
 * Extends ContactRepositoryImpl to pass the uuid, group id and group body, in that order, to
 * contactApi.updateGroup and return its Retrofit response.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.requestUpdateGroup(uuid: String, groupId: String, group: Group): Response<Group> {
    return contactApi.updateGroup(
        uuid,
        groupId,
        group
    )
}
