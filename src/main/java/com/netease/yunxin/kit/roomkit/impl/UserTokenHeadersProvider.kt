/*
 * Supplies the user token headers sent with requests. The companion builds them: user and token go
 * under plain keys, or under agent keys when acting as an agent, and the auth type is added only
 * when given.
 */
package com.netease.yunxin.kit.roomkit.impl

interface UserTokenHeadersProvider {

  val userTokenHeaders: Map<String, String>

  companion object {
    private const val USER = "user"

    private const val TOKEN = "token"

    private const val AUTH_TYPE = "authType"

    private const val AGENT_USER = "agentUser"

    private const val AGENT_TOKEN = "agentToken"

    private const val AGENT_AUTH_TYPE = "agentAuthType"

    /**
     * UserTokenHeadersProvider { ... } builds the headers through the lambda on every access.
     */
    operator fun invoke(provider: () -> Map<String, String>): UserTokenHeadersProvider =
      object : UserTokenHeadersProvider {
        override val userTokenHeaders: Map<String, String>
          get() = provider()
      }

    fun buildWith(
      userAuthorization: UserAuthorization,
      asAgent: Boolean = false
    ): Map<String, String> {
      return buildWith(
        userAuthorization.user,
        userAuthorization.token,
        userAuthorization.authType,
        asAgent
      )
    }

    fun buildWith(
      user: String?,
      token: String?,
      authType: String? = null,
      asAgent: Boolean = false
    ): Map<String, String> {
      // Both user and token are needed; if either is null, no headers are produced. Example: user
      // u, token t, no auth type and asAgent true give agentUser=u and agentToken=t.
      return if (user != null && token != null) {
        buildMap {
          put(if (asAgent) AGENT_USER else USER, user)
          put(if (asAgent) AGENT_TOKEN else TOKEN, token)
          if (authType != null) {
            put(if (asAgent) AGENT_AUTH_TYPE else AUTH_TYPE, authType)
          }
        }
      } else {
        emptyMap()
      }
    }
  }
}
