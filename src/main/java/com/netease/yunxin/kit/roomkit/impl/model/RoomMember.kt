/*
 * Models a room member as Gson decodes it. The raw role, streams, state and invite fields stay
 * private and are exposed only through getters that fill in defaults. A null role becomes an empty
 * string, and null streams become a new StreamsInfo. Invite state and type are mapped through
 * their enums' fromRawValue.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.google.gson.annotations.SerializedName

internal open class RoomMember(
    val userName: String,
    val userUuid: String,
    val userIcon: String?,
    @SerializedName("role")
    private val _role: String?,
    val properties: MemberProperties,
    @SerializedName("streams")
    private val _streams: StreamsInfo?,
    val clientType: String,
    val ext: String?,
    val rtcUid: String?,
    val rtcKey: String?,
    val rtcToken: String?,
    val wbAuth: WhiteBoardAuth?,
    val annotationAuth: WhiteBoardAuth?,
    val inWaitingRoom: Boolean,
    @SerializedName("state")
    private val _state: Int?,
    @SerializedName("subState")
    private val _inviteState: Int?,
    @SerializedName("inviteType")
    private val _inviteType: Int?
) {
    override fun toString(): String {
        return "Member($userName, $userUuid)"
    }

    /**
     * Never returns null, so callers can read streams without checking whether any were decoded.
     */
    fun getStreams(): StreamsInfo {
        return _streams ?: StreamsInfo()
    }

    fun getRole(): String {
        return _role ?: ""
    }

    /**
     * True only when the raw state equals INVITING (4) and the invite type is SIP; a null state or
     * type gives false.
     */
    val isInSIPInviting: Boolean
        get() = _state == RoomMemberState.INVITING.rawValue &&
            _inviteType == NERoomMemberInviteType.SIP.rawValue

    val isInAppInviting: Boolean
        get() = _state == RoomMemberState.INVITING.rawValue &&
            _inviteType == NERoomMemberInviteType.APP.rawValue

    fun getInviteState(): NERoomMemberInviteState {
        return NERoomMemberInviteState.fromRawValue(_inviteState)
    }

    fun getInviteType(): NERoomMemberInviteType {
        return NERoomMemberInviteType.fromRawValue(_inviteType)
    }
}
