/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.constant;

/** Kinds of chatroom notification messages. */
public enum NotificationType {
    /** A member entered the chatroom. */
    ChatRoomMemberIn,
    /** A member left the chatroom. */
    ChatRoomMemberExit,
    /** A member was removed from the chatroom. */
    ChatRoomMemberKicked,
    /** A member changed its own chatroom info (e.g. its nickname). */
    ChatRoomMyRoomRoleUpdated,
    /** A message was recalled. */
    ChatRoomRecall
}
