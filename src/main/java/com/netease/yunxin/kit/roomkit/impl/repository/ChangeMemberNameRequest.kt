/*
 * Request body pairing a user's uuid with the new name to set.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

internal class ChangeMemberNameRequest(
    val userUuid: String,
    val name: String
)
