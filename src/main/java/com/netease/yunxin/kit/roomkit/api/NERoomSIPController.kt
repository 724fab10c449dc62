package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.impl.NERoomSIPCallInfo

/**
 * SIP 呼叫控制类
 */
interface NERoomSIPController :
    NEBaseController {
    /**
     * 通过手机号呼叫三方电话。
     *
     * @param phoneNumber 手机号码。
     * @param countryCode 国际电话区号。
     * @param name 成员姓名。
     * @param callback 回调。
     */
    fun callByNumber(
        phoneNumber: String,
        countryCode: String,
        name: String,
        callback: NECallback<NERoomSIPCallInfo>
    )

    /**
     * 通过用户id呼叫三方入会。
     *
     * @param userUuid 三方入会用户id
     * @param callback 回调。
     */
    fun callByUserUuid(userUuid: String, callback: NECallback<Unit>)

    /**
     * 通过用户id呼叫三方入会。
     *
     * @param userUuids 三方入会用户id
     * @param callback 回调。
     */
    fun callByUserUuids(userUuids: List<String>, callback: NECallback<Unit>)

    /**
     * 取消呼叫三方入会。
     *
     * @param userUuid 三方入会用户id
     * @param callback 回调。
     */
    fun cancelCall(userUuid: String, callback: NECallback<Unit>)

    /**
     * 挂断三方入会。
     *
     * @param userUuid 三方入会用户id
     * @param callback 回调。
     */
    fun hangUpCall(userUuid: String, callback: NECallback<Unit>)

    /**
     * 移除三方入会。
     *
     * @param userUuid 三方入会用户id
     * @param callback 回调。
     */
    fun removeCall(userUuid: String, callback: NECallback<Unit>)
}
