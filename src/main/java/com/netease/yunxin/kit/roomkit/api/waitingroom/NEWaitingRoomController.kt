package com.netease.yunxin.kit.roomkit.api.waitingroom

import com.netease.yunxin.kit.roomkit.api.NEBaseController
import com.netease.yunxin.kit.roomkit.api.NECallback

/**
 * Waiting room operations for the current room. Methods taking an NECallback report their outcome
 * through it, while isWaitingRoomEnabledOnEntry and getWaitingRoomInfo answer at once, and
 * getWaitingRoomInfo may return null. getMemberList pages by join time: joinTime is where fetching
 * starts, size caps the count and asc sets the direction. expelMember and expelAllMembers can also
 * block rejoining through disallowRejoin. Changes arrive at listeners registered with addListener.
 */
interface NEWaitingRoomController : NEBaseController {

    // room entry

    /**
     * Enable waiting room on room entry.
     *
     * @param callback operation callback.
     */
    fun enableWaitingRoomOnEntry(callback: NECallback<Unit>)

    /**
     * Disable waiting room on room entry.
     *
     * @param admitAll whether current waiting room members should be admitted.
     * @param callback operation callback.
     */
    fun disableWaitingRoomOnEntry(admitAll: Boolean, callback: NECallback<Unit>)

    /**
     * Get whether waiting room is enabled on room entry.
     */
    fun isWaitingRoomEnabledOnEntry(): Boolean

    // member control

    /**
     * Get waiting room member list.
     *
     * @param joinTime join time to start fetching the member list from.
     * @param size result count limit.
     * @param asc whether joinTime should be ascending.
     * @param callback the operation callback, callback with waiting room member list.
     */
    fun getMemberList(
        joinTime: Long,
        size: Int,
        asc: Boolean,
        callback: NECallback<List<NEWaitingRoomMember>>
    )

    /**
     * Remove member from waiting room.
     *
     * @param userUuid member to be removed.
     * @param disallowRejoin whether member should be disallowed to rejoin waiting room.
     * @param callback the operation callback.
     */
    fun expelMember(userUuid: String, disallowRejoin: Boolean, callback: NECallback<Unit>)

    /**
     * Remove all member from waiting room.
     *
     * @param disallowRejoin whether member should be disallowed to rejoin waiting room.
     * @param callback the operation callback.
     */
    fun expelAllMembers(disallowRejoin: Boolean, callback: NECallback<Unit>)

    /**
     * Admit member out of the waiting room.
     *
     * @param userUuid member uuid.
     * @param autoAdmit whether the member should be admitted automatically.
     * @param callback the operation callback.
     */
    fun admitMember(
        userUuid: String,
        autoAdmit: Boolean,
        callback: NECallback<Unit>
    )

    /**
     * Admit all members out of the waiting room.
     *
     * @param callback the operation callback.
     */
    fun admitAllMembers(callback: NECallback<Unit>)

    /**
     * Put member in waiting room.
     *
     * @param userUuid member uuid.
     * @param callback the operation callback.
     */
    fun putInWaitingRoom(userUuid: String, callback: NECallback<Unit>)

    // waiting room member control

    /**
     * Change display name of a member.
     *
     * @param userUuid member uuid.
     * @param name display name.
     * @param callback the operation callback.
     */
    fun changeMemberName(userUuid: String, name: String, callback: NECallback<Unit>)

    // waiting room info

    /**
     * Get current waiting room info.
     *
     */
    fun getWaitingRoomInfo(): NEWaitingRoomInfo?

    /**
     * Add waiting room info listener.
     */
    fun addListener(listener: NEWaitingRoomListener)

    /**
     * Remove waiting room info listener.
     */
    fun removeListener(listener: NEWaitingRoomListener)

    // manager

    /**
     * Get current manager list.
     *
     * @param callback the operation callback, callback with current manager list.
     */
    fun getWaitingRoomManagerList(callback: NECallback<List<NEWaitingRoomManager>>)

}
