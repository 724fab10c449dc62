/*
 * Holds a blacklist query result: an optional total count and an optional member list.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.model.NERoomBlacklistMember

internal data class BlacklistMemberResult(
    val total: Int?,
    val blacklist: List<NERoomBlacklistMember>?
)
