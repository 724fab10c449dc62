package com.netease.yunxin.kit.roomkit.impl

/**
 * Supplies what a request to the room service needs to authenticate: the app key and the user
 * headers (user, token, authType and their agent variants, see [UserTokenHeadersProvider]).
 * Repositories implement it by delegation, so both values are read when a request is made.
 */
interface AuthorizationProvider {

  val appKeyProvider: AppKeyProvider

  val userTokenHeadersProvider: UserTokenHeadersProvider

  val appKey: String
    get() = appKeyProvider.appKey

  val authorization: Map<String, String>
    get() = userTokenHeadersProvider.userTokenHeaders
}
