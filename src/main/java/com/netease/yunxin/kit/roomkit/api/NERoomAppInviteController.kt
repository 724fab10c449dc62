package com.netease.yunxin.kit.roomkit.api

/**
 * Invites members inside the app. Each call reports its outcome only through the callback, and the
 * list variant takes several user Uuids in one request.
 */
interface NERoomAppInviteController : NEBaseController {
    /**
     * 呼叫应用内成员
     * @param userUuid 用户Uuid
     * @param callback 结果回调
     */
    fun callByUserUuid(userUuid: String, callback: NECallback<Unit>)

    /**
     * 呼叫应用内成员
     * @param userUuids 用户Uuid
     * @param callback 结果回调
     */
    fun callByUserUuids(userUuids: List<String>, callback: NECallback<Unit>)

    /**
     * 取消呼叫应用内成员
     * @param userUuid 用户Uuid
     * @param callback 结果回调
     */
    fun cancelCall(userUuid: String, callback: NECallback<Unit>)

    /**
     * 移除应用内呼叫对象
     * @param userUuid 用户Uuid
     * @param callback 结果回调
     */
    fun removeCall(userUuid: String, callback: NECallback<Unit>)
}
