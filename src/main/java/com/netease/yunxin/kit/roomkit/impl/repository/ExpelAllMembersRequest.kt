package com.netease.yunxin.kit.roomkit.impl.repository

/**
 * Request body for expelling everyone in the waiting room. ban, as in ExpelMemberRequest, keeps
 * them from rejoining.
 */
internal class ExpelAllMembersRequest(val ban: Boolean)
