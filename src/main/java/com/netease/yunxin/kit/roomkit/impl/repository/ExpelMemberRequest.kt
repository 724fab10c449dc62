/*
 * Request body naming the user to expel, together with a ban flag.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

internal class ExpelMemberRequest(
    val userUuid: String,
    val ban: Boolean
)
