/*
 * Supplies the app key and user token headers from an injected authorization, optionally adding
 * headers for an agent user.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.service.NEInjectedAuthorization

internal class InjectedAuthorizationProvider(
    private val injectedAuthorization: NEInjectedAuthorization,
    private val agentUserAuthorization: UserAuthorization? = null
) : AuthorizationProvider {

    override val appKeyProvider: AppKeyProvider = AppKeyProvider {
        injectedAuthorization.appKey
    }

    override val userTokenHeadersProvider: UserTokenHeadersProvider = UserTokenHeadersProvider {
        // Headers are rebuilt on each call; the agent's map is added after the user's, so on a
        // duplicate key the agent value wins.
        UserTokenHeadersProvider.buildWith(injectedAuthorization.user, injectedAuthorization.token) +
                if (agentUserAuthorization != null)
                    UserTokenHeadersProvider.buildWith(agentUserAuthorization, true)
                else emptyMap()
    }

}
