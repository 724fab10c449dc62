/*
 * Implements InitRepository by delegating appKey and authorization to the given
 * AuthorizationProvider; it adds no calls.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider

internal class InitRepositoryImpl(override val authorizationProvider: AuthorizationProvider) :
    InitRepository,
    AuthorizationProvider by authorizationProvider
