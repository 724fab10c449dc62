/*
 * Implements the account-info call by forwarding it to the Retrofit service, adding the provider's
 * appKey and authorization headers.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AccountInfo
import com.netease.yunxin.kit.roomkit.impl.AuthorizationProvider
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Delegation supplies appKey and authorization to every request; each call runs on
 * Dispatchers.IO.
 */
internal class AuthRepositoryImpl(override val authorizationProvider: AuthorizationProvider) :
    AuthRepository,
    AuthorizationProvider by authorizationProvider {

    /**
     * withContext suspends the caller until the request finishes and returns the service's
     * NEResult as it is.
     */
    override suspend fun getAccountInfo(): NEResult<AccountInfo> = withContext(Dispatchers.IO) {
        remote.getAccountInfo(appKey, authorization)
    }
}
