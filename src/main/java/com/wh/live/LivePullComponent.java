/*
 * Wraps a NERoomKit room as a uni-app native component that shows one remote video stream and
 * exposes room, chat, seat and audio actions to JavaScript through UniJSMethod calls. Calls must
 * follow an order: login stores the user credentials, joinRoom uses them to enter the room and
 * fills the shared neRoomContext and rtcController fields, and only then do joinChatRoom,
 * joinRtcChannel and the seat, chat and audio methods do real work. Each of those later methods
 * first checks one of the two fields, and it either answers with an error or, where it has no
 * callback, does nothing. Results go back through each call's UniJSCallback, wrapped by Result.
 * Room and seat events go out as global events on mUniSDKInstance, through the two listener fields
 * that joinRoom registers. exitLive, which also runs when the activity is destroyed, leaves the
 * chatroom, the RTC channel and the room.
 */
package com.wh.live;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.netease.yunxin.kit.roomkit.api.NECallback2;
import com.netease.yunxin.kit.roomkit.api.NERoomCaptionMessage;
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage;
import com.netease.yunxin.kit.roomkit.api.NERoomContext;
import com.netease.yunxin.kit.roomkit.api.NERoomEndReason;
import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.api.NERoomListener;
import com.netease.yunxin.kit.roomkit.api.NERoomLiveInfo;
import com.netease.yunxin.kit.roomkit.api.NERoomLiveState;
import com.netease.yunxin.kit.roomkit.api.NERoomMember;
import com.netease.yunxin.kit.roomkit.api.NERoomRole;
import com.netease.yunxin.kit.roomkit.api.NERoomRtcController;
import com.netease.yunxin.kit.roomkit.api.NEValueCallback;
import com.netease.yunxin.kit.roomkit.api.model.NEAudioOutputDevice;
import com.netease.yunxin.kit.roomkit.api.model.NEMemberVolumeInfo;
import com.netease.yunxin.kit.roomkit.api.model.NERoomCloudRecordState;
import com.netease.yunxin.kit.roomkit.api.model.NERoomConnectType;
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcLastmileProbeResult;
import com.netease.yunxin.kit.roomkit.api.model.NEVideoStreamType;
import com.netease.yunxin.kit.roomkit.api.service.NEInjectedAuthorization;
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomOptions;
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomParams;
import com.netease.yunxin.kit.roomkit.api.service.NERoomService;
import com.netease.yunxin.kit.roomkit.api.service.NESeatEventListener;
import com.netease.yunxin.kit.roomkit.api.service.NESeatInfo;
import com.netease.yunxin.kit.roomkit.api.service.NESeatItem;
import com.netease.yunxin.kit.roomkit.api.service.NESeatRequestItem;
import com.netease.yunxin.kit.roomkit.api.view.NERoomVideoView;
import com.wh.live.utils.DataUtils;
import com.wh.live.utils.EventMap;
import com.wh.live.utils.Result;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The component's host view is an NERoomVideoView, used as a FrameLayout. The state fields below
 * start empty and are filled step by step by login and joinRoom, so the same instance has to stay
 * alive across the whole JS call sequence.
 */
public class LivePullComponent extends UniComponent<FrameLayout> {
    /**
     * Set by login and read later by joinRoom to build the injected authorization. Nothing checks
     * them, so calling joinRoom before login passes null here.
     */
    private String userUuid;
    private String userToken;
    /**
     * Assigned again on every joinRoom call, from the kit's room service.
     */
    private NERoomService neRoomService;
    /**
     * Stays null until a joinRoom succeeds. Every chat, seat and info method uses a null here as
     * its "not in a room yet" check.
     */
    private NERoomContext neRoomContext;
    /**
     * Taken from the room context in the joinRoom success callback. The audio and speaker methods
     * and joinRtcChannel check this field for null, not neRoomContext.
     */
    private NERoomRtcController rtcController;
    /**
     * Read once, when the field is initialized at construction. login and joinRoom both reach the
     * auth and room services through it.
     */
    private NERoomKit neRoomKit = NERoomKit.getInstance();
    private NERoomVideoView hostView;

    public LivePullComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        // Created when the framework builds the component's view. joinRtcChannel later binds the
        // first live member's remote video to this same view.
        hostView = new NERoomVideoView(context);
        // 设置视频画面显示模式
        hostView.setScalingType(NERoomVideoView.VideoScalingType.SCALE_ASPECT_FILL);
        return hostView;
    }

    /**
     * 登录
     */
    @UniJSMethod(uiThread = true)
    public void login(String UserUuid, String UserToken, UniJSCallback callback) {
        // The credentials are stored before the login request is sent, so they stay set even when
        // the login fails.
        userUuid = UserUuid;
        userToken = UserToken;
        // 执行登录操作
        neRoomKit.getAuthService().login(UserUuid, UserToken, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                // The super calls run the NECallback2 default handling before this component's own
                // logging and callback.
                super.onSuccess(data);
                log("账号登录成功");
                if (callback != null)
                    callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("账号登录失败", msg);
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 加入房间
     */
    @UniJSMethod
    public void joinRoom(String roomUuid, String nickname, String password, UniJSCallback callback) {
        // The room service is fetched on every join, so a second joinRoom replaces the stored
        // service and, if it succeeds, the context as well.
        neRoomService = neRoomKit.getRoomService();
        // Builds the injected authorization from the app key that DataUtils reads from the
        // Context, together with the uuid and token that login stored.
        NEInjectedAuthorization info = new NEInjectedAuthorization(DataUtils.getAppKey(getContext()),
                userUuid, userToken);

        // 传参
        NEJoinRoomParams params = new NEJoinRoomParams(
                roomUuid,
                nickname,
                password,
                "audience",
                null,
                info, new HashMap<>(), null);
        // The join parameters fix the role as "audience" and pass an empty extra map and null for
        // the other two optional slots. The options object uses its defaults.
        neRoomService.joinRoom(params, new NEJoinRoomOptions(), new NECallback2<NERoomContext>() {
            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("进入直播间失败", msg);
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }

            @Override
            public void onSuccess(@Nullable NERoomContext neRoomContext) {
                super.onSuccess(neRoomContext);
                // The parameter named neRoomContext hides the field, so LivePullComponent.this is
                // needed to assign the field. The context is looked up again by roomUuid, not
                // taken from the argument.
                LivePullComponent.this.neRoomContext = neRoomService.getRoomContext(roomUuid);
                // The controller and both listeners are set up before the JS callback fires. So
                // once JS sees success, the guarded methods work, and room and seat events already
                // reach JS.
                rtcController = LivePullComponent.this.neRoomContext.getRtcController();
                //监听房间事件
                LivePullComponent.this.neRoomContext.addRoomListener(neRoomListener);
                // 监听麦位事件
                LivePullComponent.this.neRoomContext.getSeatController().addSeatListener(neSeatEventListener);
                log("进入直播间成功");
                if (callback != null)
                    callback.invoke(Result.success());
            }
        });
    }

    @UniJSMethod
    public void joinChatRoom(UniJSCallback callback) {
        // Answers with an error message, not an exception, when no room has been joined. The same
        // guard opens the other room-dependent methods.
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Joining the chatroom is separate from joining the room. The chat events forwarded by
        // neRoomListener, such as onReceiveChatroomMessages, come through this chatroom.
        neRoomContext.getChatController().joinChatroom(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                log("加入聊天室成功");
                if (callback != null)
                    callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("加入聊天室失败", msg);
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 加入音视频房间
     */
    @UniJSMethod
    public void joinRtcChannel(UniJSCallback callback) {
        // This method checks rtcController, not neRoomContext. The success path below still uses
        // neRoomContext, and joinRoom sets both fields together.
        if (rtcController == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        rtcController.joinRtcChannel(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                // 订阅直播中第一个成员的视频流并显示
                NERoomLiveInfo liveInfo = neRoomContext.getLiveController().getLiveInfo();
                if (liveInfo != null) {
                    List<String> uuids = liveInfo.getUserUuidList();
                    if (uuids != null && !uuids.isEmpty()) {
                        String uuid = uuids.get(0);
                        // Asks for the HIGH video stream type for that member before binding it to
                        // the host view as a canvas.
                        rtcController.subscribeRemoteVideoStream(uuid, NEVideoStreamType.HIGH);
                        rtcController.setupRemoteVideoCanvas(hostView, uuid);
                    }
                }

                // Success is reported even when no stream was subscribed, so JS can't tell from
                // this result whether any video is shown.
                log("加入音视频房间成功");
                if (callback != null)
                    callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("加入音视频房间失败", msg);
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 申请与主播连麦
     */
    @UniJSMethod
    public void submitSeatRequest(String reason, UniJSCallback callback) {
        // Like the other seat and chat calls below, this one answers with an error until joinRoom
        // has succeeded.
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // The reason text goes to the seat controller unchanged. The approval or rejection comes
        // later as onSeatRequestApproved or onSeatRequestRejected through neSeatEventListener.
        neRoomContext.getSeatController().submitSeatRequest(reason, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                log("申请与主播连麦成功");
                if (callback != null)
                    callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("申请与主播连麦失败", msg);
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 取消与主播连麦
     */
    @UniJSMethod
    public void cancelSeatRequest(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Cancelling a pending seat request. Other members see it through onSeatRequestCancelled
        // in the seat listener.
        neRoomContext.getSeatController().cancelSeatRequest(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                // Success and failure log the same text; only the failure path adds the error
                // message.
                log("取消与主播连麦");
                if (callback != null)
                    callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("取消与主播连麦", msg);
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 主动下麦
     */
    @UniJSMethod
    public void leaveSeat(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        neRoomContext.getSeatController().leaveSeat(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                // After leaving the seat, the local microphone is muted as a follow-up step. Its
                // outcome is dropped, and the JS callback below fires without waiting for it.
                neRoomContext.getRtcController().muteMyAudio(new NECallback2<Unit>() {
                    @Override
                    public void onSuccess(@Nullable Unit data) {
                        super.onSuccess(data);
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        super.onError(code, msg);
                    }
                });
                log("主动下麦成功");
                if (callback != null)
                    callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("主动下麦失败", msg);
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 发送消息
     */
    @UniJSMethod
    public void sendMessage(String msg, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Sends broadcast text to the chatroom that joinChatRoom entered. On success, JS receives
        // the sent NERoomChatMessage object inside Result.success.
        neRoomContext.getChatController().sendBroadcastTextMessage(msg, new NECallback2<NERoomChatMessage>() {
            @Override
            public void onSuccess(@Nullable NERoomChatMessage data) {
                super.onSuccess(data);
                if (callback != null)
                    callback.invoke(Result.success(data));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 设置是否将外放声音开启，即使用扬声器
     */
    @UniJSMethod
    public void setSpeakerphoneOn(Boolean open) {
        // Needs rtcController, which exists only after joinRoom succeeds. Until then this does
        // nothing.
        if (rtcController == null) {
            return;
        }
        // Unlike most methods, this one has no callback, so JS gets no signal whether the call
        // took effect or was skipped by the guard above.
        rtcController.setSpeakerphoneOn(open);
    }

    /**
     * 判断外放声音是否开启
     */
    @UniJSMethod
    public void isSpeakerphoneOn(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // A synchronous read, so the callback fires right away, within this same call.
        boolean res = rtcController.isSpeakerphoneOn();
        if (callback != null)
            callback.invoke(Result.success(res));
    }

    /**
     * 获取视频直播信息
     */
    @UniJSMethod
    public void getLiveInfo(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Passes through whatever the live controller holds, which may be null. joinRtcChannel
        // treats that same value as possibly null.
        if (callback != null)
            callback.invoke(Result.success(neRoomContext.getLiveController().getLiveInfo()));
    }

    /**
     * 获取远端成员列表
     */
    @UniJSMethod
    public void getRemoteMembers(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // A synchronous snapshot of the remote members at call time. Later changes arrive as
        // onMemberJoinRoom and onMemberLeaveRoom events.
        List<NERoomMember> res = neRoomContext.getRemoteMembers();
        if (callback != null)
            callback.invoke(Result.success(res));
    }

    /**
     * 获取本地成员
     */
    @UniJSMethod
    public void getLocalMember(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        if (callback != null)
            callback.invoke(Result.success(neRoomContext.getLocalMember()));
    }

    /**
     * 获取麦位信息
     */
    @UniJSMethod
    public void getSeatInfo(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Fetched from the server asynchronously. Later seat changes are pushed through
        // onSeatListChanged instead.
        neRoomContext.getSeatController().getSeatInfo(new NECallback2<NESeatInfo>() {
            @Override
            public void onSuccess(@Nullable NESeatInfo data) {
                super.onSuccess(data);
                log("获取麦位信息成功");
                if (callback != null)
                    callback.invoke(Result.success(data));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("获取麦位信息失败");
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 获取麦位请求列表
     */
    @UniJSMethod
    public void getSeatRequestList(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        neRoomContext.getSeatController().getSeatRequestList(new NECallback2<List<NESeatRequestItem>>() {
            @Override
            public void onSuccess(@Nullable List<NESeatRequestItem> data) {
                super.onSuccess(data);
                // The list is serialized to JSON with fastjson only for the log line; the callback
                // gets the original list.
                log("获取申请人成功", JSONObject.toJSONString(data));
                if (callback != null)
                    callback.invoke(Result.success(data));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("获取申请人失败", msg);
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 打开音频
     */
    @UniJSMethod
    public void unmuteMyAudio(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Turns the local microphone on. muteMyAudio and leaveSeat are the calls that turn it off
        // again.
        rtcController.unmuteMyAudio(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                log("打开本机音频成功");
                if (callback != null)
                    callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("打开本机音频失败");
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 关闭音频
     */
    @UniJSMethod
    public void muteMyAudio(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        rtcController.muteMyAudio(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                log("关闭本机音频成功");
                if (callback != null)
                    callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("关闭本机音频失败");
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * Overload that passes the mute flag through to the controller. Both outcomes log the same
     * text as the no-argument version, whatever the flag's value.
     */
    @UniJSMethod
    public void muteMyAudio(Boolean mute, UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        rtcController.muteMyAudio(mute, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                log("关闭本机音频成功");
                if (callback != null)
                    callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("关闭本机音频失败");
                if (callback != null)
                    callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 开启音量提示
     */
    @UniJSMethod
    public void enableAudioVolumeIndication(Boolean enable, Integer interval, Boolean enablePstn) {
        // Silently does nothing before joinRoom succeeds. When enabled, the volume reports arrive
        // as the onRtcLocalAudioVolumeIndication and onRtcRemoteAudioVolumeIndication events
        // below, at the given interval.
        if (rtcController == null) {
            return;
        }
        rtcController.enableAudioVolumeIndication(enable, interval, enablePstn);
    }

    /**
     * 退出直播间
     */
    @UniJSMethod
    public void exitLive() {
        if (neRoomContext == null) {
            return;
        }
        // One empty raw-typed callback is shared by all three leave calls, so none of their
        // results is seen or logged.
        NECallback2 callback = new NECallback2<Unit>() {
        };
        // Leaves the chatroom, then the RTC channel, then the room. All three are started one
        // after another without waiting, and the listeners are not removed here.
        neRoomContext.getChatController().leaveChatroom(callback);
        neRoomContext.getRtcController().leaveRtcChannel(callback);
        neRoomContext.leaveRoom(callback);
    }

    @Override
    public void onActivityDestroy() {
        // exitLive runs before the superclass teardown, so the room context is still reachable. If
        // no room was ever joined, it returns at once.
        exitLive();
        super.onActivityDestroy();
    }

    /**
     * 日志打印
     */
    private void log(String text) {
        // Delegates with a null error, which drops the error suffix.
        log(text, null);
    }

    /**
     * 日志打印
     */
    private void log(String text, String err) {
        // Writes to standard output. For example, log("x", "e") prints "网易云信：x;错误信息为：e", and
        // log("x") prints "网易云信：x".
        System.out.println("网易云信：" + text + (err == null ? "" : (";错误信息为：" + err)));
    }

    /**
     * 房间事件回调
     */
    NERoomListener neRoomListener = new NERoomListener() {
        // Registered on the room context in joinRoom's success path. Each handler that forwards an
        // event calls fireGlobalEventCallback with the listener method's name as the event name
        // and an EventMap built from its arguments. Handlers with empty bodies send nothing to JS.
        @Override
        public void onMemberJoinRoom(@NonNull List<? extends NERoomMember> members) {
            // Member lists are always sent under the key "list". The four join and leave events
            // here and the two chatroom ones share this shape.
            mUniSDKInstance.fireGlobalEventCallback("onMemberJoinRoom", EventMap.getInstance().add("list", members));
        }

        @Override
        public void onMemberLeaveRoom(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberLeaveRoom", EventMap.getInstance().add("list", members));
        }

        @Override
        public void onMemberJoinRtcChannel(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberJoinRtcChannel", EventMap.getInstance().add("list", members));
        }

        @Override
        public void onMemberLeaveRtcChannel(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberLeaveRtcChannel", EventMap.getInstance().add("list", members));
        }

        @Override
        public void onRoomEnded(@NonNull NERoomEndReason neRoomEndReason) {
            // The end reason is sent as the enum object under "neRoomEndReason". The component
            // does not leave or clear its own fields here.
            mUniSDKInstance.fireGlobalEventCallback("onRoomEnded", EventMap.getInstance().add("neRoomEndReason", neRoomEndReason));
        }

        // Empty override, so lock changes are not forwarded to JS. The same goes for every handler
        // below with an empty body.
        @Override
        public void onRoomLockStateChanged(boolean isLocked) {

        }

        @Override
        public void onMemberAppInviteStateChanged(@NonNull NERoomMember neRoomMember, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onRoomPropertiesChanged(@NonNull Map<String, String> map) {

        }

        @Override
        public void onRoomRemainingSecondsRenewed(long remainingSeconds) {

        }

        @Override
        public void onRtcChannelError(int code) {

        }

        @Override
        public void onRoomNameChanged(@NonNull String roomName) {

        }

        @Override
        public void onRtcChannelError(@NonNull String channel, int code) {

        }

        @Override
        public void onMemberRoleChanged(@NonNull NERoomMember neRoomMember, @NonNull NERoomRole neRoomRole, @NonNull NERoomRole neRoomRole1) {

        }

        @Override
        public void onRoomPropertiesDeleted(@NonNull Map<String, String> map) {

        }

        @Override
        public void onMemberAudioMuteChanged(@NonNull NERoomMember neRoomMember, boolean mute, @NonNull NERoomMember operateBy) {
            // Payload keys are "neRoomMember", "b" and "neRoomMember1", so
            // JS must use these exact keys.
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioMuteChanged", EventMap.getInstance().add("neRoomMember", neRoomMember).add("b", mute).add("neRoomMember1", operateBy));
        }

        @Override
        public void onMemberNameChanged(@NonNull NERoomMember neRoomMember, @NonNull String name, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onMemberJoinChatroom(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberJoinChatroom", EventMap.getInstance().add("list", members));
        }

        @Override
        public void onMemberLeaveChatroom(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberLeaveChatroom", EventMap.getInstance().add("list", members));
        }

        @Override
        public void onRoomConnectStateChanged(@NonNull NERoomConnectType neRoomConnectType) {

        }

        @Override
        public void onRoomLiveStateChanged(@NonNull NERoomLiveState neRoomLiveState) {
            // Live state changes are forwarded under "neRoomLiveState". JS can use them to decide
            // whether to call joinRtcChannel, which subscribes to the live stream.
            mUniSDKInstance.fireGlobalEventCallback("onRoomLiveStateChanged", EventMap.getInstance().add("neRoomLiveState", neRoomLiveState));
        }

        @Override
        public void onReceiveCaptionMessages(@NonNull String channel, @NonNull List<? extends NERoomCaptionMessage> captionMessages) {

        }

        @Override
        public void onCaptionStateChanged(int state, int code, @NonNull String message) {

        }

        @Override
        public void onRoomAudioBanStateChanged(boolean banned, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            // The three room-wide ban events share the keys "banned", "notifyExt" and "operateBy"
            // and differ only in event name.
            mUniSDKInstance.fireGlobalEventCallback("onRoomAudioBanStateChanged", EventMap.getInstance().add("banned", banned).add("notifyExt", notifyExt).add("operateBy", operateBy));
        }

        @Override
        public void onRoomVideoBanStateChanged(boolean banned, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onRoomVideoBanStateChanged", EventMap.getInstance().add("banned", banned).add("notifyExt", notifyExt).add("operateBy", operateBy));
        }

        @Override
        public void onRoomChatBanStateChanged(boolean banned, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onRoomChatBanStateChanged", EventMap.getInstance().add("banned", banned).add("notifyExt", notifyExt).add("operateBy", operateBy));
        }

        @Override
        public void onMemberAudioBanStateChanged(@NonNull NERoomMember neRoomMember, boolean banned, long duration, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            // The per-member ban events add "member" and the ban "duration" to the room-wide keys,
            // in the units the kit reports.
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioBanStateChanged", EventMap.getInstance().add("member", neRoomMember).add("banned", banned).add("duration", duration).add("notifyExt", notifyExt).add("operateBy", operateBy));
        }

        @Override
        public void onMemberVideoBanStateChanged(@NonNull NERoomMember neRoomMember, boolean banned, long duration, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberVideoBanStateChanged", EventMap.getInstance().add("member", neRoomMember).add("banned", banned).add("duration", duration).add("notifyExt", notifyExt).add("operateBy", operateBy));
        }

        @Override
        public void onMemberChatBanStateChanged(@NonNull NERoomMember neRoomMember, boolean banned, long duration, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberChatBanStateChanged", EventMap.getInstance().add("member", neRoomMember).add("banned", banned).add("duration", duration).add("notifyExt", notifyExt).add("operateBy", operateBy));
        }

        @Override
        public void onReceiveChatroomMessages(@NonNull List<? extends NERoomChatMessage> messages) {
            // Incoming chatroom messages are sent as one batch under "list", so JS receives a list
            // even for a single message.
            mUniSDKInstance.fireGlobalEventCallback("onReceiveChatroomMessages", EventMap.getInstance().add("list", messages));
        }

        @Override
        public void onChatroomMessageAttachmentProgress(@NonNull String messageUuid, long transferred, long total) {

        }

        @Override
        public void onMemberPropertiesChanged(@NonNull NERoomMember neRoomMember, @NonNull Map<String, String> map) {

        }

        @Override
        public void onMemberPropertiesDeleted(@NonNull NERoomMember neRoomMember, @NonNull Map<String, String> map) {

        }

        @Override
        public void onMemberExtChanged(@NonNull NERoomMember neRoomMember, @NonNull String ext) {

        }

        @Override
        public void onAudioMixingStateChanged(int reason) {

        }

        @Override
        public void onAudioEffectFinished(int effectId) {

        }

        @Override
        public void onAudioEffectTimestampUpdate(long effectId, long timeStampMS) {

        }

        @Override
        public void onRtcAudioOutputDeviceChanged(@NonNull NEAudioOutputDevice neAudioOutputDevice) {

        }

        @Override
        public void onRtcRemoteAudioVolumeIndication(@NonNull List<NEMemberVolumeInfo> volumes, int totalVolume) {
            // Fires only after enableAudioVolumeIndication has turned the reports on. The member
            // volumes go under "list" and the combined level under "totalVolume".
            mUniSDKInstance.fireGlobalEventCallback("onRtcRemoteAudioVolumeIndication", EventMap.getInstance().add("list", volumes).add("totalVolume", totalVolume));
        }

        @Override
        public void onRtcRemoteAudioVolumeIndication(@NonNull String channel, @NonNull List<NEMemberVolumeInfo> volumes, int totalVolume) {
            // The channel form goes to a separate event name ending in "2", with the channel under
            // the key "s". The local channel form below uses "channel" instead.
            mUniSDKInstance.fireGlobalEventCallback("onRtcRemoteAudioVolumeIndication2", EventMap.getInstance().add("s", channel).add("list", volumes).add("totalVolume", totalVolume));
        }

        @Override
        public void onRtcLocalAudioVolumeIndication(int volume, boolean vadFlag) {
            // The local volume and voice activity flag go under "volume" and "vadFlag". The
            // channel variant below goes to the event name ending in "2".
            mUniSDKInstance.fireGlobalEventCallback("onRtcLocalAudioVolumeIndication", EventMap.getInstance().add("volume", volume).add("vadFlag", vadFlag));
        }

        @Override
        public void onRtcLocalAudioVolumeIndication(@NonNull String channel, int volume, boolean vadFlag) {
            mUniSDKInstance.fireGlobalEventCallback("onRtcLocalAudioVolumeIndication2", EventMap.getInstance().add("channel", channel).add("volume", volume).add("vadFlag", vadFlag));
        }

        @Override
        public void onRtcLastmileQuality(int i) {

        }

        @Override
        public void onRtcLastmileProbeResult(@NonNull NERoomRtcLastmileProbeResult neRoomRtcLastmileProbeResult) {

        }

        @Override
        public void onRtcRecvSEIMsg(@NonNull String uuid, @NonNull String seiMsg) {

        }

        @Override
        public void onMemberScreenShareStateChanged(@NonNull NERoomMember neRoomMember, boolean isSharing, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onMemberSIPInviteStateChanged(@NonNull NERoomMember neRoomMember, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onMemberWhiteboardStateChanged(@NonNull NERoomMember neRoomMember, boolean isSharing, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onWhiteboardError(int code, @NonNull String message) {

        }

        @Override
        public void onMemberVideoMuteChanged(@NonNull NERoomMember neRoomMember, boolean mute, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onWhiteboardShowFileChooser(@NonNull String[] strings, @NonNull NEValueCallback<Uri[]> neValueCallback) {

        }

        @Override
        public void onRoomCloudRecordStateChanged(@NonNull NERoomCloudRecordState neRoomCloudRecordState, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onRtcVirtualBackgroundSourceEnabled(boolean b, int i) {

        }

        @Override
        public void onRoomBlacklistStateChanged(boolean isEnabled) {

        }

        @Override
        public void onRoomMaxMembersChanged(int maxMembers) {

        }

        @Override
        public void onRoomExtChanged(@NonNull String roomExt) {

        }

        @Override
        public void onRoomAnnotationEnableChanged(boolean isEnabled, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onMemberAddToBlacklist(@NonNull String userUuid, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            // Blacklist changes name the member only by "userUuid", not by a member object,
            // alongside "notifyExt" and "operateBy".
            mUniSDKInstance.fireGlobalEventCallback("onMemberAddToBlacklist", EventMap.getInstance().add("userUuid", userUuid).add("notifyExt", notifyExt).add("operateBy", operateBy));
        }

        @Override
        public void onMemberRemoveFromBlacklist(@NonNull String userUuid, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberRemoveFromBlacklist", EventMap.getInstance().add("userUuid", userUuid).add("notifyExt", notifyExt).add("operateBy", operateBy));

        }

        @Override
        public void onMemberAudioConnectStateChanged(@NonNull NERoomMember neRoomMember, boolean connected) {
            // Uses the keys "neRoomMember" and "b", like
            // onMemberAudioMuteChanged.
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioConnectStateChanged", EventMap.getInstance().add("neRoomMember", neRoomMember).add("b", connected));

        }
    };

    /**
     * 麦位事件回调
     */
    NESeatEventListener neSeatEventListener = new NESeatEventListener() {
        // Attached to the seat controller in joinRoom's success path. Each handler calls the
        // superclass first and then fires a global event named after itself. Most carry
        // "seatIndex" and "user", some also carry "operateBy".
        @Override
        public void onSeatRequestSubmitted(int index, String seatItem) {
            super.onSeatRequestSubmitted(index, seatItem);
            // Only the submitted value goes out, under "user". The seat index is not included in
            // this event.
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestSubmitted", EventMap.getInstance().add("user", seatItem));
        }

        @Override
        public void onSeatRequestApproved(int index, String user, String operateBy, boolean isAutoAgree) {
            super.onSeatRequestApproved(index, user, operateBy, isAutoAgree);
            // "isAutoAgree" comes from the kit and is passed through as is, next to the approved
            // user, the operator and the seat index.
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestApproved", EventMap.getInstance().add("seatIndex", index).add("user", user).add("operateBy", operateBy).add("isAutoAgree", isAutoAgree));
        }

        @Override
        public void onSeatRequestRejected(int index, String user, String operateBy) {
            super.onSeatRequestRejected(index, user, operateBy);
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestRejected", EventMap.getInstance().add("seatIndex", index).add("user", user).add("operateBy", operateBy));
        }

        @Override
        public void onSeatKicked(int index, String user, String operateBy) {
            super.onSeatKicked(index, user, operateBy);
            mUniSDKInstance.fireGlobalEventCallback("onSeatKicked", EventMap.getInstance().add("seatIndex", index).add("user", user).add("operateBy", operateBy));
        }

        @Override
        public void onSeatLeave(int index, String user) {
            super.onSeatLeave(index, user);
            mUniSDKInstance.fireGlobalEventCallback("onSeatLeave", EventMap.getInstance().add("seatIndex", index).add("user", user));
        }

        @Override
        public void onSeatListChanged(List<NESeatItem> seatItems) {
            super.onSeatListChanged(seatItems);
            // The full seat list is sent under "seatItems" on each change, not only the difference
            // from the previous list.
            mUniSDKInstance.fireGlobalEventCallback("onSeatListChanged", EventMap.getInstance().add("seatItems", seatItems));
        }

        @Override
        public void onSeatRequestCancelled(int index, String user) {
            super.onSeatRequestCancelled(index, user);
            // Like onSeatRequestSubmitted, this sends only "user" and leaves out the index.
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestCancelled", EventMap.getInstance().add("user", user));
        }
    };
}
