/*
 * Declares the account-info call twice: getAccountInfo is the form the kit calls, and the nested
 * Retrofit interface is the HTTP form it maps onto, with appKey and headers passed in explicitly.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.roomkit.impl.AccountInfo
import com.netease.yunxin.kit.roomkit.impl.model.NEResult
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path

/**
 * Account calls of the room service, for the user of its AuthorizationProvider.
 */
internal interface AuthRepository : RetrofitRepository<AuthRepository.RetrofitAuthService> {

    override fun getServiceType(): Class<RetrofitAuthService> = RetrofitAuthService::class.java

    /**
     * 获取账号信息：校验账号与 token，并返回登录 IM 所需的信息
     */
    suspend fun getAccountInfo(): NEResult<AccountInfo>

    interface RetrofitAuthService {

        // GET with appKey in the path; each entry of the map is sent as a request header.
        @GET("scene/apps/{appKey}/v1/account/info")
        suspend fun getAccountInfo(
            @Path("appKey") appKey: String,
            @HeaderMap authorization: Map<String, String>
        ): NEResult<AccountInfo>
    }
}
