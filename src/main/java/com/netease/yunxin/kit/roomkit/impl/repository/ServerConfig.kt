/*
 * Pairs an app key with a base server URL; the companion keeps one shared default and picks the
 * URL from an optional override string.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

data class ServerConfig(
    val appKey: String,
    val serverUrl: String,
) {
    companion object {
        private const val ONLINE_URL = "https://roomkit.netease.im/"
        private const val DEVELOP_URL = "https://roomkit-dev.netease.im/"
        private val DEFAULT = ServerConfig("",ONLINE_URL)
        fun getDEFAULT() = DEFAULT

        // 以 http 开头的 url 直接使用，"test" 使用开发环境，其余使用线上环境
        fun selectServer(appKey: String, url:String?):ServerConfig {
            return when {
                // Checked before the "test" branch, so any value starting with http, https
                // included, is used as given, while a null url falls through to the production
                // host.
                url != null && url.startsWith("http") -> ServerConfig(appKey, url)
                url == "test" -> ServerConfig(appKey, DEVELOP_URL)
                else -> ServerConfig(appKey,ONLINE_URL)
            }
        }
    }
}
