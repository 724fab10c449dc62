/*
 * Exposes a voice-live host session to a uni-app page as a component whose JavaScript-callable
 * methods wrap the room SDK. The page first calls login, which stores the account id and token,
 * and then joinRoom, which uses them to enter a room in the "host" role and keeps the room context
 * and its RTC controller in fields. Every later chat, RTC, seat, moderation and blacklist method
 * checks one of those fields before calling the SDK, and reports the outcome through the optional
 * UniJSCallback as a Result. Room and seat events flow the other way: two listener fields
 * registered in joinRoom turn SDK callbacks into named global events for the page. finishVoice,
 * also run from onActivityDestroy, leaves and ends the room and clears the fields so the guards
 * start failing again.
 */
package com.wh.live.voice;

import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.yunxin.kit.roomkit.api.NECallback2;
import com.netease.yunxin.kit.roomkit.api.NEErrorCode;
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
import com.netease.yunxin.kit.roomkit.api.model.NERoomBlacklistMember;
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

/**
 * The component's state passes through three stages: empty after construction, credentials stored
 * after login, and room fields filled after a successful joinRoom; finishVoice returns it to the
 * second stage.
 */
public class VoiceHostModule extends UniComponent<FrameLayout> {

    /**
     * Fetched once in the constructor; every login and room service call goes through this same
     * kit instance.
     */
    private final NERoomKit neRoomKit;

    /**
     * Written by login and read only by joinRoom, which puts it into the injected authorization;
     * it stays null if joinRoom runs before login.
     */
    private String userUuid;
    /**
     * Paired with userUuid; both are stored even when the login call later fails, and neither is
     * cleared by finishVoice.
     */
    private String userToken;

    /**
     * Assigned at the start of joinRoom and used only there, including inside the success callback
     * to look up the context.
     */
    private NERoomService neRoomService;
    /**
     * Null until joinRoom succeeds and null again after finishVoice; most page methods check it
     * and answer with the same "join the room first" error while it is null.
     */
    private NERoomContext neRoomContext;
    /**
     * Set together with neRoomContext in joinRoom and cleared together in finishVoice, so the RTC
     * methods that check only this field see the same lifecycle.
     */
    private NERoomRtcController rtcController;

    /**
     * Only the kit handle is prepared here; no room or login work happens until the page calls
     * login and joinRoom.
     */
    public VoiceHostModule(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        this.neRoomKit = NERoomKit.getInstance();
    }

    /**
     * The host view is an empty FrameLayout and this class adds nothing to it, so the component
     * has no visible content of its own.
     */
    @Override
    protected FrameLayout initComponentHostView(Context context) {
        return new FrameLayout(context);
    }

    /**
     * 用户登录
     *
     * @param accountId    用户Id
     * @param accountToken 用户Token
     * @param callback     回调
     */
    @UniJSMethod
    public void login(String accountId, String accountToken, final UniJSCallback callback) {
        // Logging goes through the private log helpers, which print to standard output with a
        // fixed prefix.
        log("开始登录");

        // The credentials are kept before the result is known, so joinRoom later uses them whether
        // or not this login succeeded.
        this.userUuid = accountId;
        this.userToken = accountToken;

        // The SDK answers asynchronously; the page hears the result only through callback, and a
        // null callback just means no answer is sent.
        neRoomKit.getAuthService().login(accountId, accountToken, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("账号登录成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("账号登录失败", msg);
                // On failure only the message text reaches the page; the numeric code is logged
                // nowhere and dropped.
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 以主播角色进入直播间
     *
     * @param roomId    房间id
     * @param userName  用户昵称
     * @param callback  回调
     */
    @UniJSMethod
    public void joinRoom(String roomId, String userName, String avatar, final UniJSCallback callback) {
        // The room service reference is stored in a field because the success callback below needs
        // it to fetch the room context.
        neRoomService = neRoomKit.getRoomService();

        // The authorization combines the app key read from the page context with the credentials
        // saved by login; if login was never called both credential values are null.
        NEInjectedAuthorization neInjectedAuth
                = new NEInjectedAuthorization(DataUtils.getAppKey(mUniSDKInstance.getContext()), userUuid, userToken);
        // The role is the fixed string "host", and an empty HashMap is passed in the
        // initProperties position, so the page cannot choose a role or extra properties.
        NEJoinRoomParams joinRoomParams
                = new NEJoinRoomParams(roomId, userName, avatar, "host", null,
                neInjectedAuth, new HashMap<>(), null);
        // Default join options are used unchanged.
        NEJoinRoomOptions joinRoomOptions
                = new NEJoinRoomOptions();

        // Nothing is stored until the SDK answers; calling other room methods before onSuccess
        // runs still hits their null guards.
        neRoomService.joinRoom(joinRoomParams, joinRoomOptions, new NECallback2<NERoomContext>() {
            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("进入直播间失败", msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }

            @Override
            public void onSuccess(@Nullable NERoomContext data) {
                super.onSuccess(data);
                // The context is looked up again from the service by roomId rather than taken from
                // the data argument.
                neRoomContext = neRoomService.getRoomContext(roomId);
                // rtcController is assigned only after neRoomContext, so a non-null rtcController
                // means joinRoom has succeeded (and finishVoice has not run since). The RTC methods
                // rely on that for their guard.
                rtcController = neRoomContext.getRtcController();
                // Registering both listeners here is what makes room and seat events reach the
                // page; they are never registered before a successful join.
                neRoomContext.addRoomListener(neRoomListener);
                neRoomContext.getSeatController().addSeatListener(neSeatEventListener);
                log("进入直播间成功");
                if (callback != null) callback.invoke(Result.success());
            }
        });
    }

    /**
     * 加入聊天室
     */
    @UniJSMethod
    public void joinChatRoom(final UniJSCallback callback) {
        // Only the room context is needed here, so joining the chat room and joinRtcChannel can be
        // called in either order after joinRoom.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.getChatController().joinChatroom(new NECallback2<Unit>() {
            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("加入聊天室失败", msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }

            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("加入聊天室成功");
                if (callback != null) callback.invoke(Result.success());
            }
        });
    }

    /**
     * 加入音视频房间
     */
    @UniJSMethod
    public void joinRtcChannel(final UniJSCallback callback) {
        // Guards on rtcController; since it is set in the same callback as neRoomContext, the
        // condition matches the room-context guard used elsewhere.
        if (rtcController == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.joinRtcChannel(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                log("加入音视频房间成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("加入音视频房间失败", msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 打开本机音频
     *
     * @param callback 回调
     */
    @UniJSMethod
    public void unmuteMyAudio(final UniJSCallback callback) {
        // Unmuting the local microphone goes through the controller saved at join time; failure
        // logs carry no message text but the page still gets msg.
        if (rtcController == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.unmuteMyAudio(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                log("打开本机音频成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("打开本机音频失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 关闭本机音频
     *
     * @param callback 回调
     */
    @UniJSMethod
    public void muteMyAudio(final UniJSCallback callback) {
        // Mirror of unmuteMyAudio: same guard, same callback shape, only the controller call and
        // log text differ.
        if (rtcController == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.muteMyAudio(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                log("关闭本机音频成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("关闭本机音频失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 打开他人音频
     *
     * @param userId   用户Id
     * @param callback 回调
     */
    @UniJSMethod
    public void unmuteMemberAudio(String userId, final UniJSCallback callback) {
        // userId is handed to the SDK unchanged; no check is made that the member is in the room.
        if (rtcController == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.unmuteMemberAudio(userId, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                log("打开他人音频成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("打开他人音频失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 关闭他人音频
     *
     * @param userId   用户Id
     * @param callback 回调
     */
    @UniJSMethod
    public void muteMemberAudio(String userId, final UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // Same pattern as unmuteMemberAudio with the opposite controller call; the target member
        // is named only by userId.
        rtcController.muteMemberAudio(userId, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit data) {
                super.onSuccess(data);
                log("关闭他人音频成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("关闭他人音频失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 发送上麦请求
     */
    @UniJSMethod
    public void submitSeatRequest(UniJSCallback callback) {
        // The host sends a seat request for itself; the seat events that follow arrive through
        // neSeatEventListener as well as this callback.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.getSeatController().submitSeatRequest(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("主播上麦成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("主播上麦失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 主播获取麦位申请列表
     */
    @UniJSMethod
    public void getSeatRequestList(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // The list may be null on success and is passed on as is.
        neRoomContext.getSeatController().getSeatRequestList(new NECallback2<List<NESeatRequestItem>>() {
            @Override
            public void onSuccess(@Nullable List<NESeatRequestItem> neSeatRequestItems) {
                super.onSuccess(neSeatRequestItems);
                log("获取麦位申请列表成功");
                // The page gets the SDK list as data, wrapped by Result.success, so it can inspect
                // pending requests before approving or rejecting them.
                if (callback != null) callback.invoke(Result.success(neSeatRequestItems));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("获取麦位申请列表失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 主播同意观众上麦请求
     *
     * @param userUuid 用户id
     */
    @UniJSMethod
    public void approveSeatRequest(String userUuid, final UniJSCallback callback) {
        // The userUuid parameter hides the field of the same name, so everything in this method
        // refers to the requesting audience member, not the logged-in host.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // Approval is asynchronous; the resulting seat change also reaches the page as an
        // onSeatRequestApproved event from neSeatEventListener.
        neRoomContext.getSeatController().approveSeatRequest(userUuid, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("同意观众上麦成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("同意观众上麦失败", msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * 主播拒绝观众上麦请求
     *
     * @param userUuid 用户id
     */
    @UniJSMethod
    public void rejectSeatRequest(String userUuid, final UniJSCallback callback) {
        // As in approveSeatRequest, userUuid here is the parameter naming the requester, not the
        // stored login id.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // A successful rejection also produces an onSeatRequestRejected event through the seat
        // listener.
        neRoomContext.getSeatController().rejectSeatRequest(userUuid, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("拒绝观众上麦成功");
                if (callback != null) {
                    callback.invoke(Result.success());
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("拒绝观众上麦失败", msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * 主播将用户提出麦位
     *
     * @param userUuid 用户id
     */
    @UniJSMethod
    public void kickSeat(String userUuid, final UniJSCallback callback) {
        // The kicked user is named by the parameter; the change is announced separately to the
        // page through onSeatKicked.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.getSeatController().kickSeat(userUuid, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("将用户提出麦位成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("将用户提出麦位失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * 获取麦位列表信息
     */
    @UniJSMethod
    public void getSeatInfo(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // Returns the whole seat info object as Result data; the page sees whatever fields the SDK
        // fills in.
        neRoomContext.getSeatController().getSeatInfo(new NECallback2<NESeatInfo>() {
            @Override
            public void onSuccess(@Nullable NESeatInfo neSeatInfo) {
                super.onSuccess(neSeatInfo);
                log("获取麦位信息成功");
                if (callback != null) callback.invoke(Result.success(neSeatInfo));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("获取麦位信息失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }


    /**
     * 结束直播
     */
    @UniJSMethod
    public void finishVoice(UniJSCallback callback) {
        // Called with a null callback from onActivityDestroy; the guard makes a second call after
        // the room was finished return an error instead of touching a null context.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // One empty callback object is shared by the four teardown calls below, so their results
        // are ignored and none of them is awaited.
        NECallback2<Unit> noOpCallback = new NECallback2<Unit>() {
        };
        // The steps are issued back to back in this order: mute own audio, leave chat, leave RTC,
        // leave the room; each starts without waiting for the previous one to finish.
        neRoomContext.getRtcController().muteMyAudio(noOpCallback);
        neRoomContext.getChatController().leaveChatroom(noOpCallback);
        neRoomContext.getRtcController().leaveRtcChannel(noOpCallback);
        // leaveRoom and endRoom are both sent on the same context; only endRoom's answer reaches
        // the page.
        neRoomContext.leaveRoom(noOpCallback);
        // The page receives success once endRoom answers with code 0, else the error message.
        // callback is null when this runs from onActivityDestroy.
        neRoomContext.endRoom(true, (code, msg, unit) -> {
            if (callback != null) {
                callback.invoke(code == NEErrorCode.SUCCESS ? Result.success() : Result.error(msg));
            }
        });
        // The room is left, so the guarded methods now answer with an error and onActivityDestroy
        // does not tear it down a second time.
        neRoomContext = null;
        // userUuid, userToken and neRoomService keep their values, so a later joinRoom can reuse
        // the stored login without calling login again.
        rtcController = null;
    }

    /**
     * 获取远端连接到房间内（RTC连接）的成员列表
     */
    @UniJSMethod
    public void getRemoteMembers(UniJSCallback callback) {
        // Unlike most methods here, this one has no SDK callback: the member list is read and
        // returned in the same call.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // The answer is synchronous, read straight from the context.
        if (callback != null) callback.invoke(Result.success(neRoomContext.getRemoteMembers()));
    }

    /**
     * 发送广播消息
     */
    @UniJSMethod
    public void sendMessage(String message, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // Sends a text broadcast to the chat room; success returns the sent message object and
        // nothing is logged on either path.
        neRoomContext.getChatController().sendBroadcastTextMessage(message, new NECallback2<NERoomChatMessage>() {
            @Override
            public void onSuccess(@Nullable NERoomChatMessage neRoomChatMessage) {
                super.onSuccess(neRoomChatMessage);
                if (callback != null) {
                    callback.invoke(Result.success(neRoomChatMessage));
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * 根据用户id获取房间成员
     */
    @UniJSMethod
    public void getMembers(String userId, UniJSCallback callback) {
        // Needs only the room context, not the RTC controller.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // The lookup result for userId is passed straight into Result.success with no check for a
        // member that is not found.
        if (callback != null) callback.invoke(Result.success(neRoomContext.getMember(userId)));
    }

    /**
     * 房主踢出成员
     *
     * @param userUuid    用户id
     */
    @UniJSMethod
    public void kickMemberOut(String userUuid, Boolean notifyBySdk, UniJSCallback callback) {
        // notifyBySdk is passed through as given and decides, on the SDK side, whether the removed
        // member is notified.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.kickMemberOut(userUuid, notifyBySdk, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) {
                    // The success data is the Kotlin Unit value (or null) from the SDK, not a
                    // member or status object.
                    callback.invoke(Result.success(unit));
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * 设置音量回调
     *
     * @param enabled     是否开启监测，true-开启，false-禁用
     * @param interval    音量回调间隔，单位为毫秒
     * @param enableVadCb 是否开启人声检测回调
     */
    @UniJSMethod
    public void enableAudioVolumeIndication(Boolean enabled, Integer interval, Boolean enableVadCb) {
        // There is no callback, so before joinRoom the page gets no sign that the setting was
        // ignored.
        if (rtcController == null) {
            return;
        }
        // enabled, interval in milliseconds and enableVadCb go to the controller unchanged; the
        // volume readings come back through the volume events forwarded by neRoomListener.
        rtcController.enableAudioVolumeIndication(enabled, interval, enableVadCb);
    }

    /**
     * 禁言
     *
     * @param userUuid 用户id
     */
    @UniJSMethod
    public void banRoomChat(String userUuid, final UniJSCallback callback) {
        // Bans one member from chat; the change is also reported to the page as
        // onMemberChatBanStateChanged.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.banRoomChat(userUuid, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) {
                    callback.invoke(Result.success(unit));
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * 解除禁言
     *
     * @param userUuid 用户id
     */
    @UniJSMethod
    public void unbanRoomChat(String userUuid, final UniJSCallback callback) {
        // Reverses banRoomChat for the given member and answers in the same Result shape.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.unbanRoomChat(userUuid, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) {
                    callback.invoke(Result.success(unit));
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * 禁音
     *
     * @param userUuid 用户id
     */
    @UniJSMethod
    public void banRoomAudio(String userUuid, final UniJSCallback callback) {
        // Audio ban for one member; the state change reaches the page through
        // onMemberAudioBanStateChanged.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.banRoomAudio(userUuid, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) {
                    callback.invoke(Result.success(unit));
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * 解除禁音
     *
     * @param userUuid 用户id
     */
    @UniJSMethod
    public void unbanRoomAudio(String userUuid, final UniJSCallback callback) {
        // Undoes banRoomAudio; success data is the SDK's Unit value as in the other moderation
        // methods.
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.unbanRoomAudio(userUuid, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) {
                    callback.invoke(Result.success(unit));
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * notifyExt is an extra string passed to the SDK with the blacklist change; the listener later
     * forwards it as the "notifyExt" key of onMemberAddToBlacklist.
     */
    @UniJSMethod
    public void addToBlacklist(String userUuid, String notifyExt, final UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // Same guard and callback shape as the ban methods.
        neRoomContext.addToBlacklist(userUuid, notifyExt, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) {
                    callback.invoke(Result.success(unit));
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * Counterpart of addToBlacklist; the resulting event is onMemberRemoveFromBlacklist with the
     * same three keys.
     */
    @UniJSMethod
    public void removeFromBlacklist(String userUuid, String notifyExt, final UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.removeFromBlacklist(userUuid, notifyExt, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) {
                    callback.invoke(Result.success(unit));
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    @UniJSMethod
    public void setAudioSubscribeOnlyBy(List<String> array) {
        // The list is handed to the RTC controller unchanged. Before a successful joinRoom this
        // call does nothing.
        if (neRoomContext == null) {
            return;
        }
        // The controller is fetched from the context here instead of the rtcController field; both
        // come from the same context set in joinRoom.
        neRoomContext.getRtcController().setAudioSubscribeOnlyBy(array);
    }

    /**
     * offset and limit are forwarded unchanged, so paging is left to the page.
     */
    @UniJSMethod
    public void getBlacklist(int offset, int limit, final UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // The list from the SDK is returned as Result data without conversion.
        neRoomContext.getBlacklist(offset, limit, new NECallback2<List<NERoomBlacklistMember>>() {
            @Override
            public void onSuccess(@Nullable List<NERoomBlacklistMember> blacklist) {
                super.onSuccess(blacklist);
                if (callback != null) {
                    callback.invoke(Result.success(blacklist));
                }
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * 是否开启扬声器
     *
     * @param enabled 是否开启扬声器
     */
    @UniJSMethod
    public void setSpeakerphoneOn(Boolean enabled) {
        // This works only after joinRoom has succeeded. Before that it does nothing.
        if (rtcController == null) {
            return;
        }
        // The Boolean is handed to the controller as is; no result is sent back, so the page must
        // call isSpeakerphoneOn to read the state.
        rtcController.setSpeakerphoneOn(enabled);
    }

    /**
     * 查询扬声器是否开启
     *
     * @param callback 回调
     */
    @UniJSMethod
    public void isSpeakerphoneOn(UniJSCallback callback) {
        // Unlike setSpeakerphoneOn, this guard answers with an error before joinRoom instead of
        // staying silent.
        if (rtcController == null) {
            if (callback != null) callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // The answer is synchronous.
        if (callback != null) callback.invoke(Result.success(rtcController.isSpeakerphoneOn()));
    }

    /**
     * On destroy, the room is left and ended only if joinRoom succeeded. neRoomContext stays null
     * until then, and finishVoice sets it back to null.
     */
    @Override
    public void onActivityDestroy() {
        //生命周期结束，退出房间（未进入房间时无需处理）
        if (neRoomContext != null) {
            // A null callback is passed because there is no page left to answer during
            // destruction.
            finishVoice(null);
        }
        // The superclass teardown runs after the room has been asked to end, whether or not the
        // room was joined.
        super.onActivityDestroy();
    }

    /**
     * Shortcut for a log line with no error part.
     */
    private void log(String msg) {
        log(msg, null);
    }

    private void log(String msg, String errorMsg) {
        // A null errorMsg drops the error suffix entirely; otherwise it is appended after a fixed
        // label, so log("a", "b") prints the prefix, "a", the label and "b".
        System.out.println("网易云信：" + msg + (errorMsg == null ? "" : ";错误信息为：" + errorMsg));
    }

    /**
     * Package-private field built when the component is constructed and registered in joinRoom;
     * each callback turns one seat event into a global page event of the same name.
     */
    NESeatEventListener neSeatEventListener = new NESeatEventListener() {
        @Override
        public void onSeatRequestSubmitted(int seatIndex, @NonNull String userUuid) {
            super.onSeatRequestSubmitted(seatIndex, userUuid);
            // Only the user id is sent for a submitted request; seatIndex is not forwarded.
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestSubmitted",
                    EventMap.getInstance().add("user", userUuid));
        }

        @Override
        public void onSeatRequestApproved(int seatIndex, @NonNull String userUuid, @NonNull String operateBy, boolean isAutoAgree) {
            super.onSeatRequestApproved(seatIndex, userUuid, operateBy, isAutoAgree);
            // The approved event carries the seat index, the user, who approved it and whether
            // approval was automatic.
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestApproved",
                    EventMap.getInstance()
                            .add("seatIndex", seatIndex)
                            .add("user", userUuid)
                            .add("operateBy", operateBy)
                            .add("isAutoAgree", isAutoAgree));
        }

        @Override
        public void onSeatRequestRejected(int seatIndex, @NonNull String userUuid, @NonNull String operateBy) {
            super.onSeatRequestRejected(seatIndex, userUuid, operateBy);
            // Same keys as the approved event except isAutoAgree.
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestRejected",
                    EventMap.getInstance()
                            .add("seatIndex", seatIndex)
                            .add("user", userUuid)
                            .add("operateBy", operateBy));
        }

        @Override
        public void onSeatKicked(int seatIndex, @NonNull String userUuid, @NonNull String operateBy) {
            super.onSeatKicked(seatIndex, userUuid, operateBy);
            // Sent for kicks from any operator, including those made through this component's
            // kickSeat.
            mUniSDKInstance.fireGlobalEventCallback("onSeatKicked",
                    EventMap.getInstance()
                            .add("seatIndex", seatIndex)
                            .add("user", userUuid)
                            .add("operateBy", operateBy));
        }

        @Override
        public void onSeatLeave(int seatIndex, @NonNull String userUuid) {
            super.onSeatLeave(seatIndex, userUuid);
            // Carries the seat and user only, since no operator is involved.
            mUniSDKInstance.fireGlobalEventCallback("onSeatLeave",
                    EventMap.getInstance()
                            .add("seatIndex", seatIndex)
                            .add("user", userUuid));
        }

        /**
         * 麦位列表变化
         *
         * @param seatItems 麦位信息列表
         */
        @Override
        public void onSeatListChanged(@NonNull List<NESeatItem> seatItems) {
            super.onSeatListChanged(seatItems);
            // The whole new seat list is sent under "seatItems" each time it changes.
            mUniSDKInstance.fireGlobalEventCallback("onSeatListChanged",
                    EventMap.getInstance()
                            .add("seatItems", seatItems));
        }

        @Override
        public void onSeatRequestCancelled(int seatIndex, @NonNull String userUuid) {
            super.onSeatRequestCancelled(seatIndex, userUuid);
            // As with onSeatRequestSubmitted, only the user id is sent and seatIndex is dropped.
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestCancelled",
                    EventMap.getInstance()
                            .add("user", userUuid));
        }
    };

    /**
     * Package-private field registered in joinRoom; the callbacks with a body forward their
     * arguments as a global event, and those with empty bodies leave that event unforwarded to the
     * page.
     */
    NERoomListener neRoomListener = new NERoomListener() {
        @Override
        public void onMemberJoinRoom(@NonNull List<? extends NERoomMember> members) {
            // Member join and leave events for the room, chat room and RTC channel all send the
            // member list under the key "list".
            mUniSDKInstance.fireGlobalEventCallback("onMemberJoinRoom",
                    EventMap.getInstance().add("list", members));
        }

        @Override
        public void onMemberLeaveRoom(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberLeaveRoom",
                    EventMap.getInstance().add("list", members));
        }

        @Override
        public void onRtcRemoteAudioVolumeIndication(@NonNull List<NEMemberVolumeInfo> volumes, int totalVolume) {
            mUniSDKInstance.fireGlobalEventCallback("onRtcRemoteAudioVolumeIndication",
                    EventMap.getInstance()
                            .add("list", volumes)
                            .add("totalVolume", totalVolume));
        }

        // Reports the end reason under "neRoomEndReason"; this can follow finishVoice's endRoom
        // call as well as an end started elsewhere.
        @Override
        public void onRoomEnded(@NonNull NERoomEndReason neRoomEndReason) {
            mUniSDKInstance.fireGlobalEventCallback("onRoomEnded",
                    EventMap.getInstance().add("neRoomEndReason", neRoomEndReason));
        }

        @Override
        public void onMemberJoinChatroom(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberJoinChatroom",
                    EventMap.getInstance().add("list", members));
        }

        @Override
        public void onMemberLeaveChatroom(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberLeaveChatroom",
                    EventMap.getInstance().add("list", members));
        }

        @Override
        public void onMemberJoinRtcChannel(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberJoinRtcChannel",
                    EventMap.getInstance().add("list", members));
        }

        @Override
        public void onMemberLeaveRtcChannel(@NonNull List<? extends NERoomMember> members) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberLeaveRtcChannel",
                    EventMap.getInstance().add("list", members));
        }

        @Override
        public void onMemberAddToBlacklist(@NonNull String userUuid, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            // Blacklist events send userUuid, notifyExt and operateBy; notifyExt carries the text
            // passed to addToBlacklist.
            mUniSDKInstance.fireGlobalEventCallback("onMemberAddToBlacklist",
                    EventMap.getInstance()
                            .add("userUuid", userUuid)
                            .add("notifyExt", notifyExt)
                            .add("operateBy", operateBy));
        }

        @Override
        public void onMemberAudioBanStateChanged(@NonNull NERoomMember neRoomMember, boolean banned, long duration, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            // The audio, chat and video ban events share one key set: member, banned, duration,
            // notifyExt and operateBy.
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioBanStateChanged",
                    EventMap.getInstance()
                            .add("member", neRoomMember)
                            .add("banned", banned)
                            .add("duration", duration)
                            .add("notifyExt", notifyExt)
                            .add("operateBy", operateBy));
        }

        @Override
        public void onMemberAudioConnectStateChanged(@NonNull NERoomMember neRoomMember, boolean connected) {
            // The page reads the keys "neRoomMember" and "b" here
            // rather than "member" and "banned".
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioConnectStateChanged",
                    EventMap.getInstance()
                            .add("neRoomMember", neRoomMember)
                            .add("b", connected));
        }

        // Empty overrides like this one satisfy the listener interface; the page receives nothing
        // for these events.
        @Override
        public void onMemberAppInviteStateChanged(
                @NonNull NERoomMember neRoomMember,
                @NonNull NERoomMember operateBy) {
        }

        @Override
        public void onMemberAudioMuteChanged(
                @NonNull NERoomMember neRoomMember,
                boolean mute,
                @NonNull NERoomMember operateBy) {
            // Keys: "neRoomMember" is the member whose mute changed,
            // "b" is the flag, and "neRoomMember1" is the operator.
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioMuteChanged",
                    EventMap.getInstance()
                            .add("neRoomMember", neRoomMember)
                            .add("b", mute)
                            .add("neRoomMember1", operateBy));
        }

        @Override
        public void onMemberChatBanStateChanged(
                @NonNull NERoomMember neRoomMember,
                boolean banned,
                long duration,
                @NonNull String notifyExt,
                @NonNull NERoomMember operateBy) {
            // Same key layout as onMemberAudioBanStateChanged, so the page can handle member ban
            // events with one reader.
            mUniSDKInstance.fireGlobalEventCallback("onMemberChatBanStateChanged",
                    EventMap.getInstance()
                            .add("member", neRoomMember)
                            .add("banned", banned)
                            .add("duration", duration)
                            .add("notifyExt", notifyExt)
                            .add("operateBy", operateBy));
        }

        // Member ext, name, property and role changes are accepted here but not forwarded.
        @Override
        public void onMemberExtChanged(@NonNull NERoomMember neRoomMember, @NonNull String ext) {
        }

        @Override
        public void onMemberNameChanged(
                @NonNull NERoomMember neRoomMember,
                @NonNull String name,
                @NonNull NERoomMember operateBy) {
        }

        @Override
        public void onMemberPropertiesChanged(
                @NonNull NERoomMember neRoomMember,
                @NonNull Map<String, String> map) {
        }

        @Override
        public void onMemberPropertiesDeleted(
                @NonNull NERoomMember neRoomMember,
                @NonNull Map<String, String> map) {
        }

        @Override
        public void onMemberRemoveFromBlacklist(@NonNull String userUuid, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            // Same three keys as onMemberAddToBlacklist.
            mUniSDKInstance.fireGlobalEventCallback("onMemberRemoveFromBlacklist",
                    EventMap.getInstance()
                            .add("userUuid", userUuid)
                            .add("notifyExt", notifyExt)
                            .add("operateBy", operateBy));
        }

        @Override
        public void onMemberRoleChanged(
                @NonNull NERoomMember neRoomMember,
                @NonNull NERoomRole neRoomRole,
                @NonNull NERoomRole neRoomRole1) {
        }

        @Override
        public void onMemberSIPInviteStateChanged(
                @NonNull NERoomMember neRoomMember,
                @NonNull NERoomMember operateBy) {
        }

        @Override
        public void onMemberScreenShareStateChanged(
                @NonNull NERoomMember neRoomMember,
                boolean isSharing,
                @Nullable NERoomMember operateBy) {
        }

        @Override
        public void onMemberVideoBanStateChanged(
                @NonNull NERoomMember neRoomMember,
                boolean banned,
                long duration,
                @NonNull String notifyExt,
                @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberVideoBanStateChanged",
                    EventMap.getInstance()
                            .add("member", neRoomMember)
                            .add("banned", banned)
                            .add("duration", duration)
                            .add("notifyExt", notifyExt)
                            .add("operateBy", operateBy));
        }

        @Override
        public void onMemberVideoMuteChanged(
                @NonNull NERoomMember neRoomMember,
                boolean mute,
                @NonNull NERoomMember operateBy) {
        }

        @Override
        public void onMemberWhiteboardStateChanged(
                @NonNull NERoomMember neRoomMember,
                boolean isSharing,
                @NonNull NERoomMember operateBy) {
        }

        @Override
        public void onReceiveChatroomMessages(@NonNull List<? extends NERoomChatMessage> messages) {
            // Incoming chat room messages go to the page as a list under "list".
            mUniSDKInstance.fireGlobalEventCallback("onReceiveChatroomMessages",
                    EventMap.getInstance().add("list", messages));
        }

        @Override
        public void onRoomAnnotationEnableChanged(boolean isEnabled, @NonNull NERoomMember operateBy) {
        }

        @Override
        public void onRoomAudioBanStateChanged(boolean banned, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            // Room-wide ban events send banned, notifyExt and operateBy, without the member and
            // duration keys used by member bans.
            mUniSDKInstance.fireGlobalEventCallback("onRoomAudioBanStateChanged",
                    EventMap.getInstance()
                            .add("banned", banned)
                            .add("notifyExt", notifyExt)
                            .add("operateBy", operateBy));
        }

        @Override
        public void onRoomBlacklistStateChanged(boolean isEnabled) {
        }

        @Override
        public void onRoomChatBanStateChanged(boolean banned, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onRoomChatBanStateChanged",
                    EventMap.getInstance()
                            .add("banned", banned)
                            .add("notifyExt", notifyExt)
                            .add("operateBy", operateBy));
        }

        @Override
        public void onRoomCloudRecordStateChanged(
                @NonNull NERoomCloudRecordState neRoomCloudRecordState,
                @NonNull NERoomMember operateBy) {
        }

        @Override
        public void onRoomConnectStateChanged(@NonNull NERoomConnectType neRoomConnectType) {
        }

        @Override
        public void onRoomExtChanged(@NonNull String roomExt) {
        }

        @Override
        public void onRoomLiveStateChanged(@NonNull NERoomLiveState neRoomLiveState) {
            // Only the new live state is sent.
            mUniSDKInstance.fireGlobalEventCallback("onRoomLiveStateChanged",
                    EventMap.getInstance().add("neRoomLiveState", neRoomLiveState));
        }

        @Override
        public void onRoomLockStateChanged(boolean isLocked) {
        }

        @Override
        public void onRoomMaxMembersChanged(int maxMembers) {
        }

        @Override
        public void onRoomNameChanged(@NonNull String roomName) {
        }

        @Override
        public void onRoomPropertiesChanged(@NonNull Map<String, String> map) {
        }

        @Override
        public void onRoomPropertiesDeleted(@NonNull Map<String, String> map) {
        }

        @Override
        public void onRoomRemainingSecondsRenewed(long remainingSeconds) {
        }

        @Override
        public void onRoomVideoBanStateChanged(boolean banned, @NonNull String notifyExt, @NonNull NERoomMember operateBy) {
            // Same key layout as the room audio and chat ban events.
            mUniSDKInstance.fireGlobalEventCallback("onRoomVideoBanStateChanged",
                    EventMap.getInstance()
                            .add("banned", banned)
                            .add("notifyExt", notifyExt)
                            .add("operateBy", operateBy));
        }

        // RTC device, disconnect, error, probe and SEI callbacks are not forwarded, so the page
        // gets no event for them.
        @Override
        public void onRtcAudioOutputDeviceChanged(@NonNull NEAudioOutputDevice neAudioOutputDevice) {
        }

        @Override
        public void onRtcChannelDisconnect(@NonNull String channel, int reason) {
        }

        @Override
        public void onRtcChannelError(@NonNull String channel, int code) {
        }

        @Override
        public void onRtcChannelError(int code) {
        }

        @Override
        public void onRtcLastmileProbeResult(@NonNull NERoomRtcLastmileProbeResult neRoomRtcLastmileProbeResult) {
        }

        @Override
        public void onRtcLastmileQuality(int i) {
        }

        @Override
        public void onRtcRecvSEIMsg(@NonNull String uuid, @NonNull String seiMsg) {
        }

        @Override
        public void onRtcVirtualBackgroundSourceEnabled(boolean b, int i) {
        }

        @Override
        public void onRtcLocalAudioVolumeIndication(int volume, boolean vadFlag) {
            // The overload without a channel fires "onRtcLocalAudioVolumeIndication"; the channel
            // overload below fires the same name with "2" appended, so the page can tell the two
            // apart.
            mUniSDKInstance.fireGlobalEventCallback("onRtcLocalAudioVolumeIndication",
                    EventMap.getInstance()
                            .add("volume", volume)
                            .add("vadFlag", vadFlag));
        }

        @Override
        public void onRtcLocalAudioVolumeIndication(@NonNull String channel, int volume, boolean vadFlag) {
            // Adds the channel to the volume and voice-activity flag of the channel-less event.
            mUniSDKInstance.fireGlobalEventCallback("onRtcLocalAudioVolumeIndication2",
                    EventMap.getInstance().add("channel", channel)
                            .add("volume", volume)
                            .add("vadFlag", vadFlag));
        }

        @Override
        public void onRtcRemoteAudioVolumeIndication(
                @NonNull String channel,
                @NonNull List<NEMemberVolumeInfo> volumes,
                int totalVolume) {
            // The channel name is sent under the key "s" alongside the volume list and total,
            // under the event name ending in "2".
            mUniSDKInstance.fireGlobalEventCallback("onRtcRemoteAudioVolumeIndication2",
                    EventMap.getInstance()
                            .add("s", channel)
                            .add("list", volumes)
                            .add("totalVolume", totalVolume));
        }

        // Audio effect, mixing, caption, attachment-progress and whiteboard callbacks are left
        // empty and produce no page events.
        @Override
        public void onAudioEffectFinished(int effectId) {

        }

        @Override
        public void onAudioEffectTimestampUpdate(long effectId, long timeStampMS) {

        }

        @Override
        public void onAudioMixingStateChanged(int reason) {

        }

        @Override
        public void onCaptionStateChanged(int state, int code, @NonNull String message) {

        }

        @Override
        public void onChatroomMessageAttachmentProgress(@NonNull String messageUuid, long transferred, long total) {

        }

        @Override
        public void onReceiveCaptionMessages(
                @NonNull String channel,
                @NonNull List<? extends NERoomCaptionMessage> captionMessages) {
        }

        @Override
        public void onWhiteboardError(int code, @NonNull String message) {
        }

        // The value callback is never invoked by this override.
        @Override
        public void onWhiteboardShowFileChooser(
                @NonNull String[] strings,
                @NonNull NEValueCallback<Uri[]> neValueCallback) {
        }
    };

}
