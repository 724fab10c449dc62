/* Stand-in for the IM kit over the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.yunxin.kit.corekit.im.provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.relay.RelayClient;
import com.netease.nimlib.relay.RelayFuture;
import com.netease.nimlib.relay.Transfers;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMemberUpdate;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomTagsInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.yunxin.kit.corekit.im.model.NEHistoryMessageSearchOption;
import com.netease.yunxin.kit.corekit.im.model.NEHistoryMessageSearchOptionByTags;
import com.netease.yunxin.kit.corekit.model.ErrorMsg;
import com.netease.yunxin.kit.corekit.model.ResultInfo;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/** Chatrooms of the logged-in account, kept by the relay. Calls block for the relay's answer. */
public final class ChatroomProvider {
    /**
     * Each call builds a JSON body that room() starts with the roomId, sends it to a relay path
     * through RelayClient.request, and maps one field of the answer (msg, members or messages) to
     * the result. sendMessage first calls uploadAttachment for a file attachment that has no URL
     * yet; that step sets the URL and posts the message's transfer status, and a failed upload is
     * returned without sending. A successful send copies the time, nick and extension from the
     * relay's copy of the message onto the caller's message. downloadAttachment runs the transfer
     * on RelayClient.background and reports its end through the future it returns.
     */
    private static final Type MEMBERS = new TypeToken<List<ChatRoomMember>>() { }.getType();
    private static final Type MESSAGES = new TypeToken<List<ChatRoomMessage>>() { }.getType();

    private ChatroomProvider() {
    }

    /** Enters the chatroom (made on first entry); its members are told. */
    public static ResultInfo<Void> enterChatRoom(EnterChatRoomData data) {
        JsonObject body = room(data.getRoomId());
        body.addProperty("nick", data.getNick());
        body.addProperty("avatar", data.getAvatar());
        body.addProperty("tags", data.getTags());
        body.addProperty("notifyTargetTags", data.getNotifyTargetTags());
        if (data.getLoginAuthType() != 0 && data.getChatRoomAuthProvider() != null) {
            body.addProperty("token", data.getChatRoomAuthProvider().getToken(RelayClient.account(), data.getRoomId()));
        }
        return RelayClient.request("/im/chatroom/enter", body, null);
    }

    /** Leaves the chatroom; does not wait for the relay. */
    public static void exitChatRoom(String roomId) {
        RelayClient.requestLater("/im/chatroom/exit", room(roomId));
    }

    /** Sets my tags (a JSON array of strings) in the chatroom. */
    public static ResultInfo<Void> updateChatRoomTags(String roomId, ChatRoomTagsInfo tagsInfo) {
        JsonObject body = room(roomId);
        body.addProperty("tags", tagsInfo.getTags());
        body.addProperty("notifyTargetTags", tagsInfo.getNotifyTargetTags());
        return RelayClient.request("/im/chatroom/updateTags", body, null);
    }

    /** Sets my chatroom info; with needNotify the members get a notification. */
    public static ResultInfo<Void> updateMyRoomRole(String roomId, ChatRoomMemberUpdate update, boolean needNotify,
                                                    Map<String, Object> notifyExtension) {
        JsonObject body = room(roomId);
        body.addProperty("nick", update.getNick());
        body.addProperty("needSave", update.isNeedSave());
        body.addProperty("needNotify", needNotify);
        body.add("ext", RelayClient.GSON.toJsonTree(notifyExtension));
        return RelayClient.request("/im/chatroom/updateMyInfo", body, null);
    }

    /**
     * Sends the message to the chatroom's other members. A file or image is uploaded first, with
     * progress to the attachment observers and its end to the message status observers.
     */
    public static ResultInfo<Void> sendMessage(ChatRoomMessage message, boolean resend) {
        MsgAttachment attachment = message.getAttachment();
        if (attachment instanceof FileAttachment && ((FileAttachment) attachment).getUrl() == null) {
            ResultInfo<Void> upload = uploadAttachment(message, (FileAttachment) attachment);
            if (!upload.getSuccess()) {
                return upload;
            }
        }
        JsonObject body = room(message.getSessionId());
        body.addProperty("uuid", message.getUuid());
        body.addProperty("msgType", message.getMsgType().name());
        body.addProperty("content", message.getContent());
        body.addProperty("attach", message.getAttachStr());
        body.add("remoteExt", RelayClient.GSON.toJsonTree(message.getRemoteExtension()));
        body.add("toAccounts", RelayClient.GSON.toJsonTree(message.getToAccounts()));
        body.addProperty("resend", resend);
        ResultInfo<ChatRoomMessage> sent = RelayClient.request("/im/chatroom/send", body,
                answer -> RelayClient.GSON.fromJson(answer.get("msg"), ChatRoomMessage.class));
        if (sent.getSuccess()) {
            message.setTime(sent.getValue().getTime());
            message.setFromNick(sent.getValue().getFromNick());
            message.setChatRoomMessageExtension(sent.getValue().getChatRoomMessageExtension());
        }
        return new ResultInfo<>(null, sent.getSuccess(), sent.getMsg());
    }

    private static ResultInfo<Void> uploadAttachment(ChatRoomMessage message, FileAttachment attachment) {
        File file = new File(attachment.getPathForSave());
        message.setAttachStatus(AttachStatusEnum.transferring);
        try {
            JsonObject answer = Transfers.upload(file, Transfers.mimeType(file.getName()), null,
                    (done, total) -> RelayClient.ATTACHMENT_PROGRESS.post(new AttachmentProgress(message.getUuid(), done, total)));
            int code = RelayClient.code(answer);
            if (code != RelayClient.OK) {
                message.setAttachStatus(AttachStatusEnum.fail);
                RelayClient.CHATROOM_MSG_STATUS.post(message);
                return new ResultInfo<>(null, false, new ErrorMsg(code, RelayClient.message(answer)));
            }
            attachment.setUrl(answer.get("url").getAsString());
        } catch (IOException | RuntimeException e) {
            message.setAttachStatus(AttachStatusEnum.fail);
            RelayClient.CHATROOM_MSG_STATUS.post(message);
            return new ResultInfo<>(null, false, new ErrorMsg(RelayClient.UNREACHABLE, "upload failed: " + e.getMessage()));
        }
        message.setAttachStatus(AttachStatusEnum.transferred);
        RelayClient.CHATROOM_MSG_STATUS.post(message);
        return new ResultInfo<>(null, true, null);
    }

    /**
     * Downloads the attachment of a file or image message to its save path (thumb: to the
     * thumbnail path), with progress to the attachment observers; null when it has none.
     */
    public static AbortableFuture<Void> downloadAttachment(ChatRoomMessage message, boolean thumb) {
        MsgAttachment attachment = message.getAttachment();
        if (!(attachment instanceof FileAttachment) || ((FileAttachment) attachment).getUrl() == null) {
            return null;
        }
        FileAttachment file = (FileAttachment) attachment;
        File target = new File(thumb ? file.getThumbPathForSave() : file.getPathForSave());
        RelayFuture<Void> future = new RelayFuture<>();
        message.setAttachStatus(AttachStatusEnum.transferring);
        RelayClient.background(() -> {
            try {
                Transfers.download(file.getUrl(), target, future,
                        (done, total) -> RelayClient.ATTACHMENT_PROGRESS.post(new AttachmentProgress(message.getUuid(), done, total)));
                message.setAttachStatus(AttachStatusEnum.transferred);
                RelayClient.CHATROOM_MSG_STATUS.post(message);
                future.succeed(null);
            } catch (IOException | RuntimeException e) {
                message.setAttachStatus(AttachStatusEnum.fail);
                RelayClient.CHATROOM_MSG_STATUS.post(message);
                future.exception(e);
            }
        });
        return future;
    }

    /** Members of a kind (see MemberQueryType), paged by the time of the last one seen (0: from the start). */
    public static ResultInfo<List<ChatRoomMember>> fetchRoomMembers(String roomId, MemberQueryType type, long time,
                                                                    int limit) {
        JsonObject body = room(roomId);
        body.addProperty("type", type == null ? null : type.name());
        body.addProperty("time", time);
        body.addProperty("limit", limit);
        return RelayClient.request("/im/chatroom/members", body,
                answer -> RelayClient.GSON.fromJson(answer.get("members"), MEMBERS));
    }

    /** The members of these accounts that the chatroom knows, in that order. */
    public static ResultInfo<List<ChatRoomMember>> fetchRoomMembersByIds(String roomId, List<String> accounts) {
        JsonObject body = room(roomId);
        body.add("accounts", RelayClient.GSON.toJsonTree(accounts));
        return RelayClient.request("/im/chatroom/membersByIds", body,
                answer -> RelayClient.GSON.fromJson(answer.get("members"), MEMBERS));
    }

    public static ResultInfo<List<ChatRoomMessage>> fetchChatroomHistoryMessages(String roomId,
                                                                                 NEHistoryMessageSearchOption option) {
        JsonObject body = room(roomId);
        body.addProperty("startTime", option.getStartTime());
        body.addProperty("limit", option.getLimit());
        body.addProperty("direction", option.getDirection() == null ? null : option.getDirection().name());
        body.add("types", types(option.getMessageTypeList()));
        return RelayClient.request("/im/chatroom/history", body,
                answer -> RelayClient.GSON.fromJson(answer.get("messages"), MESSAGES));
    }

    public static ResultInfo<List<ChatRoomMessage>> fetchChatroomHistoryMessagesByTags(
            String roomId, NEHistoryMessageSearchOptionByTags option) {
        JsonObject body = room(roomId);
        body.add("tags", RelayClient.GSON.toJsonTree(option.getTags()));
        body.add("types", types(option.getMessageTypes()));
        body.addProperty("fromTime", option.getFromTime());
        body.addProperty("toTime", option.getToTime());
        body.addProperty("limit", option.getLimit());
        body.addProperty("reverse", option.isReverse());
        return RelayClient.request("/im/chatroom/historyByTags", body,
                answer -> RelayClient.GSON.fromJson(answer.get("messages"), MESSAGES));
    }

    private static JsonObject room(String roomId) {
        JsonObject body = new JsonObject();
        body.addProperty("roomId", roomId);
        return body;
    }

    private static JsonArray types(MsgTypeEnum[] types) {
        JsonArray array = new JsonArray();
        if (types != null) {
            for (MsgTypeEnum type : types) {
                array.add(type.name());
            }
        }
        return array;
    }
}
