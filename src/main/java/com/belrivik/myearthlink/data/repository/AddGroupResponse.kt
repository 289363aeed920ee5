/*
 * Adds a group under the given uuid through contactApi, leaving status and body for the caller to
 * check.
 */
package com.belrivik.myearthlink.data.repository

import com.belrivik.myearthlink.presentation.contacts.helpers.absync.generated.Group
import retrofit2.Response

internal suspend fun ContactRepositoryImpl.addGroupResponse(
    uuid: String,
    group: Group
): Response<Group> {
    return contactApi.addGroup(uuid,group)
}
