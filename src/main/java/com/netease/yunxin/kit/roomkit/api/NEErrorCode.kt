/*
 * Integer result codes for the room API: 0 means success, -1 an unknown failure, and the other
 * constants name specific conditions such as authentication, room state, password, token, chatroom
 * and waiting-room errors.
 */
package com.netease.yunxin.kit.roomkit.api

/**
 * Each value is a const, so it is inlined into callers at compile time; renumbering one here needs
 * those callers recompiled.
 */
object NEErrorCode {

    /** 未知错误 */
    const val FAILURE = -1

    /** 请求成功 */
    const val SUCCESS = 0

    /** 未鉴权 */
    const val UNAUTHORIZED = 402

    /** 会议已经结束 */
    const val ROOM_NOT_EXISTS = 1004

    /** 会议已被锁 */
    const val ROOM_LOCKED = 1019

    /** 会议密码错误 */
    const val BAD_PASSWORD = 1020

    /** 会议人员不存在 */
    const val ROOM_MEMBER_NOT_EXISTS = 1021

    /** token过期 */
    const val TOKEN_EXPIRED = 1026

    /** 不正确的token */
    const val INCORRECT_TOKEN = 1027


    /** 聊天室不存在 */
    const val CHATROOM_NOT_EXISTS = 110001

    /** 复用的IM未登录 */
    const val REUSE_IM_NOT_LOGIN = 100004

    /** 复用的IM账号不匹配 */
    const val REUSE_IM_ACCOUNT_NOT_MATCH = 100005

    /** 重复请求被阻止 */
    const val REQUEST_IGNORED = 1501

    /** 等待列表不存在此用户 */
    const val WAITING_ROOM_MEMBER_NOT_EXISTS = 602003

}
