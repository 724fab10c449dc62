package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider

/**
 * A repository that talks to the room service through the Retrofit service [T]. Each instance is
 * bound to the AuthorizationProvider it was built with.
 */
interface RetrofitRepository<T> {

    /**
     * Supplies the app key and the user headers of every request.
     */
    val authorizationProvider: AuthorizationProvider

    /**
     * The Retrofit service interface this repository is built on.
     */
    fun getServiceType(): Class<T>

    /**
     * The service instance, taken on every access from RetrofitServiceRepository, so a changed
     * server url is followed.
     */
    val remote: T
        get() = RepositoryCenter.ofRepo(RetrofitServiceRepository::class.java)
            .getService(getServiceType())
}
