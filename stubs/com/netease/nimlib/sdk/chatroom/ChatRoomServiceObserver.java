/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;

import java.util.List;

/** Chatroom events. */
public interface ChatRoomServiceObserver {
    /** Messages that other members sent, and notifications (enter, exit, kick ...). */
    void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register);

    /** A message whose attachment finished (or failed) its upload or download. */
    void observeMsgStatus(Observer<ChatRoomMessage> observer, boolean register);

    /** Progress of attachment uploads and downloads. */
    void observeAttachmentProgress(Observer<AttachmentProgress> observer, boolean register);
}
