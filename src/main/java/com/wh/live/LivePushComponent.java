/*
 * Exposes a native uni-app component that lets a host run a live room through the RoomKit SDK,
 * with JS calls coming in and callbacks and global events going out. login stores the account id
 * and token. joinRoom combines them with the app key to enter a room as "host", then keeps the
 * room context and its RTC controller and registers the seat and room listeners. Most other JS
 * methods guard on those two fields, forward to the SDK and wrap the outcome in Result, while the
 * listeners turn SDK events into named global events. finishLive, called directly or from
 * onActivityDestroy, tears the room down and clears the fields.
 */
package com.wh.live;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.netease.yunxin.kit.roomkit.api.NECallback2;
import com.netease.yunxin.kit.roomkit.api.NEErrorCode;
import com.netease.yunxin.kit.roomkit.api.NERoomBeautyEffectType;
import com.netease.yunxin.kit.roomkit.api.NERoomCaptionMessage;
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessage;
import com.netease.yunxin.kit.roomkit.api.NERoomContext;
import com.netease.yunxin.kit.roomkit.api.NERoomEndReason;
import com.netease.yunxin.kit.roomkit.api.NERoomKit;
import com.netease.yunxin.kit.roomkit.api.NERoomListener;
import com.netease.yunxin.kit.roomkit.api.NERoomLiveInfo;
import com.netease.yunxin.kit.roomkit.api.NERoomLiveLayout;
import com.netease.yunxin.kit.roomkit.api.NERoomLiveRequest;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

import org.jetbrains.annotations.NotNull;

public class LivePushComponent extends UniComponent<FrameLayout> {

    /**
     * The RoomKit singleton, fetched once in the constructor. login takes the auth service from it
     * and joinRoom takes the room service from it.
     */
    private NERoomKit neRoomKit;
    /**
     * The video view inflated from the component layout. unmuteMyVideo binds it as the local
     * camera canvas, and no other method in this class draws into it.
     */
    private NERoomVideoView hostView;
    /**
     * Replaced on every joinRoom call. That call's success callback reads the room context back
     * from it by room id.
     */
    private NERoomService neRoomService;
    /**
     * Stays null until joinRoom succeeds, and finishLive sets it back to null. Several methods check
     * it, or rtcController, to return an error instead of reaching the SDK, and onActivityDestroy
     * uses it to decide whether teardown is needed.
     */
    private NERoomContext neRoomContext;
    /**
     * Assigned in the same success callback as neRoomContext and cleared with it, so a null here
     * also means no room is joined.
     */
    private NERoomRtcController rtcController;
    /**
     * Set by login before the SDK answers, so a failed login still overwrites them. joinRoom puts
     * both into the injected authorization, and startLive and updateLive use userUuid as the
     * host's seat. Without a prior login, all of these pass null.
     */
    private String userUuid, userToken;

    /**
     * Only fetches the SDK singleton. Nothing is logged in or joined until JS calls login and
     * joinRoom.
     */
    public LivePushComponent(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        neRoomKit = NERoomKit.getInstance();
    }

    /**
     * Inflates the layout without a parent, keeps a reference to the video view inside it, and
     * returns the root as the component's view. The balanced aspect scaling set here lasts for the
     * component's lifetime, since no other method changes it.
     */
    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
        FrameLayout rootView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.component_push, null);
        hostView = rootView.findViewById(R.id.hostView);
        hostView.setScalingType(NERoomVideoView.VideoScalingType.SCALE_ASPECT_BALANCED);
        return rootView;
    }

    /**
     * Runs on the UI thread. On success the JS callback gets a payload-free result; on failure it
     * gets the SDK message, and the numeric code is discarded. This must come before joinRoom,
     * which reuses the stored credentials.
     */
    @UniJSMethod(uiThread = true)
    public void login(String accountId, String accountToken, UniJSCallback callback) {
        userUuid = accountId;
        userToken = accountToken;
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
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * Builds the join parameters from the room id, display name and avatar, the fixed role "host",
     * an empty property map, and an authorization made of the app key from DataUtils plus the
     * credentials from login. Default join options are used. On success the two room fields are
     * filled and the listeners attached. On failure the fields keep their previous values and only
     * the SDK message goes back to JS.
     */
    @UniJSMethod()
    public void joinRoom(String room, String displayName, String avatar, UniJSCallback callback) {
        neRoomService = neRoomKit.getRoomService();
        NEInjectedAuthorization authorization = new NEInjectedAuthorization(DataUtils.getAppKey(getContext()), userUuid, userToken);
        NEJoinRoomParams params = new NEJoinRoomParams(room, displayName, avatar, "host", null, authorization, new HashMap<>(), null);
        NEJoinRoomOptions options = new NEJoinRoomOptions();
        neRoomService.joinRoom(params, options, new NECallback2<NERoomContext>() {
            @Override
            public void onSuccess(@Nullable NERoomContext res) {
                super.onSuccess(res);
                // The context is looked up by room id from the service rather than taken from the
                // callback argument. rtcController is then read from that same context, so both
                // fields describe one room.
                neRoomContext = neRoomService.getRoomContext(room);
                rtcController = neRoomContext.getRtcController();
                // Listeners are attached only here, so no seat or room events reach JS before a
                // successful join.
                neRoomContext.addRoomListener(neRoomListener);
                neRoomContext.getSeatController().addSeatListener(neSeatEventListener);
                log("进入直播间成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("进入直播间失败", msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    @UniJSMethod()
    public void getSeatInfo(UniJSCallback callback) {
        // The guard shared by the room methods. Before joinRoom succeeds, or after finishLive, the
        // JS callback gets an error asking the caller to call joinRoom first, and the SDK is not
        // touched.
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // Hands the seat info object to JS as returned. On failure, the log line omits the SDK
        // message, although the JS callback still carries it.
        neRoomContext.getSeatController().getSeatInfo(new NECallback2<NESeatInfo>() {
            @Override
            public void onSuccess(@Nullable NESeatInfo seatInfo) {
                super.onSuccess(seatInfo);
                log("获取麦位信息成功");
                if (callback != null) callback.invoke(Result.success(seatInfo));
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
     * Chat room membership is requested separately here; joinRoom never calls the chat controller.
     * finishLive leaves the chat room again as part of its teardown.
     */
    @UniJSMethod()
    public void joinChatRoom(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.getChatController().joinChatroom(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("加入聊天室成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("加入聊天室失败", msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * Fetches the pending seat requests. The list is logged as JSON through fastjson and then
     * passed to JS unchanged.
     */
    @UniJSMethod
    public void getSeatRequestList(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext
                .getSeatController()
                .getSeatRequestList(new NECallback2<List<NESeatRequestItem>>() {
                    @Override
                    public void onSuccess(@Nullable List<NESeatRequestItem> items) {
                        super.onSuccess(items);
                        log("获取申请人成功", JSONObject.toJSONString(items));
                        if (callback != null) {
                            callback.invoke(Result.success(items));
                        }
                    }

                    @Override
                    public void onError(int code, @Nullable String msg) {
                        super.onError(code, msg);
                        log("获取申请人失败", msg);
                        if (callback != null) {
                            callback.invoke(Result.error(msg));
                        }
                    }
                });
    }

    /**
     * Enters the audio/video channel of the joined room. It guards on rtcController instead of
     * neRoomContext, which gives the same answer because joinRoom and finishLive set and clear
     * both together.
     */
    @UniJSMethod
    public void joinRtcChannel(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.joinRtcChannel(new NECallback2<Unit>() {

            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("加入音视频房间成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("加入音视频房间失败", msg);
                if (callback != null) {
                    callback.invoke(Result.error(msg));
                }
            }
        });
    }

    /**
     * Has no callback. Before a join it returns without any signal; afterwards the three values go
     * to the SDK unchanged. Volume levels come back, if the SDK sends them, only as the
     * onRtcLocalAudioVolumeIndication and onRtcRemoteAudioVolumeIndication global events fired by
     * the room listener.
     */
    @UniJSMethod
    public void enableAudioVolumeIndication(Boolean enable, Integer interval, Boolean enableVad) {
        if (rtcController == null) {
            return;
        }
        rtcController.enableAudioVolumeIndication(enable, interval, enableVad);
    }

    /**
     * The ban, unban and blacklist methods from here on share one shape. Each guards, forwards the
     * account id (plus the reason where one is given), and passes the SDK's Unit result or error
     * message to JS without logging.
     */
    @UniJSMethod()
    public void banRoomChat(String accountId, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.banRoomChat(accountId, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) callback.invoke(Result.success(unit));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    @UniJSMethod()
    public void unbanRoomChat(String accountId, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.unbanRoomChat(accountId, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) callback.invoke(Result.success(unit));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    @UniJSMethod()
    public void banRoomAudio(String accountId, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.banRoomAudio(accountId, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) callback.invoke(Result.success(unit));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    @UniJSMethod()
    public void unbanRoomAudio(String accountId, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.unbanRoomAudio(accountId, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) callback.invoke(Result.success(unit));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    @UniJSMethod()
    public void addToBlacklist(String accountId, String reason, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.addToBlacklist(accountId, reason, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) callback.invoke(Result.success(unit));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    @UniJSMethod()
    public void removeFromBlacklist(String accountId, String reason, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.removeFromBlacklist(accountId, reason, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) callback.invoke(Result.success(unit));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * Passes offset and limit straight to the SDK for paging. Nothing is range-checked here, so
     * zero or negative values reach the SDK as given.
     */
    @UniJSMethod()
    public void getBlacklist(int offset, int limit, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.getBlacklist(offset, limit, new NECallback2<List<NERoomBlacklistMember>>() {
            @Override
            public void onSuccess(@Nullable List<NERoomBlacklistMember> blacklistMembers) {
                super.onSuccess(blacklistMembers);
                if (callback != null) callback.invoke(Result.success(blacklistMembers));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * Unlike unmuteMyVideo, the audio toggles touch no view. Their failure log lines omit the SDK
     * message, which still reaches JS through the callback.
     */
    @UniJSMethod()
    public void unmuteMyAudio(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.unmuteMyAudio(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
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

    @UniJSMethod()
    public void muteMyAudio(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.muteMyAudio(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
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
     * The only place hostView gets bound. The canvas is set inside the success callback, after the
     * SDK reports video on, and the JS success result is sent only after that binding.
     */
    @UniJSMethod()
    public void unmuteMyVideo(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.unmuteMyVideo(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                // The canvas is bound only once video is on, so a failed unmute leaves hostView
                // unbound, as does a finishLive that came first. muteMyVideo does not unbind it.
                if (rtcController != null) rtcController.setupLocalVideoCanvas(hostView);
                log("打开本机视频成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("打开本机视频失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * A synchronous SDK call: the callback reports success as soon as the call returns, with no
     * SDK result checked. enableBeauty, switchCamera, setBeautyEffect and stopBeauty report the
     * same way.
     */
    @UniJSMethod()
    public void startBeauty(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.startBeauty();
        if (callback != null)
            callback.invoke(Result.success());
    }

    @UniJSMethod()
    public void enableBeauty(Boolean enable, UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.enableBeauty(enable);
        if (callback != null)
            callback.invoke(Result.success());
    }

    @UniJSMethod()
    public void switchCamera(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.switchCamera();
        if (callback != null)
            callback.invoke(Result.success());
    }

    /**
     * Maps the effect name to the SDK enum and passes the strength through unchanged, with no
     * range check here. For example, "BigEye" with 0.5 sets BigEye to 0.5, while "bigeye" matches
     * no case and sets Whiten to 0.5. A null type throws NullPointerException from the string
     * switch before the SDK is reached.
     */
    @UniJSMethod()
    public void setBeautyEffect(String type, float beautyEffectValue, UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // Unknown names fall back to Whiten
        NERoomBeautyEffectType beautyEffectType = NERoomBeautyEffectType.Whiten;
        // Matching uses exact, case-sensitive String equality. There is no default branch because
        // the initial value already covers unmatched names.
        switch (type) {
            case "BigEye":
                beautyEffectType = NERoomBeautyEffectType.BigEye;
                break;
            case "Smooth":
                beautyEffectType = NERoomBeautyEffectType.Smooth;
                break;
            case "ThinFace":
                beautyEffectType = NERoomBeautyEffectType.ThinFace;
                break;
            case "EyeAngle":
                beautyEffectType = NERoomBeautyEffectType.EyeAngle;
                break;
            case "EyeDis":
                beautyEffectType = NERoomBeautyEffectType.EyeDis;
                break;
            case "EyeCorner":
                beautyEffectType = NERoomBeautyEffectType.EyeCorner;
                break;
            case "Jaw":
                beautyEffectType = NERoomBeautyEffectType.Jaw;
                break;
            case "Mouth":
                beautyEffectType = NERoomBeautyEffectType.Mouth;
                break;
            case "NarrowFace":
                beautyEffectType = NERoomBeautyEffectType.NarrowFace;
                break;
            case "MouthAngle":
                beautyEffectType = NERoomBeautyEffectType.MouthAngle;
                break;
            case "LightEye":
                beautyEffectType = NERoomBeautyEffectType.LightEye;
                break;
            case "Whiten":
                beautyEffectType = NERoomBeautyEffectType.Whiten;
                break;
            case "FaceRuddy":
                beautyEffectType = NERoomBeautyEffectType.FaceRuddy;
                break;
            case "FaceSharpen":
                beautyEffectType = NERoomBeautyEffectType.FaceSharpen;
                break;
            case "VFace":
                beautyEffectType = NERoomBeautyEffectType.VFace;
                break;
            case "SmallFace":
                beautyEffectType = NERoomBeautyEffectType.SmallFace;
                break;
            case "RoundEye":
                beautyEffectType = NERoomBeautyEffectType.RoundEye;
                break;
            case "CheekBone":
                beautyEffectType = NERoomBeautyEffectType.CheekBone;
                break;
            case "LongNose":
                beautyEffectType = NERoomBeautyEffectType.LongNose;
                break;
            case "Philtrum":
                beautyEffectType = NERoomBeautyEffectType.Philtrum;
                break;
            case "SmallNose":
                beautyEffectType = NERoomBeautyEffectType.SmallNose;
                break;
            case "WhiteTeeth":
                    beautyEffectType = NERoomBeautyEffectType.WhiteTeeth;
                    break;
            case "UnderJaw":
                beautyEffectType = NERoomBeautyEffectType.UnderJaw;
                break;
        }
        // Reached for every non-null name, whether it matched a case or not.
        rtcController.setBeautyEffect(beautyEffectType, beautyEffectValue);
        if (callback != null)
            callback.invoke(Result.success());
    }

    @UniJSMethod()
    public void stopBeauty(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.stopBeauty();
        if (callback != null)
            callback.invoke(Result.success());
    }

    /**
     * A later unmuteMyVideo calls setupLocalVideoCanvas with the same hostView again. No field
     * here records whether video is currently on.
     */
    @UniJSMethod()
    public void muteMyVideo(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        rtcController.muteMyVideo(new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                log("关闭本机视频成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("关闭本机视频失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * Approves the pending seat request for the given account. Any resulting seat change reaches
     * JS separately, through onSeatListChanged and onSeatRequestApproved, if the SDK fires them.
     */
    @UniJSMethod()
    public void approveSeatRequest(String accountId, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext
                .getSeatController()
                .approveSeatRequest(
                        accountId,
                        new NECallback2<Unit>() {
                            @Override
                            public void onSuccess(@Nullable Unit unit) {
                                super.onSuccess(unit);
                                log("同意观众上麦成功");
                                if (callback != null) callback.invoke(Result.success());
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
     * Mirrors approveSeatRequest; the SDK message is both logged and sent to JS on failure.
     */
    @UniJSMethod
    public void rejectSeatRequest(String accountId, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext
                .getSeatController()
                .rejectSeatRequest(
                        accountId,
                        new NECallback2<Unit>() {
                            @Override
                            public void onSuccess(@Nullable Unit unit) {
                                super.onSuccess(unit);
                                log("拒绝观众上麦成功");
                                if (callback != null) callback.invoke(Result.success());
                            }

                            @Override
                            public void onError(int code, @Nullable String msg) {
                                super.onError(code, msg);
                                log("拒绝观众上麦失败", msg);
                                if (callback != null) callback.invoke(Result.error(msg));
                            }
                        });
    }

    /**
     * Reads the RTC controller from neRoomContext instead of using the rtcController field; both
     * were taken from the same context in joinRoom.
     */
    @UniJSMethod
    public void kickSeat(String accountId, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // Mute the member's audio before removing them from the seat
        neRoomContext.getRtcController().muteMemberAudio(accountId, new NECallback2<Unit>() {
            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
            }
        });
        // Issued right after the mute request without waiting for it, so the two requests are in
        // flight together. A failed mute is dropped, and the JS callback reflects only the kick.
        neRoomContext
                .getSeatController()
                .kickSeat(
                        accountId,
                        new NECallback2<Unit>() {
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
     * Removes the member from the room, not only from a seat. notify goes to the SDK as given, and
     * Unit is returned on success.
     */
    @UniJSMethod()
    public void kickMemberOut(String accountId, Boolean notify, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        neRoomContext.kickMemberOut(accountId, notify, new NECallback2<Unit>() {
            @Override
            public void onSuccess(@Nullable Unit unit) {
                super.onSuccess(unit);
                if (callback != null) callback.invoke(Result.success(unit));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * Starts the live stream with the gallery layout and a seat list holding only the host. For
     * example, after logging in as "h" the request carries seats ["h"]. The remaining request
     * fields are left null.
     */
    @UniJSMethod()
    public void startLive(String liveTopic, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        List<String> seats = new ArrayList<>();
        seats.add(userUuid);
        NERoomLiveRequest liveRequest = new NERoomLiveRequest(liveTopic, NERoomLiveLayout.GALLERY, null, seats, null, null);
        neRoomContext.getLiveController().startLive(liveRequest, new NECallback2<NERoomLiveInfo>() {
            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("开始直播失败", msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }

            @Override
            public void onSuccess(@Nullable NERoomLiveInfo info) {
                super.onSuccess(info);
                log("开始直播成功");
                if (callback != null) callback.invoke(Result.success());
            }
        });
    }

    /**
     * Rebuilds the live layout in focus mode with exactly two seats, host first. With host "h" and
     * accountId "g", the request carries ["h", "g"]. Earlier guests are not remembered, so each
     * call describes the whole seat list, and a null accountId is added to the list as null.
     */
    @UniJSMethod()
    public void updateLive(String liveTopic, String accountId, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        List<String> seats = new ArrayList<>();
        seats.add(userUuid);
        seats.add(accountId);
        NERoomLiveRequest liveRequest = new NERoomLiveRequest(liveTopic, NERoomLiveLayout.FOCUS, null, seats, null, null);
        neRoomContext.getLiveController().updateLive(liveRequest, new NECallback2<NERoomLiveInfo>() {
            @Override
            public void onSuccess(@Nullable NERoomLiveInfo info) {
                super.onSuccess(info);
                log("更新直播间信息成功");
                if (callback != null) callback.invoke(Result.success());
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                log("更新直播间信息失败");
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * Tears down in a fixed order: stop live, leave the RTC channel, leave the chat room, leave
     * the room, end the room. Each request is fired immediately, without waiting for the previous
     * one to finish.
     */
    @UniJSMethod()
    public void finishLive(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        // A raw, empty callback shared by the first four calls, so their outcomes are dropped.
        // Only endRoom's result reaches JS.
        NECallback2 endCall = new NECallback2<Unit>() {
        };
        neRoomContext.getLiveController().stopLive(endCall);
        neRoomContext.getRtcController().leaveRtcChannel(endCall);
        neRoomContext.getChatController().leaveChatroom(endCall);
        neRoomContext.leaveRoom(endCall);
        // The JS callback receives success when endRoom answers with code 0, else its message.
        // callback may be null when reached from onActivityDestroy.
        neRoomContext.endRoom(true, (code, msg, unit) -> {
            if (callback != null) callback.invoke(code == NEErrorCode.SUCCESS ? Result.success() : Result.error(msg));
        });
        // The room is left: the guarded methods answer with an error from now on, and
        // onActivityDestroy does not tear it down again.
        neRoomContext = null;
        rtcController = null;
    }

    /**
     * A synchronous read of the context's local member, handed to JS inside Result.success.
     */
    @UniJSMethod()
    public void getLocalMember(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        if (callback != null) callback.invoke(Result.success(neRoomContext.getLocalMember()));
    }

    @UniJSMethod()
    public void getRemoteMembers(UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        if (callback != null) callback.invoke(Result.success(neRoomContext.getRemoteMembers()));
    }

    /**
     * Looks up a single member by account id through getMember and returns whatever the SDK gives,
     * without checking it.
     */
    @UniJSMethod()
    public void getMembers(String accountId, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        if (callback != null) callback.invoke(Result.success(neRoomContext.getMember(accountId)));
    }

    /**
     * Sends a broadcast text to the room's chat and passes the SDK's sent-message object back on
     * success. The text is logged first, through the two-argument log, before the SDK is reached.
     */
    @UniJSMethod()
    public void sendMessage(String message, UniJSCallback callback) {
        if (neRoomContext == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        log("发送消息", message);
        neRoomContext.getChatController().sendBroadcastTextMessage(message, new NECallback2<NERoomChatMessage>() {
            @Override
            public void onSuccess(@Nullable NERoomChatMessage res) {
                super.onSuccess(res);
                if (callback != null) callback.invoke(Result.success(res));
            }

            @Override
            public void onError(int code, @Nullable String msg) {
                super.onError(code, msg);
                if (callback != null) callback.invoke(Result.error(msg));
            }
        });
    }

    /**
     * Has no callback: a silent no-op before joinRoom, otherwise the flag goes straight to the
     * SDK.
     */
    @UniJSMethod()
    public void setSpeakerphoneOn(Boolean enable) {
        if (rtcController == null) {
            return;
        }
        rtcController.setSpeakerphoneOn(enable);
    }

    /**
     * Reads the current speakerphone state synchronously and passes the boolean inside
     * Result.success.
     */
    @UniJSMethod()
    public void isSpeakerphoneOn(UniJSCallback callback) {
        if (rtcController == null) {
            if (callback != null)
                callback.invoke(Result.error("请先调用joinRoom进入房间后调用"));
            return;
        }
        if (callback != null) callback.invoke(Result.success(rtcController.isSpeakerphoneOn()));
    }

    /**
     * Ends the room if the activity goes away while still joined. finishLive gets a null callback
     * because no JS caller is waiting. The super call runs after the teardown requests have been
     * issued.
     */
    @Override
    public void onActivityDestroy() {
        if (neRoomContext != null) {
            finishLive(null);
        }
        super.onActivityDestroy();
    }

    /**
     * Forwards seat events to JS as global events named after each callback. Only the account id,
     * or the seat list, is sent; seat indexes and the operator are dropped. This listener is
     * attached in joinRoom's success callback.
     */
    NESeatEventListener neSeatEventListener = new NESeatEventListener() {
        @Override
        public void onSeatListChanged(@Nullable List<NESeatItem> seatItems) {
            super.onSeatListChanged(seatItems);
            log("麦位发生变化", JSONObject.toJSONString(seatItems));
            mUniSDKInstance.fireGlobalEventCallback("onSeatListChanged", EventMap.getInstance().add("seatItems", seatItems));
        }

        @Override
        public void onSeatRequestSubmitted(int index, @NonNull String account) {
            super.onSeatRequestSubmitted(index, account);
            log("监听到有观众申请上麦 用户ID:" + account);
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestSubmitted", EventMap.getInstance().add("user", account));
        }

        @Override
        public void onSeatRequestCancelled(int index, @NonNull String account) {
            super.onSeatRequestCancelled(index, account);
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestCancelled", EventMap.getInstance().add("user", account));
        }

        // isCancel and operateBy are not forwarded, so JS cannot tell who approved the request or
        // whether that flag was set.
        @Override
        public void onSeatRequestApproved(int index, @NonNull String account, @NonNull String operateBy, boolean isCancel) {
            super.onSeatRequestApproved(index, account, operateBy, isCancel);
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestApproved", EventMap.getInstance().add("user", account));
        }

        @Override
        public void onSeatRequestRejected(int index, @NonNull String account, @NonNull String operateBy) {
            super.onSeatRequestRejected(index, account, operateBy);
            mUniSDKInstance.fireGlobalEventCallback("onSeatRequestRejected", EventMap.getInstance().add("user", account));
        }

        @Override
        public void onSeatKicked(int index, @NonNull String account, @NonNull String operateBy) {
            super.onSeatKicked(index, account, operateBy);
            mUniSDKInstance.fireGlobalEventCallback("onSeatKicked", EventMap.getInstance().add("user", account));
        }

        @Override
        public void onSeatLeave(int index, @NonNull String account) {
            super.onSeatLeave(index, account);
            log("观众下麦回调",account);
            mUniSDKInstance.fireGlobalEventCallback("onSeatLeave", EventMap.getInstance().add("user", account));
        }
    };

    /**
     * Forwards membership, chat, ban, blacklist and volume events to JS as global events, each
     * payload built with EventMap. Many other callbacks are left empty. Members and lists are
     * passed as the SDK delivers them, under keys such as "list", "member" and "operateBy".
     */
    NERoomListener neRoomListener = new NERoomListener() {
        @Override
        public void onMemberJoinRoom(@NonNull List<? extends NERoomMember> members) {
            // Each membership event carries the member list under the key "list".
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

        // This override and the other empty ones below drop their events; JS receives nothing for
        // them.
        @Override
        public void onRoomPropertiesChanged(@NonNull Map<String, String> map) {
        }

        @Override
        public void onRoomPropertiesDeleted(@NonNull Map<String, String> map) {
        }

        @Override
        public void onMemberPropertiesChanged(@NonNull NERoomMember neRoomMember, @NonNull Map<String, String> map) {
        }

        @Override
        public void onMemberPropertiesDeleted(@NonNull NERoomMember neRoomMember, @NonNull Map<String, String> map) {
        }

        @Override
        public void onRoomNameChanged(@NonNull String roomName) {
        }

        // Only the reason is forwarded. neRoomContext and rtcController keep their values here, so
        // the guarded methods keep calling the SDK until finishLive runs.
        @Override
        public void onRoomEnded(@NonNull NERoomEndReason neRoomEndReason) {
            mUniSDKInstance.fireGlobalEventCallback("onRoomEnded", EventMap.getInstance().add("neRoomEndReason", neRoomEndReason));
        }

        @Override
        public void onRoomExtChanged(@NotNull String roomExt) {

        }

        @Override
        public void onRoomRemainingSecondsRenewed(long remainingSeconds) {

        }

        @Override
        public void onRoomMaxMembersChanged(int maxMembers) {
        }

        @Override
        public void onRoomLockStateChanged(boolean isLocked) {
        }

        @Override
        public void onRoomCloudRecordStateChanged(@NonNull NERoomCloudRecordState neRoomCloudRecordState, @NonNull NERoomMember operateBy) {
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
        public void onMemberAudioConnectStateChanged(@NonNull NERoomMember neRoomMember, boolean connected) {
            // The connected flag travels under the key "b".
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioConnectStateChanged",
                    EventMap.getInstance().add("neRoomMember", neRoomMember).add("b", connected));
        }

        @Override
        public void onMemberVideoMuteChanged(@NonNull NERoomMember neRoomMember, boolean mute, @Nullable NERoomMember operateBy) {

        }

        // The mute flag is sent as "b", and the possibly null operator as "neRoomMember1".
        @Override
        public void onMemberAudioMuteChanged(@NotNull NERoomMember member, boolean mute, @Nullable NERoomMember operateBy) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioMuteChanged",
                    EventMap.getInstance().add("neRoomMember", member).add("b", mute).add("neRoomMember1", operateBy));
        }

        @Override
        public void onMemberScreenShareStateChanged(@NonNull NERoomMember neRoomMember, boolean isSharing, @Nullable NERoomMember operateBy) {

        }

        @Override
        public void onMemberWhiteboardStateChanged(@NonNull NERoomMember neRoomMember, boolean isSharing, @Nullable NERoomMember operateBy) {

        }

        @Override
        public void onMemberNameChanged(@NonNull NERoomMember neRoomMember, @NonNull String name, @Nullable NERoomMember operateBy) {

        }

        @Override
        public void onMemberRoleChanged(@NonNull NERoomMember neRoomMember, @NonNull NERoomRole neRoomRole, @NonNull NERoomRole neRoomRole1) {

        }

        @Override
        public void onMemberAppInviteStateChanged(@NonNull NERoomMember neRoomMember, @Nullable NERoomMember operateBy) {

        }

        @Override
        public void onMemberSIPInviteStateChanged(@NonNull NERoomMember neRoomMember, @Nullable NERoomMember operateBy) {
        }

        @Override
        public void onMemberExtChanged(@NonNull NERoomMember neRoomMember, @NonNull String ext) {
        }

        @Override
        public void onRoomAnnotationEnableChanged(boolean isEnabled, @NonNull NERoomMember operateBy) {
        }

        @Override
        public void onRtcAudioOutputDeviceChanged(@NonNull NEAudioOutputDevice neAudioOutputDevice) {
        }

        @Override
        public void onRtcChannelError(int code) {

        }

        @Override
        public void onRtcVirtualBackgroundSourceEnabled(boolean b, int i) {

        }

        @Override
        public void onReceiveChatroomMessages(@NonNull List<? extends NERoomChatMessage> messages) {
            mUniSDKInstance.fireGlobalEventCallback("onReceiveChatroomMessages", EventMap.getInstance().add("list", messages));
        }

        @Override
        public void onChatroomMessageAttachmentProgress(@NonNull String msgId, long progress, long total) {
        }

        // The room-wide ban events rename reason to "notifyExt" and operator to "operateBy" in the
        // payload.
        @Override
        public void onRoomChatBanStateChanged(boolean banned, @NonNull String reason, @NonNull NERoomMember operator) {
            mUniSDKInstance.fireGlobalEventCallback("onRoomChatBanStateChanged",
                    EventMap.getInstance().add("banned", banned).add("notifyExt", reason).add("operateBy", operator));
        }

        @Override
        public void onRoomAudioBanStateChanged(boolean banned, @NonNull String reason, @NonNull NERoomMember operator) {
            mUniSDKInstance.fireGlobalEventCallback("onRoomAudioBanStateChanged",
                    EventMap.getInstance().add("banned", banned).add("notifyExt", reason).add("operateBy", operator));
        }

        @Override
        public void onRoomVideoBanStateChanged(boolean banned, @NonNull String reason, @NonNull NERoomMember operator) {
            mUniSDKInstance.fireGlobalEventCallback("onRoomVideoBanStateChanged",
                    EventMap.getInstance().add("banned", banned).add("notifyExt", reason).add("operateBy", operator));
        }

        // Per-member ban events add "member" and send remainingTime under "duration". They use the
        // same "notifyExt" and "operateBy" keys as the room-wide events.
        @Override
        public void onMemberChatBanStateChanged(@NonNull NERoomMember member, boolean banned, long remainingTime, @NonNull String reason, @NonNull NERoomMember operator) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberChatBanStateChanged",
                    EventMap.getInstance().add("member", member).add("banned", banned).add("duration", remainingTime).add("notifyExt", reason).add("operateBy", operator));
        }

        @Override
        public void onMemberAudioBanStateChanged(@NonNull NERoomMember member, boolean banned, long remainingTime, @NonNull String reason, @NonNull NERoomMember operator) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberAudioBanStateChanged",
                    EventMap.getInstance().add("member", member).add("banned", banned).add("duration", remainingTime).add("notifyExt", reason).add("operateBy", operator));
        }

        @Override
        public void onMemberVideoBanStateChanged(@NonNull NERoomMember member, boolean banned, long remainingTime, @NonNull String reason, @NonNull NERoomMember operator) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberVideoBanStateChanged",
                    EventMap.getInstance().add("member", member).add("banned", banned).add("duration", remainingTime).add("notifyExt", reason).add("operateBy", operator));
        }

        // The blacklisted account id travels under the key "userUuid", not "user" as in the seat
        // events.
        @Override
        public void onMemberAddToBlacklist(@NonNull String account, @NonNull String reason, @NonNull NERoomMember operator) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberAddToBlacklist", EventMap.getInstance().add("userUuid", account).add("notifyExt", reason).add("operateBy", operator));
        }

        @Override
        public void onMemberRemoveFromBlacklist(@NonNull String account, @NonNull String reason, @NonNull NERoomMember operator) {
            mUniSDKInstance.fireGlobalEventCallback("onMemberRemoveFromBlacklist", EventMap.getInstance().add("userUuid", account).add("notifyExt", reason).add("operateBy", operator));
        }

        // Each volume callback has two overloads with different event names. The form without a
        // channel uses the plain name. The form with a channel appends "2" and adds the channel
        // name, under "s" for remote volume and "channel" for local volume.
        @Override
        public void onRtcRemoteAudioVolumeIndication(@NonNull List<NEMemberVolumeInfo> volumes, int totalVolume) {
            mUniSDKInstance.fireGlobalEventCallback("onRtcRemoteAudioVolumeIndication",
                    EventMap.getInstance().add("list", volumes).add("totalVolume", totalVolume));
        }

        @Override
        public void onRtcRemoteAudioVolumeIndication(@NonNull String channelName, @NonNull List<NEMemberVolumeInfo> volumes, int totalVolume) {
            mUniSDKInstance.fireGlobalEventCallback("onRtcRemoteAudioVolumeIndication2",
                    EventMap.getInstance().add("s", channelName).add("list", volumes).add("totalVolume", totalVolume));
        }

        // Local volume arrives as "volume" together with the voice activity flag "vadFlag"; no
        // member list is included.
        @Override
        public void onRtcLocalAudioVolumeIndication(int volume, boolean vadFlag) {
            mUniSDKInstance.fireGlobalEventCallback("onRtcLocalAudioVolumeIndication",
                    EventMap.getInstance().add("volume", volume).add("vadFlag", vadFlag));
        }

        @Override
        public void onRtcLocalAudioVolumeIndication(@NonNull String channelName, int volume, boolean vadFlag) {
            mUniSDKInstance.fireGlobalEventCallback("onRtcLocalAudioVolumeIndication2",
                    EventMap.getInstance().add("channel", channelName).add("volume", volume).add("vadFlag", vadFlag));
        }

        @Override
        public void onRtcChannelError(@NonNull String channelName, int code) {
        }

        @Override
        public void onRtcChannelDisconnect(@NonNull String channelName, int reason) {
        }

        @Override
        public void onRtcLastmileProbeResult(@NonNull NERoomRtcLastmileProbeResult result) {
        }

        @Override
        public void onRtcLastmileQuality(int quality) {
        }

        @Override
        public void onRtcRecvSEIMsg(@NonNull String uid, @NonNull String msg) {
        }

        @Override
        public void onAudioMixingStateChanged(int errorCode) {
        }

        @Override
        public void onAudioEffectFinished(int effectId) {
        }

        @Override
        public void onAudioEffectTimestampUpdate(long effectId, long timeStampMS) {
        }

        @Override
        public void onCaptionStateChanged(int state, int code, @Nullable String reason) {
        }

        @Override
        public void onReceiveCaptionMessages(@NonNull String channelName, @NonNull List<? extends NERoomCaptionMessage> messages) {
        }

        @Override
        public void onRoomConnectStateChanged(@NonNull NERoomConnectType state) {
        }

        @Override
        public void onWhiteboardShowFileChooser(@NonNull String[] acceptTypes, @NonNull NEValueCallback<Uri[]> filePathCallback) {
        }

        @Override
        public void onWhiteboardError(int errorCode, @Nullable String errorMsg) {
        }

        // Live state changes are only printed, using the state's numeric value; JS gets no event
        // for them.
        @Override
        public void onRoomLiveStateChanged(@NonNull NERoomLiveState liveState) {
            log("直播状态改变",liveState.getValue()+"");
        }

        @Override
        public void onRoomBlacklistStateChanged(boolean enable) {
        }
    };

    /**
     * Shorthand for a log line without a detail part.
     */
    private void log(String msg) {
        log(msg, null);
    }

    /**
     * Prints to standard output, not the Android log, with a fixed prefix. The detail is appended
     * after a fixed label only when it is non-null, so log("a", null) prints just the prefix and
     * "a". Failure messages and ordinary details, such as seat lists or sent text, all pass
     * through the same label.
     */
    private void log(String msg, String message) {
        System.out.println("网易云信：" + msg + (message == null ? "" : ";错误信息为：" + message));
    }
}
