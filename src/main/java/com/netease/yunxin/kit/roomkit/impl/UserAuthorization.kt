/*
 * Holds a user id, token and optional auth type for building request headers.
 */
package com.netease.yunxin.kit.roomkit.impl

data class UserAuthorization(val user: String?, val token: String?, val authType: String? = null)
