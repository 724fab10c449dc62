/*
 * Turns each member property change event into a room listener notification, after first updating
 * any room state that the change touches. onPropertyChanged logs the event and picks a branch by
 * the event's runtime type. Most branches only wrap the event in a matching notifier and pass it
 * to roomContext.notifyListenersDelay. For the local user's name and ext, it also updates
 * roomContext.params. For chat, audio and video bans, it stores evt.source in roomData.uid2members
 * before notifying. Invite state changes are notified only for members already found in
 * uid2members.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.model.AudioBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.AudioConnectedChange
import com.netease.yunxin.kit.roomkit.impl.model.AudioStateChange
import com.netease.yunxin.kit.roomkit.impl.model.ChatBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.ChatroomInOutStateChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberAppInviteStateChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberExtChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChange
import com.netease.yunxin.kit.roomkit.impl.model.MemberPropertyChangeEvent
import com.netease.yunxin.kit.roomkit.impl.model.MemberSIPInviteStateChange
import com.netease.yunxin.kit.roomkit.impl.model.RoleChange
import com.netease.yunxin.kit.roomkit.impl.model.RtcInOutStateChange
import com.netease.yunxin.kit.roomkit.impl.model.ScreenShareStateChange
import com.netease.yunxin.kit.roomkit.impl.model.UserNameChange
import com.netease.yunxin.kit.roomkit.impl.model.VideoBanStateChange
import com.netease.yunxin.kit.roomkit.impl.model.VideoStateChange
import com.netease.yunxin.kit.roomkit.impl.model.WhiteboardShareStateChange
import com.netease.yunxin.kit.roomkit.impl.utils.PropertyChangeListener
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class MemberPropertyChangeListener(private val roomContext: RoomContextImpl) :
    PropertyChangeListener<MemberPropertyChangeEvent> {
    /**
     * Branches are tested from top to bottom, so an event that matches several of the listed types
     * is handled only by the first matching branch.
     */
    override fun onPropertyChanged(evt: MemberPropertyChangeEvent) {
        RoomLog.i("RoomContext", "member property change: $evt")

        when (evt) {
            is UserNameChange -> {
                val newName = evt.newValue
                // 本地用户名变更
                if (evt.source.userUuid == roomContext.localUserUuid) {
                    roomContext.params.userName = newName
                    roomContext.chatController.updateMyChatroomNickname(newName)
                }
                // A null operator id skips the lookup, and the notifier then gets a null operator.
                val operator =
                    evt.operator?.let {
                        roomContext.getMember(it)
                    }
                roomContext.notifyListenersDelay(
                    action = MemberNameChangedNotifier(evt, newName, operator)
                )
            }
            is MemberExtChange -> {
                // 本地用户扩展变更
                if (evt.source.userUuid == roomContext.localUserUuid) {
                    // The new ext is stored in params only for the local user, but every member's
                    // change is still notified below.
                    roomContext.params.ext = evt.newValue
                }

                roomContext.notifyListenersDelay(ExtChangeNotifier(evt))
            }
            is RoleChange -> {
                roomContext.notifyListenersDelay(RoleChangeNotifier(roomContext, evt))
            }
            is AudioStateChange -> {
                roomContext.notifyListenersDelay(AudioMuteNotifier(evt, roomContext))
            }
            is AudioConnectedChange -> {
                roomContext.notifyListenersDelay(AudioConnectStateNotifier(evt))
            }
            is ChatroomInOutStateChange -> {
                roomContext.notifyListenersDelay(ChatroomInOutNotifier(evt))
            }
            is RtcInOutStateChange -> {
                roomContext.notifyListenersDelay(RtcInOutNotifier(evt))
            }
            is ScreenShareStateChange -> {
                roomContext.notifyListenersDelay(ScreenShareNotifier(evt, roomContext))
            }
            is WhiteboardShareStateChange -> {
                roomContext.notifyListenersDelay(
                    WhiteboardShareNotifier(
                        evt,
                        roomContext
                    )
                )
            }
            is VideoStateChange -> {
                roomContext.notifyListenersDelay(VideoMuteChangedNotifier(evt, roomContext))
            }
            is MemberPropertyChange -> {
                roomContext.notifyListenersDelay(MemberPropertiesNotifier(evt))
            }
            is ChatBanStateChange -> {
                // The stored member is replaced with evt.source before notifying, so any code that
                // later reads uid2members sees the new ban state.
                roomContext.roomData.uid2members[evt.source.userUuid] = evt.source
                roomContext.notifyListenersDelay(ChatBanChangedNotifier(evt, roomContext))
            }
            is AudioBanStateChange -> {
                roomContext.roomData.uid2members[evt.source.userUuid] = evt.source
                // The first argument is true here for audio and false in the video branch. Because
                // of the newValue == true test, a null newValue counts as not banned. The operator
                // is looked up in uid2members after the source entry has been replaced.
                roomContext.handleMediaBanStateChangedEvent(
                    true,
                    evt.newValue == true,
                    evt.source,
                    roomContext.roomData.uid2members[evt.operator]
                )
                roomContext.notifyListenersDelay(AudioBanStateNotifier(evt, roomContext))
            }
            is VideoBanStateChange -> {
                roomContext.roomData.uid2members[evt.source.userUuid] = evt.source
                roomContext.handleMediaBanStateChangedEvent(
                    false,
                    evt.newValue == true,
                    evt.source,
                    roomContext.roomData.uid2members[evt.operator]
                )
                // Follows the same order as the audio branch: the member is stored, the ban is
                // handled, and then listeners are told.
                roomContext.notifyListenersDelay(VideoBanStateNotifier(evt, roomContext))
            }
            is MemberSIPInviteStateChange -> {
                val invitedMember =
                    roomContext.roomData.uid2members[evt.source.userUuid]
                // If the invited member is not in uid2members, the event is dropped without any
                // notification. The notifier gets the stored member, not evt.source.
                if (invitedMember != null) {
                    roomContext.notifyListenersDelay(
                        SipInviteStateNotifier(
                            invitedMember,
                            roomContext,
                            evt
                        )
                    )
                }
            }
            is MemberAppInviteStateChange -> {
                val invitedMember =
                    roomContext.roomData.uid2members[evt.source.userUuid]
                // Follows the same rule as the SIP branch: when no member is stored, no
                // notification is sent.
                if (invitedMember != null) {
                    roomContext.notifyListenersDelay(
                        AppInviteStateNotifier(
                            invitedMember,
                            roomContext,
                            evt
                        )
                    )
                }
            }
        }
    }
}
