/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): the engine. */
package com.netease.lava.nertc.sdk;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.os.SystemClock;

import com.netease.lava.api.IVideoRender;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver;
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameRequestFormat;
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioEffectOption;
import com.netease.lava.nertc.sdk.audio.NERtcCreateAudioMixingOption;
import com.netease.lava.nertc.sdk.audio.NERtcReverbParam;
import com.netease.lava.nertc.sdk.channel.NERtcChannel;
import com.netease.lava.nertc.sdk.stats.NERtcAudioLayerSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioSendStats;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;
import com.netease.lava.nertc.sdk.stats.NERtcStatsObserver;
import com.netease.lava.nertc.sdk.video.NERtcBeautyEffectType;
import com.netease.lava.nertc.sdk.video.NERtcScreenConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoCallback;
import com.netease.lava.nertc.sdk.video.NERtcVideoConfig;
import com.netease.lava.nertc.sdk.video.NERtcVideoFrame;
import com.netease.lava.nertc.sdk.video.NERtcVirtualBackgroundSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.netease.lava.nertc.sdk.NERtcConstants.ErrorCode.ERR_INVALID_PARAM;
import static com.netease.lava.nertc.sdk.NERtcConstants.ErrorCode.ERR_INVALID_STATE;
import static com.netease.lava.nertc.sdk.NERtcConstants.ErrorCode.ERR_NOT_FOUND;
import static com.netease.lava.nertc.sdk.NERtcConstants.ErrorCode.ERR_NOT_INITIALIZED;
import static com.netease.lava.nertc.sdk.NERtcConstants.ErrorCode.ERR_NOT_SUPPORTED;
import static com.netease.lava.nertc.sdk.NERtcConstants.ErrorCode.OK;

/**
 * The RTC engine of this process (one instance, {@link #getInstance()}). It is a device without
 * media: it keeps the state every call sets - initialized, the channel joined and the local uid,
 * local audio and video, publishing, speakerphone, subscriptions to remote users, renders, beauty,
 * camera, volume indication, mixing and effects - answers 0 where a call succeeds and a negative
 * {@link NERtcConstants.ErrorCode} where the engine refuses (e.g. any call before {@link #init},
 * joining twice, leaving while not in a channel), and reports join, leave, role and device changes,
 * the volume indications and the audio statistics to its callbacks on the main thread.
 * <p>
 * With no capture device and no media server, captured audio is silence and no remote user is ever
 * heard or seen.
 */
public class NERtcEx {

    /** How often the local audio statistics are reported while in a channel, in millis. */
    public static final int STATS_INTERVAL = 2000;

    private static final int MAX_SIGNAL_VOLUME = 400;

    private static volatile NERtcEx instance;

    public static NERtcEx getInstance() {
        if (instance == null) {
            synchronized (NERtcEx.class) {
                if (instance == null) {
                    instance = new NERtcEx();
                }
            }
        }
        return instance;
    }

    // engine
    private boolean initialized;
    private Context context;
    private String appKey;
    private NERtcOption option;
    private volatile NERtcCallbackEx callback;
    private volatile NERtcStatsObserver statsObserver;
    private final List<NERtcChannel> channels = new ArrayList<>();
    private final Map<String, Object> parameters = new LinkedHashMap<>();
    private int channelProfile = NERtcConstants.RTCChannelProfile.COMMUNICATION;
    private int clientRole = NERtcConstants.UserRole.CLIENT_ROLE_BROADCASTER;
    private int audioProfile;
    private int audioScenario;
    private String encryptionKey;
    private int encryptionMode;
    private boolean autoSubscribeAudio = true;
    private NERtcMediaRelayParam.ChannelMediaRelayConfiguration mediaRelay;

    // local audio
    private boolean localAudioEnabled;
    private boolean localAudioStreamMuted;
    private boolean audioPublished = true;
    private boolean recordDeviceMuted;
    private boolean subStreamAudioEnabled;
    private boolean ainsEnabled;
    private boolean earBackEnabled;
    private int earBackVolume;
    private boolean loopbackRecording;
    private int recordingVolume = 100;
    private int playbackVolume = 100;
    private int channelPlaybackVolume = 100;
    private int loopbackRecordingVolume = 100;
    private boolean speakerphoneOn;
    private int audioDumpType = -1;
    private NERtcAudioFrameObserver audioFrameObserver;
    private NERtcAudioFrameRequestFormat recordingFrameFormat;
    private NERtcAudioFrameRequestFormat mixedFrameFormat;
    private NERtcReverbParam reverbParam;
    private final int[] equalization = new int[10];
    private double voicePitch = 1.0;
    private boolean streamAlignment;

    // remote users
    private final Map<Long, Integer> userPlaybackVolumes = new HashMap<>();
    private final Map<Long, Boolean> remoteAudio = new HashMap<>();
    private final Map<Long, Boolean> remoteSubStreamAudio = new HashMap<>();
    private final Map<Long, Integer> remoteVideo = new HashMap<>();
    private final Map<Long, Boolean> remoteSubStreamVideo = new HashMap<>();
    private long[] audioSubscribeOnlyBy = new long[0];

    // mixing and effects
    private Playback mixing;
    private final Map<Integer, Playback> effects = new HashMap<>();

    // local video
    private boolean localVideoEnabled;
    private boolean localVideoStreamMuted;
    private boolean previewOn;
    private boolean externalVideoSource;
    private NERtcVideoConfig videoConfig;
    private NERtcVideoCallback videoCallback;
    private boolean videoCallbackWithI420;
    private int cameraPosition = NERtcConstants.CameraPosition.FRONT;
    private boolean screenCapturing;
    private NERtcScreenConfig screenConfig;
    private IVideoRender localRender;
    private final Map<Long, IVideoRender> remoteRenders = new HashMap<>();
    private final Map<Long, IVideoRender> remoteSubStreamRenders = new HashMap<>();

    // beauty
    private boolean beautyStarted;
    private boolean beautyEnabled;
    private final Map<NERtcBeautyEffectType, Float> beautyLevels = new HashMap<>();
    private float beautyFilterLevel;
    private String beautyFilter;
    private String beautySticker;
    private boolean virtualBackgroundEnabled;
    private NERtcVirtualBackgroundSource virtualBackgroundSource;

    private final ChannelSession session = new ChannelSession() {
        @Override
        protected void onJoined(int result, long channelId, long elapsed, long uid) {
            NERtcCallbackEx cb = callback;
            if (cb != null) {
                cb.onJoinChannel(result, channelId, elapsed, uid);
                cb.onConnectionStateChanged(NERtcConstants.ConnectionState.CONNECTED, 0);
            }
        }

        @Override
        protected void onLeft(int result) {
            NERtcCallbackEx cb = callback;
            if (cb != null) {
                cb.onLeaveChannel(result);
                cb.onConnectionStateChanged(NERtcConstants.ConnectionState.DISCONNECTED, 0);
            }
        }

        @Override
        protected void onLocalVolume(int volume, boolean vadFlag) {
            NERtcCallbackEx cb = callback;
            if (cb != null) {
                cb.onLocalAudioVolumeIndication(volume, vadFlag);
            }
        }

        @Override
        protected void onRemoteVolume(NERtcAudioVolumeInfo[] speakers, int totalVolume) {
            NERtcCallbackEx cb = callback;
            if (cb != null) {
                cb.onRemoteAudioVolumeIndication(speakers, totalVolume);
            }
        }

        @Override
        protected void onEnteredChannel() {
            startStats();
        }

        @Override
        protected void onExitedChannel() {
            stopStats();
        }
    };

    private Runnable statsTicker;

    protected NERtcEx() {
    }

    // ---------------------------------------------------------------- engine

    /**
     * Starts the engine for appKey, reporting events to callback. Refuses when an argument is
     * missing or the engine already runs (release it first).
     */
    public synchronized int init(Context context, String appKey, NERtcCallbackEx callback, NERtcOption option) {
        if (context == null || appKey == null || appKey.isEmpty() || callback == null) {
            return ERR_INVALID_PARAM;
        }
        if (initialized) {
            return ERR_INVALID_STATE;
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appKey = appKey;
        this.callback = callback;
        this.option = option;
        initialized = true;
        return OK;
    }

    /** Stops the engine: leaves the channel without reporting, releases the sub-channels and forgets every setting. */
    public void release() {
        List<NERtcChannel> toRelease;
        synchronized (this) {
            if (!initialized) {
                return;
            }
            session.reset();
            toRelease = new ArrayList<>(channels);
            channels.clear();
            resetState();
        }
        for (NERtcChannel channel : toRelease) {
            channel.release();
        }
    }

    private void resetState() {
        initialized = false;
        context = null;
        appKey = null;
        option = null;
        callback = null;
        statsObserver = null;
        parameters.clear();
        channelProfile = NERtcConstants.RTCChannelProfile.COMMUNICATION;
        clientRole = NERtcConstants.UserRole.CLIENT_ROLE_BROADCASTER;
        audioProfile = 0;
        audioScenario = 0;
        encryptionKey = null;
        encryptionMode = 0;
        autoSubscribeAudio = true;
        mediaRelay = null;
        localAudioEnabled = false;
        localAudioStreamMuted = false;
        audioPublished = true;
        recordDeviceMuted = false;
        subStreamAudioEnabled = false;
        ainsEnabled = false;
        earBackEnabled = false;
        earBackVolume = 0;
        loopbackRecording = false;
        recordingVolume = 100;
        playbackVolume = 100;
        channelPlaybackVolume = 100;
        loopbackRecordingVolume = 100;
        speakerphoneOn = false;
        audioDumpType = -1;
        audioFrameObserver = null;
        recordingFrameFormat = null;
        mixedFrameFormat = null;
        reverbParam = null;
        java.util.Arrays.fill(equalization, 0);
        voicePitch = 1.0;
        streamAlignment = false;
        clearRemoteUsers();
        audioSubscribeOnlyBy = new long[0];
        mixing = null;
        effects.clear();
        localVideoEnabled = false;
        localVideoStreamMuted = false;
        previewOn = false;
        externalVideoSource = false;
        videoConfig = null;
        videoCallback = null;
        videoCallbackWithI420 = false;
        cameraPosition = NERtcConstants.CameraPosition.FRONT;
        screenCapturing = false;
        screenConfig = null;
        localRender = null;
        beautyStarted = false;
        beautyEnabled = false;
        beautyLevels.clear();
        beautyFilterLevel = 0f;
        beautyFilter = null;
        beautySticker = null;
        virtualBackgroundEnabled = false;
        virtualBackgroundSource = null;
    }

    private void clearRemoteUsers() {
        userPlaybackVolumes.clear();
        remoteAudio.clear();
        remoteSubStreamAudio.clear();
        remoteVideo.clear();
        remoteSubStreamVideo.clear();
        remoteRenders.clear();
        remoteSubStreamRenders.clear();
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** The options given to init, or null. */
    public synchronized NERtcOption getOption() {
        return option;
    }

    private int checkInit() {
        return initialized ? OK : ERR_NOT_INITIALIZED;
    }

    /** As checkInit, and ERR_INVALID_PARAM when initialized but the arguments are not valid. */
    private int checkInit(boolean argumentsValid) {
        int check = checkInit();
        return check == OK && !argumentsValid ? ERR_INVALID_PARAM : check;
    }

    private int checkJoined() {
        if (!initialized) {
            return ERR_NOT_INITIALIZED;
        }
        return session.isJoined() ? OK : ERR_INVALID_STATE;
    }

    private static boolean inRange(int value, int min, int max) {
        return value >= min && value <= max;
    }

    private void post(Runnable r) {
        session.post(r);
    }

    /** Stores the named parameter; a later value replaces an earlier one. */
    public synchronized int setParameters(String key, Object value) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (key == null || key.isEmpty()) {
            return ERR_INVALID_PARAM;
        }
        parameters.put(key, value);
        return OK;
    }

    /** The value stored for parameterKey as text, or "" when none is. */
    public synchronized String getParameter(String parameterKey, String extraInfo) {
        Object value = parameterKey == null ? null : parameters.get(parameterKey);
        return value == null ? "" : String.valueOf(value);
    }

    /** Whether each remote user's audio is received without a subscribe call (on unless switched off). */
    public synchronized int setAutoSubscribeAudio(boolean enable) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        autoSubscribeAudio = enable;
        return OK;
    }

    public synchronized boolean isAutoSubscribeAudio() {
        return autoSubscribeAudio;
    }

    /** Sets the observer of the audio statistics, reported every 2 s while in a channel; null removes it. */
    public synchronized int setStatsObserver(NERtcStatsObserver observer) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        statsObserver = observer;
        return OK;
    }

    private void startStats() {
        stopStats();
        statsTicker = new Runnable() {
            @Override
            public void run() {
                if (statsTicker != this) {
                    return;
                }
                session.postDelayed(this, STATS_INTERVAL);
                NERtcStatsObserver observer = statsObserver;
                if (observer != null) {
                    observer.onLocalAudioStats(localAudioStats());
                }
            }
        };
        session.postDelayed(statsTicker, STATS_INTERVAL);
    }

    private void stopStats() {
        if (statsTicker != null) {
            session.removeCallbacks(statsTicker);
            statsTicker = null;
        }
    }

    /** One layer per local audio stream being sent; all silent, as nothing is captured. */
    private synchronized NERtcAudioSendStats localAudioStats() {
        NERtcAudioSendStats stats = new NERtcAudioSendStats();
        int channelCount = audioProfile == 4 || audioProfile == 6 ? 2 : 1;
        if (localAudioEnabled && audioPublished && !localAudioStreamMuted) {
            stats.audioLayers.add(silentLayer(NERtcAudioStreamType.kNERtcAudioStreamTypeMain, channelCount));
        }
        if (subStreamAudioEnabled) {
            stats.audioLayers.add(silentLayer(NERtcAudioStreamType.kNERtcAudioStreamTypeSub, channelCount));
        }
        return stats;
    }

    private static NERtcAudioLayerSendStats silentLayer(NERtcAudioStreamType type, int channelCount) {
        NERtcAudioLayerSendStats layer = new NERtcAudioLayerSendStats();
        layer.streamType = type;
        layer.numChannels = channelCount;
        layer.sentSampleRate = 48000;
        return layer;
    }

    // ---------------------------------------------------------------- channel

    /**
     * Joins channelName as uid with token. Answers 0 and reports onJoinChannel on the main thread;
     * refuses before init, for an empty name, and while joining or joined.
     */
    public synchronized int joinChannel(String token, String channelName, long uid) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        return session.join(channelName, uid);
    }

    /**
     * Leaves the channel. Answers 0 and reports onLeaveChannel on the main thread; refuses when
     * not joining or joined. Subscriptions, remote renders, relay and screen capture end with it.
     */
    public synchronized int leaveChannel() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        int result = session.leave();
        if (result == OK) {
            clearRemoteUsers();
            mediaRelay = null;
            screenCapturing = false;
            mixing = null;
            effects.clear();
        }
        return result;
    }

    public boolean isInChannel() {
        return session.isJoined();
    }

    /** The channel joined (or being joined), or null. */
    public String getChannelName() {
        return session.getChannelName();
    }

    /** The local uid in the channel joined (or being joined), or 0. */
    public long getUid() {
        return session.getUid();
    }

    /** A further channel this engine can join besides its main one; null before init or for an empty name. */
    public synchronized NERtcChannel createChannel(String channelName) {
        if (!initialized || channelName == null || channelName.isEmpty()) {
            return null;
        }
        for (Iterator<NERtcChannel> it = channels.iterator(); it.hasNext(); ) {
            if (it.next().isReleased()) {
                it.remove();
            }
        }
        NERtcChannel channel = new NERtcChannel(channelName);
        channels.add(channel);
        return channel;
    }

    /** Sets the channel profile; only while not in a channel. */
    public synchronized int setChannelProfile(int profile) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (profile != NERtcConstants.RTCChannelProfile.COMMUNICATION
                && profile != NERtcConstants.RTCChannelProfile.LIVE_BROADCASTING) {
            return ERR_INVALID_PARAM;
        }
        if (session.getState() != ChannelSession.State.IDLE) {
            return ERR_INVALID_STATE;
        }
        channelProfile = profile;
        return OK;
    }

    public synchronized int getChannelProfile() {
        return channelProfile;
    }

    /** Sets the client role (0 broadcaster, 1 audience); a change while joined is reported by onClientRoleChange. */
    public synchronized int setClientRole(int role) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (role != NERtcConstants.UserRole.CLIENT_ROLE_BROADCASTER
                && role != NERtcConstants.UserRole.CLIENT_ROLE_AUDIENCE) {
            return ERR_INVALID_PARAM;
        }
        final int old = clientRole;
        clientRole = role;
        if (old != role && session.isJoined()) {
            post(new Runnable() {
                @Override
                public void run() {
                    NERtcCallbackEx cb = callback;
                    if (cb != null) {
                        cb.onClientRoleChange(old, role);
                    }
                }
            });
        }
        return OK;
    }

    public synchronized int getClientRole() {
        return clientRole;
    }

    /**
     * Encrypts media with key in mode (0: SM4 ECB) when enable, else stops encrypting; only while
     * not in a channel.
     */
    public synchronized int enableEncryption(boolean enable, String key, int mode) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (enable && (key == null || key.isEmpty() || mode != 0)) {
            return ERR_INVALID_PARAM;
        }
        if (session.getState() != ChannelSession.State.IDLE) {
            return ERR_INVALID_STATE;
        }
        encryptionKey = enable ? key : null;
        encryptionMode = enable ? mode : 0;
        return OK;
    }

    public synchronized boolean isEncryptionEnabled() {
        return encryptionKey != null;
    }

    /** Relays this channel's media into the configuration's destination channels; only while joined. */
    public synchronized int startChannelMediaRelay(NERtcMediaRelayParam.ChannelMediaRelayConfiguration config) {
        int check = checkJoined();
        if (check != OK) {
            return check;
        }
        if (config == null || config.getDestChannelMediaRelayInfos().isEmpty()) {
            return ERR_INVALID_PARAM;
        }
        mediaRelay = config;
        return OK;
    }

    public synchronized int stopChannelMediaRelay() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (mediaRelay == null) {
            return ERR_INVALID_STATE;
        }
        mediaRelay = null;
        return OK;
    }

    public synchronized boolean isChannelMediaRelaying() {
        return mediaRelay != null;
    }

    /** Sends an SEI message inside the local video; needs the channel joined and local video on. */
    public synchronized int sendSEIMsg(String seiMsg) {
        int check = checkJoined();
        if (check != OK) {
            return check;
        }
        if (seiMsg == null || seiMsg.isEmpty()) {
            return ERR_INVALID_PARAM;
        }
        return localVideoEnabled ? OK : ERR_INVALID_STATE;
    }

    /** Offset of the local clock from network time, in millis; 0, as this engine keeps no network time. */
    public synchronized long getNtpTimeOffset() {
        return 0L;
    }

    public synchronized int setStreamAlignmentProperty(boolean enable) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        streamAlignment = enable;
        return OK;
    }

    // ---------------------------------------------------------------- volume indication

    /**
     * Reports the local and remote audio volumes every interval millis (at least 100) while in the
     * channel, to onLocalAudioVolumeIndication and onRemoteAudioVolumeIndication; or stops.
     */
    public synchronized int enableAudioVolumeIndication(boolean enable, int interval, boolean enableVad) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        return session.enableVolumeIndication(enable, interval, enableVad);
    }

    public boolean isAudioVolumeIndicationEnabled() {
        return session.isVolumeIndicationEnabled();
    }

    /** The volume indication interval in millis, 0 when it is off. */
    public int getAudioVolumeIndicationInterval() {
        return session.getVolumeIndicationInterval();
    }

    // ---------------------------------------------------------------- local audio

    /** Sets audio profile (0..6) and scenario (0..3). */
    public synchronized int setAudioProfile(int profile, int scenario) {
        int check = checkInit(inRange(profile, 0, 6) && inRange(scenario, 0, 3));
        if (check != OK) {
            return check;
        }
        audioProfile = profile;
        audioScenario = scenario;
        return OK;
    }

    public synchronized int getAudioProfile() {
        return audioProfile;
    }

    public synchronized int getAudioScenario() {
        return audioScenario;
    }

    /** Starts or stops the local audio device (capture and sending). */
    public synchronized int enableLocalAudio(boolean enable) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        localAudioEnabled = enable;
        return OK;
    }

    public synchronized boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    /** Stops or resumes sending the local audio, keeping the device running. */
    public synchronized int muteLocalAudioStream(boolean mute) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        localAudioStreamMuted = mute;
        return OK;
    }

    public synchronized boolean isLocalAudioStreamMuted() {
        return localAudioStreamMuted;
    }

    /** Publishes or unpublishes a media type ({@link NERtcConstants.MediaPubType}). */
    public synchronized int enableMediaPub(int mediaType, boolean enable) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (mediaType != NERtcConstants.MediaPubType.MEDIA_PUB_TYPE_AUDIO) {
            return ERR_INVALID_PARAM;
        }
        audioPublished = enable;
        return OK;
    }

    public synchronized boolean isAudioPublished() {
        return audioPublished;
    }

    public synchronized int setRecordDeviceMute(boolean mute) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        recordDeviceMuted = mute;
        return OK;
    }

    public synchronized boolean isRecordDeviceMute() {
        return recordDeviceMuted;
    }

    /** Starts or stops sending the local sub audio stream. */
    public synchronized int enableLocalSubStreamAudio(boolean enable) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        subStreamAudioEnabled = enable;
        return OK;
    }

    public synchronized boolean isLocalSubStreamAudioEnabled() {
        return subStreamAudioEnabled;
    }

    /** Switches AI noise suppression on or off. */
    public synchronized int enableAudioAINS(boolean enable) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        ainsEnabled = enable;
        return OK;
    }

    public synchronized boolean isAudioAINSEnabled() {
        return ainsEnabled;
    }

    /** Plays the local voice back to the user at volume (0..100), or stops. */
    public synchronized int enableEarBack(boolean enable, int volume) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (enable && !inRange(volume, 0, 100)) {
            return ERR_INVALID_PARAM;
        }
        earBackEnabled = enable;
        earBackVolume = enable ? volume : 0;
        return OK;
    }

    public synchronized boolean isEarBackEnabled() {
        return earBackEnabled;
    }

    public synchronized int getEarBackVolume() {
        return earBackVolume;
    }

    /** Volume of the captured audio, 0..400 (100 unchanged, 0 silent). */
    public synchronized int adjustRecordingSignalVolume(int volume) {
        int check = checkInit(inRange(volume, 0, MAX_SIGNAL_VOLUME));
        if (check != OK) {
            return check;
        }
        recordingVolume = volume;
        return OK;
    }

    public synchronized int getRecordingSignalVolume() {
        return recordingVolume;
    }

    /** Volume of everything played, 0..400. */
    public synchronized int adjustPlaybackSignalVolume(int volume) {
        int check = checkInit(inRange(volume, 0, MAX_SIGNAL_VOLUME));
        if (check != OK) {
            return check;
        }
        playbackVolume = volume;
        return OK;
    }

    public synchronized int getPlaybackSignalVolume() {
        return playbackVolume;
    }

    /** Volume of all users heard in the main channel, 0..400. */
    public synchronized int adjustChannelPlaybackSignalVolume(int volume) {
        int check = checkInit(inRange(volume, 0, MAX_SIGNAL_VOLUME));
        if (check != OK) {
            return check;
        }
        channelPlaybackVolume = volume;
        return OK;
    }

    public synchronized int getChannelPlaybackSignalVolume() {
        return channelPlaybackVolume;
    }

    /** Volume one remote user is heard at, 0..400; only while joined. */
    public synchronized int adjustUserPlaybackSignalVolume(long uid, int volume) {
        int check = checkJoined();
        if (check != OK) {
            return check;
        }
        if (uid <= 0 || !inRange(volume, 0, MAX_SIGNAL_VOLUME)) {
            return ERR_INVALID_PARAM;
        }
        userPlaybackVolumes.put(uid, volume);
        return OK;
    }

    /** The volume uid is heard at (100 unless set). */
    public synchronized int getUserPlaybackSignalVolume(long uid) {
        Integer volume = userPlaybackVolumes.get(uid);
        return volume == null ? 100 : volume;
    }

    /** Captures the device's own sound output (needs the media projection result on newer devices), or stops. */
    public synchronized int enableLoopbackRecording(boolean enable, Intent mediaProjectionData,
                                                    MediaProjection.Callback mediaProjectionCallback) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        loopbackRecording = enable;
        return OK;
    }

    public synchronized boolean isLoopbackRecording() {
        return loopbackRecording;
    }

    /** Volume of the captured sound output, 0..100. */
    public synchronized int adjustLoopBackRecordingSignalVolume(int volume) {
        int check = checkInit(inRange(volume, 0, 100));
        if (check != OK) {
            return check;
        }
        loopbackRecordingVolume = volume;
        return OK;
    }

    public synchronized int getLoopBackRecordingSignalVolume() {
        return loopbackRecordingVolume;
    }

    /** Routes sound to the loudspeaker (true) or the earpiece; a change is reported by onAudioDeviceChanged. */
    public synchronized int setSpeakerphoneOn(boolean enable) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (speakerphoneOn != enable) {
            speakerphoneOn = enable;
            final int device = enable ? NERtcConstants.AudioDevice.SPEAKER_PHONE : NERtcConstants.AudioDevice.EARPIECE;
            post(new Runnable() {
                @Override
                public void run() {
                    NERtcCallbackEx cb = callback;
                    if (cb != null) {
                        cb.onAudioDeviceChanged(device);
                    }
                }
            });
        }
        return OK;
    }

    public synchronized boolean isSpeakerphoneOn() {
        return speakerphoneOn;
    }

    /** Writes the audio to a dump file of the type ({@link NERtcConstants.AudioDumpType}). */
    public synchronized int startAudioDump(int type) {
        int check = checkInit(inRange(type, 0, 2));
        if (check != OK) {
            return check;
        }
        audioDumpType = type;
        return OK;
    }

    public synchronized int stopAudioDump() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (audioDumpType < 0) {
            return ERR_INVALID_STATE;
        }
        audioDumpType = -1;
        return OK;
    }

    public synchronized boolean isAudioDumping() {
        return audioDumpType >= 0;
    }

    /** Sets the observer of raw audio frames, null removes it; no frames come, as no audio runs. */
    public synchronized int setAudioFrameObserver(NERtcAudioFrameObserver observer) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        audioFrameObserver = observer;
        return OK;
    }

    public synchronized int setRecordingAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (!validFormat(format)) {
            return ERR_INVALID_PARAM;
        }
        recordingFrameFormat = format;
        return OK;
    }

    public synchronized int setMixedAudioFrameParameters(NERtcAudioFrameRequestFormat format) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (!validFormat(format)) {
            return ERR_INVALID_PARAM;
        }
        mixedFrameFormat = format;
        return OK;
    }

    private static boolean validFormat(NERtcAudioFrameRequestFormat format) {
        return format != null && inRange(format.getChannels(), 1, 2) && format.getSampleRate() > 0
                && inRange(format.getOpMode(), 0, 1);
    }

    public synchronized int setLocalVoiceReverbParam(NERtcReverbParam param) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (param == null) {
            return ERR_INVALID_PARAM;
        }
        reverbParam = param;
        return OK;
    }

    /** Gain (-15..15 dB) of one of the 10 equalizer bands (0..9) of the local voice. */
    public synchronized int setLocalVoiceEqualization(int bandFrequency, int bandGain) {
        int check = checkInit(inRange(bandFrequency, 0, 9) && inRange(bandGain, -15, 15));
        if (check != OK) {
            return check;
        }
        equalization[bandFrequency] = bandGain;
        return OK;
    }

    /** Pitch of the local voice, 0.5..2.0 (1.0 unchanged). */
    public synchronized int setLocalVoicePitch(double pitch) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (pitch < 0.5 || pitch > 2.0) {
            return ERR_INVALID_PARAM;
        }
        voicePitch = pitch;
        return OK;
    }

    // ---------------------------------------------------------------- remote users

    /** Receives (true) or stops receiving uid's audio; only while joined. */
    public synchronized int subscribeRemoteAudioStream(long uid, boolean subscribe) {
        int check = checkRemote(uid);
        if (check != OK) {
            return check;
        }
        remoteAudio.put(uid, subscribe);
        return OK;
    }

    /** Whether uid's audio is received: as last set, else as the automatic subscription says. */
    public synchronized boolean isRemoteAudioSubscribed(long uid) {
        Boolean subscribed = remoteAudio.get(uid);
        return subscribed != null ? subscribed : session.isJoined() && autoSubscribeAudio;
    }

    public synchronized int subscribeRemoteSubStreamAudio(long uid, boolean subscribe) {
        int check = checkRemote(uid);
        if (check != OK) {
            return check;
        }
        remoteSubStreamAudio.put(uid, subscribe);
        return OK;
    }

    public synchronized boolean isRemoteSubStreamAudioSubscribed(long uid) {
        Boolean subscribed = remoteSubStreamAudio.get(uid);
        return subscribed != null && subscribed;
    }

    /** Receives uid's video in the given quality ({@link NERtcConstants.RemoteVideoStreamType}), or stops; only while joined. */
    public synchronized int subscribeRemoteVideoStream(long uid, int streamType, boolean subscribe) {
        int check = checkRemote(uid);
        if (check != OK) {
            return check;
        }
        if (subscribe && streamType != NERtcConstants.RemoteVideoStreamType.HIGH
                && streamType != NERtcConstants.RemoteVideoStreamType.LOW) {
            return ERR_INVALID_PARAM;
        }
        if (subscribe) {
            remoteVideo.put(uid, streamType);
        } else {
            remoteVideo.remove(uid);
        }
        return OK;
    }

    /** The quality of uid's video received ({@link NERtcConstants.RemoteVideoStreamType}), or -1 when it is not. */
    public synchronized int getRemoteVideoSubscription(long uid) {
        Integer streamType = remoteVideo.get(uid);
        return streamType == null ? -1 : streamType;
    }

    public synchronized int subscribeRemoteSubStreamVideo(long uid, boolean subscribe) {
        int check = checkRemote(uid);
        if (check != OK) {
            return check;
        }
        remoteSubStreamVideo.put(uid, subscribe);
        return OK;
    }

    public synchronized boolean isRemoteSubStreamVideoSubscribed(long uid) {
        Boolean subscribed = remoteSubStreamVideo.get(uid);
        return subscribed != null && subscribed;
    }

    private int checkRemote(long uid) {
        int check = checkJoined();
        if (check != OK) {
            return check;
        }
        return uid > 0 && uid != session.getUid() ? OK : ERR_INVALID_PARAM;
    }

    /** Only these users' audio counts for the volume indication (empty: everybody's). */
    public synchronized int setAudioSubscribeOnlyBy(long[] uidArray) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        audioSubscribeOnlyBy = uidArray == null ? new long[0] : uidArray.clone();
        return OK;
    }

    public synchronized long[] getAudioSubscribeOnlyBy() {
        return audioSubscribeOnlyBy.clone();
    }

    // ---------------------------------------------------------------- audio mixing and effects

    /** A music or effect being played: where it is and how loud. */
    private static final class Playback {
        final String path;
        int sendVolume;
        int playbackVolume;
        int pitch;
        boolean paused;
        long basePosition;
        long resumedAt;

        Playback(String path, long startPosition, int sendVolume, int playbackVolume) {
            this.path = path;
            this.sendVolume = sendVolume;
            this.playbackVolume = playbackVolume;
            this.basePosition = startPosition;
            this.resumedAt = SystemClock.elapsedRealtime();
        }

        long position() {
            return paused ? basePosition : basePosition + SystemClock.elapsedRealtime() - resumedAt;
        }

        void seek(long position) {
            basePosition = position;
            resumedAt = SystemClock.elapsedRealtime();
        }

        void pause() {
            if (!paused) {
                basePosition = position();
                paused = true;
            }
        }

        void resume() {
            if (paused) {
                paused = false;
                resumedAt = SystemClock.elapsedRealtime();
            }
        }
    }

    /** Starts mixing a music file into the local audio (replacing one playing); only while joined. */
    public synchronized int startAudioMixing(NERtcCreateAudioMixingOption option) {
        int check = checkJoined();
        if (check != OK) {
            return check;
        }
        if (option == null || option.path == null || option.path.isEmpty() || option.startTimeStamp < 0
                || !inRange(option.sendVolume, 0, 100) || !inRange(option.playbackVolume, 0, 100)) {
            return ERR_INVALID_PARAM;
        }
        mixing = new Playback(option.path, option.startTimeStamp, option.sendVolume, option.playbackVolume);
        return OK;
    }

    public synchronized int stopAudioMixing() {
        int check = checkMixing();
        if (check != OK) {
            return check;
        }
        mixing = null;
        return OK;
    }

    public synchronized int pauseAudioMixing() {
        int check = checkMixing();
        if (check != OK) {
            return check;
        }
        mixing.pause();
        return OK;
    }

    public synchronized int resumeAudioMixing() {
        int check = checkMixing();
        if (check != OK) {
            return check;
        }
        mixing.resume();
        return OK;
    }

    /** The mixing's position in millis, or a negative code when nothing is mixed. */
    public synchronized long getAudioMixingCurrentPosition() {
        int check = checkMixing();
        return check != OK ? check : mixing.position();
    }

    public synchronized int setAudioMixingPosition(long position) {
        int check = checkMixing();
        if (check != OK) {
            return check;
        }
        if (position < 0) {
            return ERR_INVALID_PARAM;
        }
        mixing.seek(position);
        return OK;
    }

    public synchronized int setAudioMixingSendVolume(int volume) {
        int check = checkMixing();
        if (check != OK) {
            return check;
        }
        if (!inRange(volume, 0, 100)) {
            return ERR_INVALID_PARAM;
        }
        mixing.sendVolume = volume;
        return OK;
    }

    public synchronized int getAudioMixingSendVolume() {
        int check = checkMixing();
        return check != OK ? check : mixing.sendVolume;
    }

    public synchronized int setAudioMixingPlaybackVolume(int volume) {
        int check = checkMixing();
        if (check != OK) {
            return check;
        }
        if (!inRange(volume, 0, 100)) {
            return ERR_INVALID_PARAM;
        }
        mixing.playbackVolume = volume;
        return OK;
    }

    public synchronized int getAudioMixingPlaybackVolume() {
        int check = checkMixing();
        return check != OK ? check : mixing.playbackVolume;
    }

    /** Pitch of the mixing in semitones, -12..12. */
    public synchronized int setAudioMixingPitch(int pitch) {
        int check = checkMixing();
        if (check != OK) {
            return check;
        }
        if (!inRange(pitch, -12, 12)) {
            return ERR_INVALID_PARAM;
        }
        mixing.pitch = pitch;
        return OK;
    }

    public synchronized int getAudioMixingPitch() {
        int check = checkMixing();
        return check != OK ? check : mixing.pitch;
    }

    private int checkMixing() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        return mixing != null ? OK : ERR_INVALID_STATE;
    }

    /** Plays sound effect effectId (restarting it if it plays); only while joined. */
    public synchronized int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        int check = checkJoined();
        if (check != OK) {
            return check;
        }
        if (option == null || option.path == null || option.path.isEmpty() || option.startTimestamp < 0
                || !inRange(option.sendVolume, 0, 100) || !inRange(option.playbackVolume, 0, 100)) {
            return ERR_INVALID_PARAM;
        }
        effects.put(effectId, new Playback(option.path, option.startTimestamp, option.sendVolume,
                option.playbackVolume));
        return OK;
    }

    public synchronized int stopEffect(int effectId) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        return effects.remove(effectId) != null ? OK : ERR_NOT_FOUND;
    }

    public synchronized int stopAllEffects() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        effects.clear();
        return OK;
    }

    public synchronized int pauseEffect(int effectId) {
        Playback effect = effect(effectId);
        if (effect == null) {
            return effectMissing();
        }
        effect.pause();
        return OK;
    }

    public synchronized int resumeEffect(int effectId) {
        Playback effect = effect(effectId);
        if (effect == null) {
            return effectMissing();
        }
        effect.resume();
        return OK;
    }

    /** The effect's position in millis, or a negative code when it does not play. */
    public synchronized long getEffectCurrentPosition(int effectId) {
        Playback effect = effect(effectId);
        return effect == null ? effectMissing() : effect.position();
    }

    /**
     * The effect's length in millis; a negative code when it does not play, and
     * {@link NERtcConstants.ErrorCode#ERR_NOT_SUPPORTED} otherwise, as this engine has no decoder
     * to measure a file with.
     */
    public synchronized long getEffectDuration(int effectId) {
        Playback effect = effect(effectId);
        return effect == null ? effectMissing() : ERR_NOT_SUPPORTED;
    }

    public synchronized int setEffectPosition(int effectId, long position) {
        Playback effect = effect(effectId);
        if (effect == null) {
            return effectMissing();
        }
        if (position < 0) {
            return ERR_INVALID_PARAM;
        }
        effect.seek(position);
        return OK;
    }

    public synchronized int setEffectSendVolume(int effectId, int volume) {
        Playback effect = effect(effectId);
        if (effect == null) {
            return effectMissing();
        }
        if (!inRange(volume, 0, 100)) {
            return ERR_INVALID_PARAM;
        }
        effect.sendVolume = volume;
        return OK;
    }

    public synchronized int getEffectSendVolume(int effectId) {
        Playback effect = effect(effectId);
        return effect == null ? effectMissing() : effect.sendVolume;
    }

    public synchronized int setEffectPlaybackVolume(int effectId, int volume) {
        Playback effect = effect(effectId);
        if (effect == null) {
            return effectMissing();
        }
        if (!inRange(volume, 0, 100)) {
            return ERR_INVALID_PARAM;
        }
        effect.playbackVolume = volume;
        return OK;
    }

    public synchronized int getEffectPlaybackVolume(int effectId) {
        Playback effect = effect(effectId);
        return effect == null ? effectMissing() : effect.playbackVolume;
    }

    /** Pitch of the effect in semitones, -12..12. */
    public synchronized int setEffectPitch(int effectId, int pitch) {
        Playback effect = effect(effectId);
        if (effect == null) {
            return effectMissing();
        }
        if (!inRange(pitch, -12, 12)) {
            return ERR_INVALID_PARAM;
        }
        effect.pitch = pitch;
        return OK;
    }

    public synchronized int getEffectPitch(int effectId) {
        Playback effect = effect(effectId);
        return effect == null ? effectMissing() : effect.pitch;
    }

    private Playback effect(int effectId) {
        return initialized ? effects.get(effectId) : null;
    }

    private int effectMissing() {
        return initialized ? ERR_NOT_FOUND : ERR_NOT_INITIALIZED;
    }

    // ---------------------------------------------------------------- local video

    /** Sets how the local camera video is sized and encoded. */
    public synchronized int setLocalVideoConfig(NERtcVideoConfig config) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (config == null || config.width < 0 || config.height < 0) {
            return ERR_INVALID_PARAM;
        }
        videoConfig = config;
        return OK;
    }

    public synchronized NERtcVideoConfig getLocalVideoConfig() {
        return videoConfig;
    }

    /** Starts or stops the local camera video (capture and sending). */
    public synchronized int enableLocalVideo(boolean enable) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        localVideoEnabled = enable;
        return OK;
    }

    public synchronized boolean isLocalVideoEnabled() {
        return localVideoEnabled;
    }

    /** Stops or resumes sending the local video, keeping the camera running. */
    public synchronized int muteLocalVideoStream(boolean mute) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        localVideoStreamMuted = mute;
        return OK;
    }

    public synchronized boolean isLocalVideoStreamMuted() {
        return localVideoStreamMuted;
    }

    /** Starts the camera to show the local video without sending it. */
    public synchronized int startVideoPreview() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        previewOn = true;
        return OK;
    }

    public synchronized int stopVideoPreview() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        previewOn = false;
        return OK;
    }

    public synchronized boolean isPreviewOn() {
        return previewOn;
    }

    /** Switches between front and back camera; needs the camera running (local video or preview on). */
    public synchronized int switchCamera() {
        int check = checkCamera();
        if (check != OK) {
            return check;
        }
        cameraPosition = cameraPosition == NERtcConstants.CameraPosition.FRONT
                ? NERtcConstants.CameraPosition.BACK : NERtcConstants.CameraPosition.FRONT;
        return OK;
    }

    /** Switches to the camera at position ({@link NERtcConstants.CameraPosition}); needs the camera running. */
    public synchronized int switchCameraWithPosition(int position) {
        int check = checkCamera();
        if (check != OK) {
            return check;
        }
        if (position != NERtcConstants.CameraPosition.FRONT && position != NERtcConstants.CameraPosition.BACK) {
            return ERR_INVALID_PARAM;
        }
        cameraPosition = position;
        return OK;
    }

    public synchronized int getCameraPosition() {
        return cameraPosition;
    }

    private int checkCamera() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        return (localVideoEnabled || previewOn) && !externalVideoSource ? OK : ERR_INVALID_STATE;
    }

    /** Binds the render of the local video; null unbinds it. */
    public synchronized int setupLocalVideoCanvas(IVideoRender render) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        localRender = render;
        return OK;
    }

    public synchronized IVideoRender getLocalVideoRender() {
        return localRender;
    }

    /** Binds the render of uid's video; null unbinds it. Only while joined. */
    public synchronized int setupRemoteVideoCanvas(IVideoRender render, long uid) {
        int check = checkRemote(uid);
        if (check != OK) {
            return check;
        }
        bind(remoteRenders, uid, render);
        return OK;
    }

    public synchronized IVideoRender getRemoteVideoRender(long uid) {
        return remoteRenders.get(uid);
    }

    /** Binds the render of uid's sub-stream (screen) video; null unbinds it. Only while joined. */
    public synchronized int setupRemoteSubStreamVideoCanvas(IVideoRender render, long uid) {
        int check = checkRemote(uid);
        if (check != OK) {
            return check;
        }
        bind(remoteSubStreamRenders, uid, render);
        return OK;
    }

    public synchronized IVideoRender getRemoteSubStreamVideoRender(long uid) {
        return remoteSubStreamRenders.get(uid);
    }

    private static void bind(Map<Long, IVideoRender> renders, long uid, IVideoRender render) {
        if (render == null) {
            renders.remove(uid);
        } else {
            renders.put(uid, render);
        }
    }

    /** Takes the local video from pushExternalVideoFrame instead of the camera (true), or back. */
    public synchronized int setExternalVideoSource(boolean enable) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        externalVideoSource = enable;
        return OK;
    }

    public synchronized boolean isExternalVideoSource() {
        return externalVideoSource;
    }

    /**
     * Takes one frame of external local video; false unless the external source and local video
     * are on. The frame goes through the video callback, if one is set.
     */
    public boolean pushExternalVideoFrame(NERtcVideoFrame frame) {
        NERtcVideoCallback cb;
        synchronized (this) {
            if (!initialized || !externalVideoSource || !localVideoEnabled || frame == null
                    || frame.width <= 0 || frame.height <= 0) {
                return false;
            }
            cb = videoCallback;
        }
        if (cb != null) {
            cb.onVideoCallback(frame);
        }
        return true;
    }

    /** Sets the callback that sees each local video frame before encoding; null removes it. */
    public synchronized int setVideoCallback(NERtcVideoCallback callback, boolean textureWithI420) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        videoCallback = callback;
        videoCallbackWithI420 = callback != null && textureWithI420;
        return OK;
    }

    /** Shares the screen (media projection result data required); only while joined. */
    public synchronized int startScreenCapture(NERtcScreenConfig config, Intent mediaProjectionData,
                                               MediaProjection.Callback mediaProjectionCallback) {
        int check = checkJoined();
        if (check != OK) {
            return check;
        }
        if (config == null || mediaProjectionData == null) {
            return ERR_INVALID_PARAM;
        }
        if (screenCapturing) {
            return ERR_INVALID_STATE;
        }
        screenConfig = config;
        screenCapturing = true;
        return OK;
    }

    public synchronized int stopScreenCapture() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (!screenCapturing) {
            return ERR_INVALID_STATE;
        }
        screenCapturing = false;
        screenConfig = null;
        return OK;
    }

    public synchronized boolean isScreenCapturing() {
        return screenCapturing;
    }

    // ---------------------------------------------------------------- beauty

    /** Starts the beauty module; the effects below need it started. */
    public synchronized int startBeauty() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        beautyStarted = true;
        return OK;
    }

    /** Stops the beauty module and forgets its effects, filter and sticker. */
    public synchronized int stopBeauty() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        beautyStarted = false;
        beautyEnabled = false;
        beautyLevels.clear();
        beautyFilterLevel = 0f;
        beautyFilter = null;
        beautySticker = null;
        return OK;
    }

    /** Applies (true) or suspends the beauty effects; needs the module started. */
    public synchronized int enableBeauty(boolean enable) {
        int check = checkBeauty();
        if (check != OK) {
            return check;
        }
        beautyEnabled = enable;
        return OK;
    }

    /** Sets the level (0..1) of the effect named effect ({@link NERtcBeautyEffectType}); needs the module started. */
    public synchronized int setBeautyEffect(String effect, float level) {
        int check = checkBeauty();
        if (check != OK) {
            return check;
        }
        NERtcBeautyEffectType type = beautyEffectType(effect);
        if (type == null || !(level >= 0f && level <= 1f)) {
            return ERR_INVALID_PARAM;
        }
        beautyLevels.put(type, level);
        return OK;
    }

    /** The level of the effect named effect, 0 unless set. */
    public synchronized float getBeautyEffect(String effect) {
        Float level = beautyLevels.get(beautyEffectType(effect));
        return level == null ? 0f : level;
    }

    private static NERtcBeautyEffectType beautyEffectType(String name) {
        if (name == null) {
            return null;
        }
        try {
            return NERtcBeautyEffectType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Applies the filter stored at path; needs the module started. */
    public synchronized int addBeautyFilter(String path) {
        int check = checkBeauty();
        if (check != OK) {
            return check;
        }
        if (path == null || path.isEmpty()) {
            return ERR_INVALID_PARAM;
        }
        beautyFilter = path;
        return OK;
    }

    public synchronized int removeBeautyFilter() {
        int check = checkBeauty();
        if (check != OK) {
            return check;
        }
        beautyFilter = null;
        return OK;
    }

    /** Strength of the filter, 0..1. */
    public synchronized int setBeautyFilterLevel(float level) {
        int check = checkBeauty();
        if (check != OK) {
            return check;
        }
        if (!(level >= 0f && level <= 1f)) {
            return ERR_INVALID_PARAM;
        }
        beautyFilterLevel = level;
        return OK;
    }

    /** Applies the sticker stored at path; needs the module started. */
    public synchronized int addBeautySticker(String path) {
        int check = checkBeauty();
        if (check != OK) {
            return check;
        }
        if (path == null || path.isEmpty()) {
            return ERR_INVALID_PARAM;
        }
        beautySticker = path;
        return OK;
    }

    public synchronized int removeBeautySticker() {
        int check = checkBeauty();
        if (check != OK) {
            return check;
        }
        beautySticker = null;
        return OK;
    }

    private int checkBeauty() {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        return beautyStarted ? OK : ERR_INVALID_STATE;
    }

    public synchronized boolean isBeautyStarted() {
        return beautyStarted;
    }

    public synchronized boolean isBeautyEnabled() {
        return beautyEnabled;
    }

    public synchronized float getBeautyFilterLevel() {
        return beautyFilterLevel;
    }

    public synchronized String getBeautyFilter() {
        return beautyFilter;
    }

    public synchronized String getBeautySticker() {
        return beautySticker;
    }

    /** Replaces the local video's background with source (enabled), or stops; reported by onVirtualBackgroundSourceEnabled. */
    public synchronized int enableVirtualBackground(final boolean enabled, NERtcVirtualBackgroundSource source) {
        int check = checkInit();
        if (check != OK) {
            return check;
        }
        if (enabled && source == null) {
            return ERR_INVALID_PARAM;
        }
        virtualBackgroundEnabled = enabled;
        virtualBackgroundSource = enabled ? source : null;
        post(new Runnable() {
            @Override
            public void run() {
                NERtcCallbackEx cb = callback;
                if (cb != null) {
                    cb.onVirtualBackgroundSourceEnabled(enabled, OK);
                }
            }
        });
        return OK;
    }

    public synchronized boolean isVirtualBackgroundEnabled() {
        return virtualBackgroundEnabled;
    }
}
