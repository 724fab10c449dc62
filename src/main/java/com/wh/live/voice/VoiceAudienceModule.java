/*
 * Connects a uni-app page to the room SDK for a voice-live audience member. JS calls login first,
 * then joinRoom, and usually joinChatRoom and joinRtcChannel after that; it can then use the seat,
 * audio, member and chat methods. login stores the account id and token, and joinRoom later sends
 * them as the join authorization. joinRoom's success callback fills the room-context and
 * RTC-controller fields that most other methods check before doing anything, and it registers the
 * two listener fields, which turn SDK room and seat events into named global events on the uni
 * instance. finishVoice, which onActivityDestroy also runs, ends the session.
 */
package com.wh.live.voice;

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
import com.netease.yunxin.kit.roomkit.api.service.NEInjectedAuthorization;
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomOptions;
import com.netease.yunxin.kit.roomkit.api.service.NEJoinRoomParams;
import com.netease.yunxin.kit.roomkit.api.service.NERoomService;
import com.netease.yunxin.kit.roomkit.api.service.NESeatEventListener;
import com.netease.yunxin.kit.roomkit.api.service.NESeatInfo;
import com.netease.yunxin.kit.roomkit.api.service.NESeatItem;
import com.netease.yunxin.kit.roomkit.api.service.NESeatRequestItem;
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

public class VoiceAudienceModule extends UniComponent<FrameLayout> {
    /**
     * Room handle. Only joinRoom's success callback sets it, and nothing in this class clears it.
     * Most bridge methods check it for null and, until it is set, answer with the join-first error
     * or do nothing.
     */
    private NERoomContext neRoomContext;
    /**
     * Fetched from the kit on each joinRoom call. Its getRoomContext(roomUuid) supplies
     * neRoomContext once the join succeeds.
     */
    private NERoomService neRoomService;
    /**
     * Taken from the same context as neRoomContext and set right after it. It is the gate for
     * joinRtcChannel, the audio mute methods, volume indication and the speakerphone methods.
     */
    private NERoomRtcController rtcController;
    /**
     * The account id that login stores. joinRoom sends it, together with userToken, inside
     * NEInjectedAuthorization. Both fields are still null if joinRoom runs before any login.
     */
    private String userUuid;
    private String userToken;
    /**
     * Shared kit instance from getInstance(). login uses its auth service and joinRoom uses its
     * room service.
     */
    private final NERoomKit neRoomKit = NERoomKit.getInstance();


    /**
     * The uni-app framework calls this constructor. The two listener fields are built as field
     * initializers, but the SDK receives them only when joinRoom succeeds.
     */
    public VoiceAudienceModule(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    /**
     * Returns an empty FrameLayout. This class adds no views to it; all of the component's work
     * happens in its bridge methods and global events.
     */
    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        return new FrameLayout(context);
    }

    /**
     * The credentials are stored before the SDK call, so they stay set even when login fails, and
     * a later joinRoom sends them anyway. On success JS gets Result.success() with no payload. On
     * failure JS gets Result.error with the SDK message, and the numeric code is dropped.
     */
    @UniJSMethod
    public void login(String accountId, String accountToken, UniJSCallback callback) {
        this.userUuid = accountId;
        this.userToken = accountToken;
        neRoomKit.getAuthService().login(accountId, accountToken, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("账号登录成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("账号登录失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }

    /**
     * Builds join parameters with the role string "audience", the caller's display name and custom
     * profile string, an empty data map, and an authorization made from the app key and the stored
     * login credentials. The join options are left at their defaults. Nothing here checks that
     * login has already run.
     */
    @UniJSMethod
    public void joinRoom(final String roomUuid, String yourNamed, String customVideoProfile, UniJSCallback callback) {
        neRoomService = neRoomKit.getRoomService();
        // DataUtils reads the app key from the instance's Android context. Together with userUuid
        // and userToken it forms the injected authorization.
        String appKey = DataUtils.getAppKey(mUniSDKInstance.getContext());
        NEInjectedAuthorization authorization = new NEInjectedAuthorization(appKey, userUuid, userToken);
        Map<String, String> data = new HashMap<>();
        // Arguments in order: roomUuid, display name, customVideoProfile, role "audience", null,
        // authorization, the empty data map, null. The two null slots are left unset.
        NEJoinRoomParams joinParam = new NEJoinRoomParams(
                roomUuid, yourNamed,
                customVideoProfile, "audience", null, authorization, data, null
        );
        NEJoinRoomOptions joinOptions = new NEJoinRoomOptions();
        neRoomService.joinRoom(joinParam, joinOptions, new NECallback2<NERoomContext>() {

            // The fields are not touched on failure, so after a first failed join neRoomContext
            // stays null and the other methods keep returning the join-first error.
            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("进入直播间失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }

            // The parameter has the same name as the field, so the field is written through
            // VoiceAudienceModule.this. The context is read again from the service by roomUuid
            // instead of using the parameter. The field is assigned first so that the RTC
            // controller and seat controller can be taken from it. The JS callback runs last, so
            // when JS sees success, the null checks in the other methods already pass.
            @Override
            public void onSuccess(@Nullable NERoomContext neRoomContext) {
                super.onSuccess(neRoomContext);
                VoiceAudienceModule.this.neRoomContext = neRoomService.getRoomContext(roomUuid);
                rtcController = VoiceAudienceModule.this.neRoomContext.getRtcController();
                VoiceAudienceModule.this.neRoomContext.addRoomListener(neRoomListener);
                VoiceAudienceModule.this.neRoomContext.getSeatController().addSeatListener(neSeatEventListener);
                log("进入直播间成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

        });
    }

    /**
     * Joining the chatroom is a step separate from joinRoom. It is gated on neRoomContext and
     * reports like every other async method here: success with no payload, or the SDK message on
     * error.
     */
    @UniJSMethod
    public void joinChatRoom(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        neRoomContext.getChatController().joinChatroom(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("加入聊天室成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("加入聊天室失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }

    /**
     * Gated on rtcController rather than neRoomContext. joinRoom's success sets both together, so
     * the two checks pass or fail at the same time.
     */
    @UniJSMethod
    public void joinRtcChannel(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        rtcController.joinRtcChannel(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("加入音视频房间成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("加入音视频房间失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }

    /**
     * The opposite of the one-argument muteMyAudio, with the same gate and the same reporting. Its
     * error log line leaves out the SDK message, but the message still reaches JS through
     * Result.error.
     */
    @UniJSMethod
    public void unmuteMyAudio(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        rtcController.unmuteMyAudio(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("打开本机音频成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("打开本机音频失败");
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }

    /**
     * 关闭本机音频
     *
     * @param callback
     */
    @UniJSMethod
    public void muteMyAudio(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // leaveSeat and finishVoice make this same one-argument SDK call, but with empty
        // callbacks.
        rtcController.muteMyAudio(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("关闭本机音频成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("关闭本机音频失败");
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }


    /**
     * 关闭音频流
     *
     * @param mute
     * @param callback
     */
    @UniJSMethod
    public void muteMyAudio(Boolean mute, UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Two @UniJSMethod methods share the name muteMyAudio; this one takes a Boolean flag
        // before the callback. The flag goes unchanged to the SDK's two-argument muteMyAudio, and
        // the log text is the same whether it is true or false.
        rtcController.muteMyAudio(mute, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("关闭本机音频成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("关闭本机音频失败");
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }

    /**
     * 申请上麦
     *
     * @param message
     * @param callback
     */
    @UniJSMethod
    public void submitSeatRequest(String message, UniJSCallback callback) {
        // Needs neRoomContext from a successful joinRoom. Like joinChatRoom, it answers with an
        // error until then.
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // The free-text message goes to the SDK together with the request. This callback reports
        // only the submit call itself; later seat-request changes arrive separately as the
        // onSeatRequest… global events fired by neSeatEventListener.
        neRoomContext.getSeatController().submitSeatRequest(message, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("申请与主播连麦成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("申请与主播连麦失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }

        });
    }

    /**
     * 取消上麦
     *
     * @param callback
     */
    @UniJSMethod
    public void cancelSeatRequest(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Takes no argument besides the callback. It uses the same gate and reporting as
        // submitSeatRequest.
        neRoomContext.getSeatController().cancelSeatRequest(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("取消申请与主播连麦成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("取消申请与主播连麦失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }

    /**
     * 主动下麦
     *
     * @param callback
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
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                // After the seat is left, the local audio is muted through the context's RTC
                // controller with an empty callback. The mute result is neither awaited nor
                // reported: JS gets success as soon as leaveSeat itself succeeds, even if the mute
                // later fails.
                neRoomContext.getRtcController().muteMyAudio(new NECallback2<Unit>() {
                });
                log("主动下麦成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("主动下麦失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }

    /**
     * 重新连接音频
     *
     * @param callback
     */
    @UniJSMethod
    public void reconnectMyAudio(UniJSCallback callback) {
        // Gated on neRoomContext and routed through the context's RTC controller, not the
        // rtcController field. disconnectMyAudio below works the same way and undoes this call.
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        neRoomContext.getRtcController().reconnectMyAudio(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("恢复音频成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("恢复音频失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }

    /**
     * 断开音频
     *
     * @param callback
     */
    @UniJSMethod
    public void disconnectMyAudio(UniJSCallback callback) {
        // Same shape as reconnectMyAudio. This only affects the member's audio connection; room,
        // chatroom and seat membership are left as they are.
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        neRoomContext.getRtcController().disconnectMyAudio(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("断开音频成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("断开音频失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }

    /**
     * 打开音频订阅流
     *
     * @param userUuid
     */
    @UniJSMethod
    public void subscribeRemoteAudioStream(String userUuid) {
        // Has no callback, so before joinRoom the call is dropped with no signal to JS.
        if (neRoomContext == null) {
            return;
        }
        // This userUuid is the parameter, which hides the field of the same name; it is the remote
        // member's id, not the logged-in account.
        neRoomContext.getRtcController().subscribeRemoteAudioStream(userUuid);
    }

    @UniJSMethod
    public void unsubscribeRemoteAudioStream(String userUuid) {
        if (neRoomContext == null) {
            return;
        }
        // Same as subscribeRemoteAudioStream: the parameter hides the field, and the call is
        // silently skipped before joinRoom.
        neRoomContext.getRtcController().unsubscribeRemoteAudioStream(userUuid);
    }

    @UniJSMethod
    public void setAudioSubscribeOnlyBy(List<String> userUuid) {
        if (neRoomContext == null) {
            return;
        }
        // The list parameter, although it is named userUuid, holds several member ids and is
        // passed to the SDK unchanged. The call is skipped silently before joinRoom.
        neRoomContext.getRtcController().setAudioSubscribeOnlyBy(userUuid);
    }

    /**
     * Leaves only the RTC channel; room and chatroom membership stay in place. finishVoice is the
     * method that leaves all of them.
     */
    @UniJSMethod
    public void leaveRtcChannel(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        neRoomContext.getRtcController().leaveRtcChannel(new NECallback2<Unit>() {

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("退出音频房间失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }

            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("退出音频房间成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }
        });
    }

    /**
     * 结束语音直播
     *
     * @param callback
     */
    @UniJSMethod
    public void finishVoice(UniJSCallback callback) {
        // Teardown order: mute local audio, leave the chatroom, leave the RTC channel, then leave
        // the room. Each call is started without waiting for the one before it to finish.
        // neRoomContext and rtcController keep their values afterwards, so the null checks in
        // other methods still pass.
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // A single empty callback is reused for all four calls, so none of their results is logged
        // or reported to JS.
        NECallback2<Unit> noOpCallback = new NECallback2<Unit>() {
        };
        neRoomContext.getRtcController().muteMyAudio(noOpCallback);
        neRoomContext.getChatController().leaveChatroom(noOpCallback);
        neRoomContext.getRtcController().leaveRtcChannel(noOpCallback);
        neRoomContext.leaveRoom(noOpCallback);
        // JS is told about success right away, before any of the four leave calls has reported
        // back.
        if (callback != null) {
            callback.invoke(Result.success());
        }
    }

    /**
     * 获取远端的成员
     *
     * @param callback
     */
    @UniJSMethod
    public void getRemoteMembers(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Answers at once from the room context, with no asynchronous SDK call.
        if (callback != null) {
            callback.invoke(Result.success(neRoomContext.getRemoteMembers()));
        }
    }

    /**
     * 获取指定成员
     *
     * @param callback
     */
    @UniJSMethod
    public void getMembers(String userUuid, UniJSCallback callback) {
        // Like getRemoteMembers, this answers synchronously and needs only neRoomContext.
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Passes whatever getMember returns for this userUuid straight into Result.success.
        if (callback != null) {
            callback.invoke(Result.success(neRoomContext.getMember(userUuid)));
        }
    }

    /**
     * 聊天
     *
     * @param message
     * @param callback
     */
    @UniJSMethod
    public void sendMessage(String message, UniJSCallback callback) {
        // Sends a broadcast text message through the chat controller. Unlike the other async
        // methods here, neither path writes a log line. On success the payload is the sent
        // NERoomChatMessage.
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        neRoomContext.getChatController().sendBroadcastTextMessage(message, new NECallback2<NERoomChatMessage>() {
            @Override
            public void onSuccess(@Nullable NERoomChatMessage neRoomChatMessage) {
                super.onSuccess(neRoomChatMessage);
                if (callback != null) {
                    callback.invoke(Result.success(neRoomChatMessage));
                }
            }

            // The inner parameter named message hides the method's message argument, so
            // Result.error receives the SDK's error text, not the chat text that was sent.
            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
    }

    /**
     * 请求加入麦位的列表
     *
     * @param callback
     */
    @UniJSMethod
    public void getSeatRequestList(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // On success the list is serialized with fastjson only for the log line; JS receives the
        // list object itself through Result.success.
        neRoomContext.getSeatController().getSeatRequestList(new NECallback2<List<NESeatRequestItem>>() {
            @Override
            public void onSuccess(@Nullable List<NESeatRequestItem> items) {
                super.onSuccess(items);
                log("获取申请人成功", JSONObject.toJSONString(items));
                if (callback != null) {
                    callback.invoke(Result.success(items));
                }
            }

            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("获取申请人失败", message);
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }
        });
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
        // The failure log line leaves out the SDK message, but JS still receives it through
        // Result.error. On success the payload is the NESeatInfo object.
        neRoomContext.getSeatController().getSeatInfo(new NECallback2<NESeatInfo>() {
            @Override
            public void onError(int code, @Nullable String message) {
                super.onError(code, message);
                log("获取麦位信息失败");
                if (callback != null) {
                    callback.invoke(Result.error(message));
                }
            }

            @Override
            public void onSuccess(@Nullable NESeatInfo neSeatInfo) {
                super.onSuccess(neSeatInfo);
                log("获取麦位信息成功");
                if (callback != null) {
                    callback.invoke(Result.success(neSeatInfo));
                }
            }
        });
    }

    /**
     * No callback: before joinRoom sets rtcController the call is skipped silently. The three
     * boxed values go to the SDK unchanged.
     */
    @UniJSMethod
    public void enableAudioVolumeIndication(Boolean enable, Integer interval, Boolean vadEnable) {
        if (rtcController == null) {
            return;
        }
        rtcController.enableAudioVolumeIndication(enable, interval, vadEnable);
    }

    /**
     * Lifecycle hook that the uni-app framework calls when the host activity is destroyed. It runs
     * the same teardown as finishVoice, but only if a join has succeeded.
     */
    @Override
    public void onActivityDestroy() {
        // 未进入房间时无需清理
        if (neRoomContext != null) {
            // No page waits for the result here, so a no-op UniJSCallback is passed.
            finishVoice(new UniJSCallback() {
                // Both methods are empty. finishVoice only ever calls invoke, once, and here the
                // result is dropped.
                @Override
                public void invokeAndKeepAlive(Object result) {

                }

                @Override
                public void invoke(Object data) {

                }
            });
        }
        // The superclass hook runs after the teardown calls have been started, whether or not
        // finishVoice ran.
        super.onActivityDestroy();
    }

    /**
     * No callback: before joinRoom the request is skipped silently. Read the current state back
     * with isSpeakerphoneOn.
     */
    @UniJSMethod
    public void setSpeakerphoneOn(Boolean enabled) {
        if (rtcController == null) {
            return;
        }
        rtcController.setSpeakerphoneOn(enabled);
    }

    @UniJSMethod
    public void isSpeakerphoneOn(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null) {
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            }
            return;
        }
        // Returns the SDK's current speakerphone state at once.
        if (callback != null) {
            callback.invoke(Result.success(rtcController.isSpeakerphoneOn()));
        }
    }

    /**
     * Each handler calls super and then fires a global event with the same name as the SDK method.
     * The payload is built with chained EventMap.add calls. The SDK receives this listener only in
     * joinRoom's success callback.
     */
    NESeatEventListener neSeatEventListener = new NESeatEventListener() {
        @Override
        public void onSeatRequestSubmitted(int seatIndex, String userUuid) {
            // Only the user id is sent under "user"; seatIndex is not part of this event's
            // payload.
            super.onSeatRequestSubmitted(seatIndex, userUuid);
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestSubmitted", EventMap.getInstance()
                    .add("user", userUuid));
        }

        @Override
        public void onSeatRequestApproved(int seatIndex, String userUuid, String operateBy, boolean fromResubmit) {
            super.onSeatRequestApproved(seatIndex, userUuid, operateBy, fromResubmit);
            // The fromResubmit flag is sent under the key "isAutoAgree", so JS pages must read
            // that key, not "fromResubmit".
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestApproved", EventMap.getInstance()
                    .add("seatIndex", seatIndex).add("user", userUuid).add("operateBy", operateBy)
                    .add("isAutoAgree", fromResubmit)
            );
        }

        @Override
        public void onSeatRequestRejected(int seatIndex, String userUuid, String operateBy) {
            super.onSeatRequestRejected(seatIndex, userUuid, operateBy);
            // Payload keys are seatIndex, user and operateBy, the same as onSeatKicked below.
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestRejected", EventMap.getInstance()
                    .add("seatIndex", seatIndex).add("user", userUuid).add("operateBy", operateBy));
        }

        @Override
        public void onSeatKicked(int seatIndex, String userUuid, String operateBy) {
            super.onSeatKicked(seatIndex, userUuid, operateBy);
            mUniSDKInstance.fireGlobalEventCallback("onSeatKicked", EventMap.getInstance()
                    .add("seatIndex", seatIndex).add("user", userUuid).add("operateBy", operateBy));
        }

        @Override
        public void onSeatLeave(int seatIndex, String userUuid) {
            super.onSeatLeave(seatIndex, userUuid);
            // Payload keys are seatIndex and user, with no operator.
            mUniSDKInstance.fireGlobalEventCallback("onSeatLeave", EventMap.getInstance()
                    .add("seatIndex", seatIndex).add("user", userUuid));
        }

        @Override
        public void onSeatListChanged(List<NESeatItem> seats) {
            super.onSeatListChanged(seats);
            // The whole seat list is sent under "seatItems", not just the seats that changed.
            mUniSDKInstance.fireGlobalEventCallback("onSeatListChanged", EventMap.getInstance()
                    .add("seatItems", seats));
        }

        @Override
        public void onSeatRequestCancelled(int seatIndex, String userUuid) {
            super.onSeatRequestCancelled(seatIndex, userUuid);
            // Like onSeatRequestSubmitted, only "user" is sent; the seat index is left out.
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestCancelled", EventMap.getInstance()
                    .add("user", userUuid));
        }
    };

    /**
     * Forwards part of the SDK's room events to JS as global events. Each forwarding handler uses
     * its own method name as the event name, except that the overloads that also take a channel
     * add the suffix "2". Unlike the seat listener, these handlers do not call super.
     */
    NERoomListener neRoomListener = new NERoomListener() {
        /**
         * 房间成员进入回调（包括普通成员与房间观众）
         * @param members
         */
        @Override
        public void onMemberJoinRoom(@NonNull List<? extends NERoomMember> members) {
            // Member lists, both here and in the other join and leave handlers, are sent under the
            // key "list".
            mUniSDKInstance.fireGlobalEventCallback("onMemberJoinRoom", EventMap.getInstance()
                    .add("list", members));
        }

        @Override
        public void onMemberLeaveRoom(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberLeaveRoom", EventMap.getInstance()
                    .add("list", members));
        }

        @Override
        public void onRoomEnded(@NonNull NERoomEndReason neRoomEndReason) {
            // The end-reason enum value is sent under "neRoomEndReason".
            mUniSDKInstance.fireGlobalEventCallback("onRoomEnded", EventMap.getInstance()
                    .add("neRoomEndReason", neRoomEndReason));
        }

        @Override
        public void onMemberJoinRtcChannel(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberJoinRtcChannel", EventMap.getInstance()
                    .add("list", members));
        }

        @Override
        public void onMemberLeaveRtcChannel(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberLeaveRtcChannel", EventMap.getInstance()
                    .add("list", members));
        }

        @Override
        public void onMemberJoinChatroom(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberJoinChatroom", EventMap.getInstance()
                    .add("list", members));
        }

        @Override
        public void onMemberLeaveChatroom(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberLeaveChatroom", EventMap.getInstance()
                    .add("list", members));
        }

        @Override
        public void onMemberAudioConnectStateChanged(@NonNull NERoomMember neRoomMember, boolean connected) {
            // JS reads the member under "neRoomMember" and the connected flag under the key "b".
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioConnectStateChanged", EventMap.getInstance()
                    .add("neRoomMember", neRoomMember).add("b", connected));
        }

        @Override
        public void onReceiveChatroomMessages(@NonNull List<? extends NERoomChatMessage> messages) {
            // Incoming chatroom messages are sent as a list under "list", the same key used for
            // member lists.
            mUniSDKInstance.fireGlobalEventCallback("onReceiveChatroomMessages", EventMap.getInstance()
                    .add("list", messages));
        }

        @Override
        public void onRoomLiveStateChanged(@NonNull NERoomLiveState neRoomLiveState) {
            // The live state object goes under "neRoomLiveState".
            mUniSDKInstance.fireGlobalEventCallback("onRoomLiveStateChanged", EventMap.getInstance()
                    .add("neRoomLiveState", neRoomLiveState));
        }


        @Override
        public void onRtcRemoteAudioVolumeIndication(@Nullable List<NEMemberVolumeInfo> volumes, int totalVolume) {
            // The overload without a channel fires onRtcRemoteAudioVolumeIndication. The overload
            // with a channel fires onRtcRemoteAudioVolumeIndication2 and puts the channel under
            // "s". A page must listen to both event names to see every report.
            mUniSDKInstance.fireGlobalEventCallback("onRtcRemoteAudioVolumeIndication", EventMap.getInstance()
                    .add("list", volumes).add("totalVolume", totalVolume));
        }

        @Override
        public void onRtcRemoteAudioVolumeIndication(@Nullable String channel, @Nullable List<NEMemberVolumeInfo> volumes, int totalVolume) {
            mUniSDKInstance.fireGlobalEventCallback("onRtcRemoteAudioVolumeIndication2", EventMap.getInstance()
                    .add("s", channel).add("list", volumes).add("totalVolume", totalVolume));
        }

        @Override
        public void onRtcLocalAudioVolumeIndication(int volume, boolean vadFlag) {
            // The local volume is sent with keys volume and vadFlag. The channel overload below
            // fires the "2" event and puts the channel under "channel", not "s".
            mUniSDKInstance.fireGlobalEventCallback("onRtcLocalAudioVolumeIndication", EventMap.getInstance()
                    .add("volume", volume).add("vadFlag", vadFlag));
        }

        @Override
        public void onRtcLocalAudioVolumeIndication(@Nullable String channel, int volume, boolean vadFlag) {
            mUniSDKInstance.fireGlobalEventCallback("onRtcLocalAudioVolumeIndication2", EventMap.getInstance()
                    .add("channel", channel).add("volume", volume).add("vadFlag", vadFlag));
        }

        @Override
        public void onMemberAudioMuteChanged(@NonNull NERoomMember neRoomMember, boolean mute, @NonNull NERoomMember operateBy) {
            // The mute flag goes under "b" and the member who made the change under
            // "neRoomMember1"; pages depend on these exact keys.
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioMuteChanged", EventMap.getInstance()
                    .add("neRoomMember", neRoomMember)
                    .add("b", mute)
                    .add("neRoomMember1", operateBy));
        }

        // Role changes, name changes and screen-share changes are received but have empty bodies,
        // so they never reach JS.
        @Override
        public void onMemberRoleChanged(@NonNull NERoomMember neRoomMember, @NonNull NERoomRole neRoomRole, @NonNull NERoomRole neRoomRole1) {

        }

        @Override
        public void onMemberNameChanged(@NonNull NERoomMember neRoomMember, @NonNull String name, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onMemberScreenShareStateChanged(@NonNull NERoomMember neRoomMember, boolean isSharing, @NonNull NERoomMember operateBy) {
        }

        /**
         * 房间内全员禁言、解除全员禁言回调，包含发起者信息、禁言标志、禁言信息
         */
        @Override
        public void onRoomChatBanStateChanged(boolean banned, @Nullable String notifyExt, @NonNull NERoomMember operateBy) {
            // Payload keys are banned, notifyExt (which may be null) and operateBy. The audio-ban
            // and video-ban handlers below use the same shape.
            mUniSDKInstance.fireGlobalEventCallback("onRoomChatBanStateChanged", EventMap.getInstance()
                    .add("banned", banned)
                    .add("notifyExt", notifyExt)
                    .add("operateBy", operateBy));
        }

        /**
         * 房间内全员开启音频、关闭、解除音频回调，包含发起者信息、音频标志、提示信息
         */
        @Override
        public void onRoomAudioBanStateChanged(boolean banned, @Nullable String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onRoomAudioBanStateChanged", EventMap.getInstance()
                    .add("banned", banned)
                    .add("notifyExt", notifyExt)
                    .add("operateBy", operateBy));
        }

        /**
         * 开启、关闭视频回调，包含发起者信息、视频标志、提示信息
         */
        @Override
        public void onRoomVideoBanStateChanged(boolean banned, @Nullable String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onRoomVideoBanStateChanged", EventMap.getInstance()
                    .add("banned", banned)
                    .add("notifyExt", notifyExt)
                    .add("operateBy", operateBy));
        }

        // Video mute changes are ignored.
        @Override
        public void onMemberVideoMuteChanged(@NonNull NERoomMember neRoomMember, boolean mute, @NonNull NERoomMember operateBy) {
        }

        /**
         * 成员禁言状态变更回调，包含成员信息、禁言标志、时长、提示信息、操作者信息
         */
        @Override
        public void onMemberChatBanStateChanged(@NonNull NERoomMember member, boolean banned, long duration, @Nullable String notifyExt, @NonNull NERoomMember operateBy) {
            // duration is passed as a long under "duration". The member-level audio and video ban
            // handlers below send the same five keys, and they also use "member" even though their
            // parameter is named neRoomMember.
            mUniSDKInstance.fireGlobalEventCallback("onMemberChatBanStateChanged", EventMap.getInstance()
                    .add("member", member)
                    .add("banned", banned)
                    .add("duration", duration)
                    .add("notifyExt", notifyExt)
                    .add("operateBy", operateBy));
        }

        @Override
        public void onMemberAudioBanStateChanged(@NonNull NERoomMember neRoomMember, boolean banned, long duration, @Nullable String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioBanStateChanged", EventMap.getInstance()
                    .add("member", neRoomMember)
                    .add("banned", banned)
                    .add("duration", duration)
                    .add("notifyExt", notifyExt)
                    .add("operateBy", operateBy));
        }

        @Override
        public void onMemberVideoBanStateChanged(@NonNull NERoomMember neRoomMember, boolean banned, long duration, @Nullable String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberVideoBanStateChanged", EventMap.getInstance()
                    .add("member", neRoomMember)
                    .add("banned", banned)
                    .add("duration", duration)
                    .add("notifyExt", notifyExt)
                    .add("operateBy", operateBy));
        }

        // Whiteboard share changes are ignored.
        @Override
        public void onMemberWhiteboardStateChanged(@NonNull NERoomMember neRoomMember, boolean isSharing, @NonNull NERoomMember operateBy) {

        }

        /**
         * 用户黑名单增加回调，包含用户信息、提示信息、操作者信息
         */
        @Override
        public void onMemberAddToBlacklist(@NonNull String userUuid, @Nullable String notifyExt, @NonNull NERoomMember operateBy) {
            // Here the user is a plain id string under "userUuid", not a member object. The
            // removal handler below has the same shape.
            mUniSDKInstance.fireGlobalEventCallback("onMemberAddToBlacklist", EventMap.getInstance()
                    .add("userUuid", userUuid)
                    .add("notifyExt", notifyExt)
                    .add("operateBy", operateBy));
        }

        /**
         * 用户黑名单移除回调，包含用户信息、提示信息、操作者信息
         */
        @Override
        public void onMemberRemoveFromBlacklist(@NonNull String userUuid, @Nullable String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberRemoveFromBlacklist", EventMap.getInstance()
                    .add("userUuid", userUuid)
                    .add("notifyExt", notifyExt)
                    .add("operateBy", operateBy));
        }

        // From here to the end of the listener every handler has an empty body. Room and member
        // property changes, RTC channel errors and disconnects, network probe results, audio
        // effects and mixing, SEI messages, attachment progress, captions, whiteboard events,
        // output-device changes, connect state, remaining time and lock state therefore never
        // reach JS.
        @Override
        public void onRoomPropertiesDeleted(@NonNull Map<String, String> map) {

        }

        @Override
        public void onRoomPropertiesChanged(@NonNull Map<String, String> map) {

        }

        @Override
        public void onRoomExtChanged(@NonNull String roomExt) {

        }

        @Override
        public void onRoomNameChanged(@NonNull String roomName) {

        }

        @Override
        public void onRoomMaxMembersChanged(int maxMembers) {

        }

        @Override
        public void onMemberPropertiesDeleted(@NonNull NERoomMember neRoomMember, @NonNull Map<String, String> map) {

        }

        @Override
        public void onMemberPropertiesChanged(@NonNull NERoomMember neRoomMember, @NonNull Map<String, String> map) {

        }

        @Override
        public void onMemberExtChanged(@NonNull NERoomMember neRoomMember, @NonNull String ext) {

        }

        @Override
        public void onMemberAppInviteStateChanged(@NonNull NERoomMember neRoomMember, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onMemberSIPInviteStateChanged(@NonNull NERoomMember neRoomMember, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onRoomAnnotationEnableChanged(boolean isEnabled, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onRoomCloudRecordStateChanged(@NonNull NERoomCloudRecordState neRoomCloudRecordState, @NonNull NERoomMember operateBy) {

        }

        @Override
        public void onRoomBlacklistStateChanged(boolean isEnabled) {

        }

        @Override
        public void onRtcChannelError(int code) {

        }

        @Override
        public void onRtcChannelError(@NonNull String channel, int code) {

        }

        @Override
        public void onRtcChannelDisconnect(@NonNull String channel, int reason) {

        }

        @Override
        public void onRtcLastmileProbeResult(@NonNull NERoomRtcLastmileProbeResult neRoomRtcLastmileProbeResult) {

        }

        @Override
        public void onRtcLastmileQuality(int i) {

        }

        @Override
        public void onAudioEffectTimestampUpdate(long effectId, long timeStampMS) {

        }

        @Override
        public void onAudioEffectFinished(int effectId) {

        }

        @Override
        public void onAudioMixingStateChanged(int reason) {

        }

        @Override
        public void onRtcVirtualBackgroundSourceEnabled(boolean b, int i) {

        }

        @Override
        public void onRtcRecvSEIMsg(@Nullable String uuid, @NonNull String seiMsg) {

        }

        @Override
        public void onChatroomMessageAttachmentProgress(@NonNull String messageUuid, long transferred, long total) {

        }

        @Override
        public void onCaptionStateChanged(int state, int code, @Nullable String message) {

        }

        @Override
        public void onReceiveCaptionMessages(@Nullable String channel, @NonNull List<? extends NERoomCaptionMessage> captionMessages) {

        }

        @Override
        public void onWhiteboardShowFileChooser(@NonNull String[] strings, @NonNull NEValueCallback<Uri[]> neValueCallback) {

        }

        @Override
        public void onWhiteboardError(int code, @NonNull String message) {

        }

        @Override
        public void onRtcAudioOutputDeviceChanged(@NonNull NEAudioOutputDevice neAudioOutputDevice) {

        }

        @Override
        public void onRoomConnectStateChanged(@NonNull NERoomConnectType neRoomConnectType) {

        }

        @Override
        public void onRoomRemainingSecondsRenewed(long remainingSeconds) {

        }

        @Override
        public void onRoomLockStateChanged(boolean isLocked) {

        }
    };


    /**
     * Writes to standard output with a fixed prefix. A null errorMessage adds nothing, so log("A",
     * null) prints the prefix and "A". A non-null one adds ";", a label and the text, so log("A",
     * "B") prints the prefix, "A;", the label and "B".
     */
    private void log(String message, String errorMessage) {
        System.out.println("网易云信：" + message + (errorMessage == null ? "" : ";" + "错误信息为：" + errorMessage));
    }

    /**
     * One-argument form that passes null to the two-argument form, so only the prefix and the
     * message are printed.
     */
    private void log(String message) {
        log(message, null);
    }


}
