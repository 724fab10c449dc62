package com.netease.yunxin.kit.roomkit.impl.repository

/**
 * Builds the Retrofit services against the current server url.
 */
interface RetrofitServiceRepository : BaseRepository {

    /**
     * Points every service created from now on at [serverUrl]; services built before are dropped.
     */
    fun updateServerUrl(serverUrl: String)

    /**
     * Returns the service of [type], created once per server url.
     */
    fun <T> getService(type: Class<T>): T
}
