/*
 * Names for reported events, their step labels and their parameter keys. Top-level event names
 * have the RoomKit_ prefix written out, while step names and parameter keys are bare strings.
 */
package com.netease.yunxin.kit.roomkit.impl

internal object Events {
    /**
     * Builds an id with the same prefix the constants use, so eventId("login") gives
     * "RoomKit_login", equal to LOGIN.
     */
    fun eventId(name: String): String {
        return "RoomKit_$name"
    }

    // 初始化
    const val INITIALIZE = "RoomKit_initialize"

    // 登录
    const val LOGIN = "RoomKit_login"
    // 登录-拉取用户信息
    const val LOGIN_STEP_FETCH_ACCOUNT_INFO = "account_info"
    // 登录-IM登录
    const val LOGIN_STEP_IM_LOGIN = "im_login"

    /**
     * Parameter key for the login authentication type, followed by the values defined for it.
     */
    const val PARAMS_IM_AUTH_TYPE = "imAuthType"
    const val LOGIN_TYPE_BY_IM = "IM"
    const val LOGIN_TYPE_STATIC_TOKEN = "static_token"
    const val LOGIN_TYPE_DYNAMIC_TOKEN = "dynamic_token"

    // 创建房间
    const val CREATE_ROOM = "RoomKit_create_room"

    // 加入房间
    /// 事件
    const val JOIN_ROOM = "RoomKit_join_room"

    // 加入房间 - Join RTC
    const val JOIN_RTC = "RoomKit_join_rtc"
    /**
     * Step labels recorded inside JOIN_RTC; they have no prefix because they name steps, not
     * events.
     */
    const val JOIN_RTC_STEP_FETCH_TOKEN = "fetch_token"
    const val JOIN_RTC_STEP_JOIN_CHANNEL = "join_channel"

    // 离开房间 - the end of a room
    const val ROOM_END = "RoomKit_room_end"
    // 离开房间 - 服务端离会
    const val ROOM_END_STEP_SERVER_LEAVE = "server_leave"
    // 关闭房间 - 服务端关会
    const val ROOM_END_STEP_SERVER_END = "server_end"
    // 关闭房间 - 本端清理资源
    const val ROOM_END_STEP_CLEANUP = "cleanup"

    // AV状态变化
    const val AV_STATE_CHANGED = "RoomKit_av_state_changed"

    /**
     * Key naming the media kind, with audio and video as its defined values.
     */
    const val PARAMS_TYPE = "type"
    const val AV_TYPE_AUDIO = "audio"
    const val AV_TYPE_VIDEO = "video"

    // 静音
    const val MUTE_AV = "RoomKit_mute_av"

    /**
     * Step labels inside MUTE_AV that separate the server-side mute from the RTC mute.
     */
    const val MUTE_AV_STEP_SERVER_MUTE = "server_mute"
    const val MUTE_AV_STEP_RTC_MUTE = "rtc_mute"

    const val PARAMS_ENABLEVAD = "enableVad"
    const val PARAMS_VOLUME = "volume"

    /**
     * Parameter keys attached to events; PARAMS_RTC_CHANNEL_NAME maps to the short key cname.
     */
    const val PARAMS_ROOM_UUID = "roomUuid"
    const val PARAMS_USER_UUID = "userUuid"
    const val PARAMS_USER_UUIDS = "userUuids"
    const val PARAMS_ACCOUNT = "account"
    const val PARAMS_DYNAMIC_TOKEN = "dynamicToken"
    const val PARAMS_STATIC_TOKEN = "staticToken"
    const val PARAMS_REASON = "reason"
    const val PARAMS_ROLE = "role"
    const val PARAMS_MUTE = "mute"
    const val PARAMS_ENABLE = "enable"
    const val PARAMS_LIMIT = "limit"
    const val PARAMS_INTERVAL = "interval"
    const val PARAMS_RTC_UID = "rtcUid"
    const val PARAMS_RTC_CHANNEL_NAME = "cname"
    const val PARAMS_RTC_CHANNEL_ID = "channelId"
    const val PARAMS_STREAM_TYPE = "streamType"
    const val PARAMS_MESSAGE_UUID = "messageUuid"

    /**
     * Generic key for a parameters payload.
     */
    const val PARAMS = "params"

    const val PARAMS_ENABLE_MEDIA_PUB = "enableMediaPub"
    const val PARAMS_EFFECT_ID = "effectId"

    const val PARAMS_IMAGE_PATH = "imagePath"
    const val PARAMS_FILE_PATH = "filePath"

    const val PARAMS_ROOM_ARCHIVE_ID = "roomArchiveId"
    const val PARAMS_ROOM_DURATION = "roomDuration"

    const val PARAMS_ROOM_TEMPLATE_ID = "templateId"

    const val PARAMS_OPTIONS = "options"
}
