/*
 * Creates an observer member from only a user ID and name, with a fixed role name, unknown client
 * type and an empty ext.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NEClientType

internal class RoomMemberObserverImpl(
    userUuid: String,
    userName: String
) : RoomMemberImpl(
    userUuid = userUuid,
    null,
    userName = userName,
    roleInfo = RoomRole(
        name = "2E57BC78A5854B26AD3C"
    ),
    clientType = NEClientType.UNKNOWN,
    ext = ""
)
