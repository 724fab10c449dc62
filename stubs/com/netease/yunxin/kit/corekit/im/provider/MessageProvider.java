/* Stand-in for the IM kit over the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.yunxin.kit.corekit.im.provider;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.relay.RelayClient;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.GetMessagesDynamicallyParam;
import com.netease.nimlib.sdk.msg.model.GetMessagesDynamicallyResult;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.yunxin.kit.corekit.model.ResultInfo;

import java.lang.reflect.Type;
import java.util.List;

/** One-to-one conversations of the logged-in account, kept by the relay. Calls block for the answer. */
public final class MessageProvider {
    private static final Type MESSAGES = new TypeToken<List<IMMessage>>() { }.getType();

    private MessageProvider() {
    }

    /** The messages of the conversation not read yet. */
    public static ResultInfo<List<IMMessage>> queryUnreadMessageList(String sessionId, SessionTypeEnum sessionType) {
        return RelayClient.request("/im/session/unread", session(sessionId, sessionType),
                answer -> RelayClient.GSON.fromJson(answer.get("messages"), MESSAGES));
    }

    /** Marks the conversation read. */
    public static ResultInfo<Void> clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        return RelayClient.request("/im/session/clearUnread", session(sessionId, sessionType), null);
    }

    /** Deletes the messages for this account only; the value is the time of the deletion. */
    public static ResultInfo<Long> deleteMsgSelf(List<IMMessage> messages, String extension) {
        JsonObject body = new JsonObject();
        JsonArray uuids = new JsonArray();
        for (IMMessage message : messages) {
            uuids.add(message.getUuid());
        }
        body.add("uuids", uuids);
        body.addProperty("ext", extension);
        return RelayClient.request("/im/session/deleteMsgs", body, answer -> answer.get("time").getAsLong());
    }

    /** Deletes all messages of the conversation for this account; sync tells its client too. */
    public static ResultInfo<Void> clearServerHistory(String sessionId, SessionTypeEnum sessionType, boolean sync,
                                                      String extension) {
        JsonObject body = session(sessionId, sessionType);
        body.addProperty("sync", sync);
        body.addProperty("ext", extension);
        return RelayClient.request("/im/session/clearHistory", body, null);
    }

    /** The messages of the conversation in the time range, in the param's direction. */
    public static ResultInfo<GetMessagesDynamicallyResult> getMessagesDynamically(GetMessagesDynamicallyParam param) {
        JsonObject body = session(param.getSessionId(), param.getSessionType());
        body.addProperty("fromTime", param.getFromTime());
        body.addProperty("toTime", param.getToTime());
        body.addProperty("limit", param.getLimit());
        body.addProperty("direction", param.getDirection() == null ? null : param.getDirection().name());
        return RelayClient.request("/im/session/history", body, answer -> new GetMessagesDynamicallyResult(
                RelayClient.GSON.<List<IMMessage>>fromJson(answer.get("messages"), MESSAGES)));
    }

    private static JsonObject session(String sessionId, SessionTypeEnum sessionType) {
        JsonObject body = new JsonObject();
        body.addProperty("sessionId", sessionId);
        body.addProperty("sessionType", sessionType == null ? null : sessionType.name());
        return body;
    }
}
