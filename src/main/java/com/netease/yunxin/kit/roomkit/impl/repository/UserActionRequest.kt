/*
 * Wraps one user UUID for a request that acts on a single user.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

class UserActionRequest(val userUuid: String)
