/*
 * Reports whether an IM status code is LOGINED; every other status yields false.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.StatusCode

internal class LoginStatusCheck : suspend (StatusCode) -> Boolean {
    override suspend fun invoke(status: StatusCode) = status == StatusCode.LOGINED
}
