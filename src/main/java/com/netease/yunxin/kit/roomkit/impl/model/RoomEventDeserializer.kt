/*
 * Turns room event JSON into concrete RoomEvent subclasses for Gson. deserialize reads the integer
 * "cmd" and string "type" fields, getRoomEventClass maps them to a class, and Gson's context then
 * builds that class from the same JSON. The lookup order is the fixed registry, then the server,
 * client and custom-message cmd ranges, then the seat action codes, and finally the "type" string.
 * Any failure along the way is logged and becomes a null result instead of an exception.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog
import java.lang.reflect.Type

object RoomEventDeserializer : JsonDeserializer<RoomEvent?> {

    /**
     * Both pass-through codes, 98 and 99, map to CustomMessageEvent in the registry, and unlike
     * most codes here they are public.
     */
    const val TYPE_CUSTOM_PASS_THROUGH_MESSAGE_v2 = 98
    const val TYPE_CUSTOM_PASS_THROUGH_MESSAGE = 99
    private const val TYPE_ROOM_PROPERTY_UPDATE = 10
    private const val TYPE_ROOM_PROPERTY_DELETE = 11
    private const val TYPE_ROOM_NAME_UPDATE = 12
    private const val TYPE_ROOM_EXT_UPDATE = 14
    private const val TYPE_MEMBER_PROPERTY_UPDATE = 20
    private const val TYPE_MEMBER_PROPERTY_DELETE = 21
    private const val TYPE_MEMBER_JOIN_ROOM = 30
    private const val TYPE_MEMBER_LEAVE_RTC_CHANNEL = 31
    private const val TYPE_MEMBER_JOIN_RTC_CHANNEL = 32
    private const val TYPE_MEMBER_LEAVE_ROOM = 33
    private const val TYPE_MEMBER_JOIN_CHATROOM = 34
    private const val TYPE_MEMBER_LEAVE_CHATROOM = 35
    private const val TYPE_MEMBER_STREAM_STATE_UPDATE = 40
    private const val TYPE_MEMBER_STREAM_STATE_DELETE = 41
    private const val TYPE_MEMBER_STREAM_STATE_RESET = 42
    private const val TYPE_ROOM_CLOSED = 51
    private const val TYPE_ROOM_MAX_MEMBER_CHANGE = 18

    private const val TYPE_MEMBER_ROLE_CHANGE = 70
    private const val TYPE_MEMBER_NAME_CHANGE = 71
    private const val TYPE_MEMBER_EXT_CHANGE = 22
    private const val TYPE_MEMBER_ADD_TO_BLACKLIST = 73
    private const val TYPE_MEMBER_REMOVE_FROM_BLACKLIST = 74
    private const val TYPE_MEMBER_SIP_INVITE_STATE_CHANGED = 81
    private const val TYPE_MEMBER_APP_INVITE_STATE_CHANGED = 82
    private const val TYPE_ROOM_LIVE_MESSAGE = 111
    private const val TYPE_SEAT_ITEM_CHANGE = 120
    private const val TYPE_SEAT_MANAGER_CHANGE = 121
    private const val TYPE_DURATION_RENEW = 13

    private const val TYPE_WAITING_ROOM_MEMBER_JOIN = 401
    private const val TYPE_WAITING_ROOM_MEMBER_LEAVE = 402
    private const val TYPE_WAITING_ROOM_MEMBER_ADMITTED = 403
    private const val TYPE_WAITING_ROOM_MEMBER_NAME_CHANGED = 404
    private const val TYPE_WAITING_ROOM_ALL_MEMBERS_KICKED = 405
    private const val TYPE_WAITING_ROOM_HOST_INFO_CHANGED = 406

    //server
    private val MESSAGE_CHANNEL_ROOMS_EVENT_SERVER_RANGE = (200..299)
    //client
    val MESSAGE_CHANNEL_ROOMS_EVENT_CLIENT_RANGE = (300..399)
    //custom message
    val MESSAGE_CHANNEL_CUSTOM_MESSAGE_EVENT_TYPE_RANGE = (10000..19999)

    /**
     * These seat action codes are not in the registry; getRoomEventClass sends 110, 122 and the
     * span 112 to 119 to SeatActionEvent.
     */
    const val TYPE_SEAT_SEND_INVITATION = 122
    const val TYPE_SEAT_APPROVE_REQUEST = 110
    const val TYPE_SEAT_KICK = 114
    const val TYPE_SEAT_LEAVE = 119
    const val TYPE_SEAT_CANCEL_REQUEST = 116
    const val TYPE_SEAT_ACCEPT_INVITATION = 118
    const val TYPE_SEAT_SUBMIT_REQUEST = 115
    const val TYPE_SEAT_CANCEL_INVITATION = 112
    const val TYPE_SEAT_REJECT_REQUEST = 113
    const val TYPE_SEAT_REJECT_INVITATION = 117

    /**
     * Built once, when the object is first used. An exact cmd match here wins over every range
     * check in getRoomEventClass, so 111 resolves to RoomLiveChangeMessageEvent even though it
     * sits among the seat codes.
     */
    private val registry = mutableMapOf<Int, Class<out RoomEvent?>>().apply {
        this[TYPE_ROOM_PROPERTY_UPDATE] = RoomPropertyUpdateEvent::class.java
        this[TYPE_ROOM_PROPERTY_DELETE] = RoomPropertyDeleteEvent::class.java
        this[TYPE_ROOM_NAME_UPDATE] = RoomNameUpdateEvent::class.java
        this[TYPE_ROOM_EXT_UPDATE] = RoomExtUpdateEvent::class.java
        this[TYPE_MEMBER_PROPERTY_UPDATE] = MemberPropertyUpdateEvent::class.java
        this[TYPE_MEMBER_PROPERTY_DELETE] = MemberPropertyDeleteEvent::class.java
        this[TYPE_MEMBER_JOIN_ROOM] = MemberJoinRoomEvent::class.java
        this[TYPE_MEMBER_JOIN_RTC_CHANNEL] = MemberJoinRtcChannelEvent::class.java
        this[TYPE_MEMBER_JOIN_CHATROOM] = MemberJoinChatroomEvent::class.java
        this[TYPE_MEMBER_LEAVE_ROOM] = MemberLeaveRoomEvent::class.java
        this[TYPE_MEMBER_LEAVE_RTC_CHANNEL] = MemberLeaveRtcChannelEvent::class.java
        this[TYPE_MEMBER_LEAVE_CHATROOM] = MemberLeaveChatroomEvent::class.java
        this[TYPE_MEMBER_STREAM_STATE_UPDATE] = MemberStreamUpdateEvent::class.java
        this[TYPE_MEMBER_STREAM_STATE_DELETE] = MemberStreamDeleteEvent::class.java
        this[TYPE_MEMBER_STREAM_STATE_RESET] = MemberStreamResetEvent::class.java
        this[TYPE_ROOM_CLOSED] = RoomClosedEvent::class.java
        this[TYPE_ROOM_MAX_MEMBER_CHANGE] = RoomMaxMembersChangeEvent::class.java
        this[TYPE_MEMBER_ROLE_CHANGE] = MemberRoleChangeEvent::class.java
        this[TYPE_MEMBER_NAME_CHANGE] = MemberNameChangeEvent::class.java
        this[TYPE_MEMBER_EXT_CHANGE] = MemberExtChangeEvent::class.java
        this[TYPE_MEMBER_ADD_TO_BLACKLIST] = MemberAddToBlacklistEvent::class.java
        this[TYPE_MEMBER_SIP_INVITE_STATE_CHANGED] = MemberSIPInviteStateChangeEvent::class.java
        this[TYPE_MEMBER_APP_INVITE_STATE_CHANGED] = MemberAppInviteStateChangeEvent::class.java
        this[TYPE_MEMBER_REMOVE_FROM_BLACKLIST] = MemberRemoveFromBlacklistEvent::class.java
        this[TYPE_CUSTOM_PASS_THROUGH_MESSAGE] = CustomMessageEvent::class.java
        this[TYPE_CUSTOM_PASS_THROUGH_MESSAGE_v2] = CustomMessageEvent::class.java
        this[TYPE_ROOM_LIVE_MESSAGE] = RoomLiveChangeMessageEvent::class.java
        this[TYPE_SEAT_ITEM_CHANGE] = SeatItemChangeEvent::class.java
        this[TYPE_SEAT_MANAGER_CHANGE] = SeatManagerChangeEvent::class.java
        this[TYPE_DURATION_RENEW] = RoomRemainingSecondsRenewEvent::class.java
        this[TYPE_WAITING_ROOM_MEMBER_JOIN] = MemberJoinWaitingRoomEvent::class.java
        this[TYPE_WAITING_ROOM_MEMBER_LEAVE] = MemberLeaveWaitingRoomEvent::class.java
        this[TYPE_WAITING_ROOM_MEMBER_ADMITTED] = WaitingRoomMemberAdmittedEvent::class.java
        this[TYPE_WAITING_ROOM_MEMBER_NAME_CHANGED] = WaitingRoomMemberNameChangedEvent::class.java
        this[TYPE_WAITING_ROOM_ALL_MEMBERS_KICKED] = WaitingRoomAllMembersKickedEvent::class.java
        this[TYPE_WAITING_ROOM_HOST_INFO_CHANGED] = WaitingRoomHostInfoChangedEvent::class.java
    }

    /**
     * Picks the target class for a cmd and falls back to the event type string only when no cmd
     * rule matches.
     */
    private fun getRoomEventClass(cmd: Int, type: String?): Class<out RoomEvent?> {
        return if (registry.containsKey(cmd)) {
            registry[cmd]!!
        } else if (cmd in MESSAGE_CHANNEL_ROOMS_EVENT_SERVER_RANGE) {
            return CustomMessageEvent::class.java
        } else if (cmd in MESSAGE_CHANNEL_ROOMS_EVENT_CLIENT_RANGE) {
            return CustomMessageEvent::class.java
        } else if (cmd in MESSAGE_CHANNEL_CUSTOM_MESSAGE_EVENT_TYPE_RANGE) {
            return CustomMessageEvent::class.java
        } else if (cmd == TYPE_SEAT_SEND_INVITATION
            || cmd == TYPE_SEAT_APPROVE_REQUEST
            || cmd in TYPE_SEAT_CANCEL_INVITATION until TYPE_SEAT_ITEM_CHANGE
        ) {
            SeatActionEvent::class.java
        } else {
            // This is the last resort for codes with no rule. "R" gives CommonSequenceRoomEvent
            // and "RM" gives NonSequenceRoomEvent. Anything else throws, for example cmd 500 with
            // type "X", and deserialize turns that into a null result.
            when (type) {
                "R" -> CommonSequenceRoomEvent::class.java
                "RM" -> NonSequenceRoomEvent::class.java
                else -> throw IllegalArgumentException("unknown event(cmd=$cmd, type=$type)")
            }
        }
    }

    /**
     * Returns null rather than throwing for null input, malformed JSON or an unknown event, so
     * callers must handle a null event.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): RoomEvent? = runCatching<RoomEvent> {
        // A missing "cmd" or "type" field makes these reads throw, so even a registered cmd fails
        // to parse without a "type" string.
        val cmd = json!!.asJsonObject.getAsJsonPrimitive("cmd").asInt
        val type = json.asJsonObject.getAsJsonPrimitive("type").asString
        // Delegates to Gson with the concrete class, so field mapping follows that class's own
        // declarations.
        context.deserialize(json, getRoomEventClass(cmd, type))
    }.onFailure {
        // The log line includes the whole JSON text and the message of whatever exception was
        // raised.
        RoomLog.e("RoomEventFactory", "parse $json event fail: ${it.message}")
    }.getOrNull()
}
