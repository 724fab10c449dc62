package com.netease.yunxin.kit.roomkit.impl

/**
 * An [AuthorizationProvider] holding fixed values taken when it is built.
 */
internal class ValuedAuthorizationProvider(
  appKey: String,
  authorization: Map<String, String>
) : AuthorizationProvider {

  override val appKeyProvider: AppKeyProvider = AppKeyProvider { appKey }

  override val userTokenHeadersProvider: UserTokenHeadersProvider =
    UserTokenHeadersProvider { authorization }
}
