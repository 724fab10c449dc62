/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): a sub-channel. */
package com.netease.lava.nertc.sdk.channel;

import com.netease.lava.nertc.sdk.ChannelSession;
import com.netease.lava.nertc.sdk.NERtcConstants;
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

/**
 * A further channel the engine takes part in besides its main one (made by
 * NERtcEx.createChannel). Like the engine it carries no media: it keeps its state - joined or not
 * (uid), local audio on or off, audio published, playback volume, volume indication - answers 0 or
 * a negative {@link NERtcConstants.ErrorCode}, and reports join, leave and the volume indications to
 * its callback on the main thread. A released channel refuses every call.
 */
public class NERtcChannel {

    private final String channelName;
    private volatile NERtcChannelCallback callback;
    private boolean released;
    private boolean localAudioEnabled;
    private boolean audioPublished = true;
    private int playbackVolume = 100;

    private final ChannelSession session = new ChannelSession() {
        @Override
        protected void onJoined(int result, long channelId, long elapsed, long uid) {
            NERtcChannelCallback cb = callback;
            if (cb != null) {
                cb.onJoinChannel(result, channelId, elapsed, uid);
            }
        }

        @Override
        protected void onLeft(int result) {
            NERtcChannelCallback cb = callback;
            if (cb != null) {
                cb.onLeaveChannel(result);
            }
        }

        @Override
        protected void onLocalVolume(int volume, boolean vadFlag) {
            NERtcChannelCallback cb = callback;
            if (cb != null) {
                cb.onLocalAudioVolumeIndication(volume, vadFlag);
            }
        }

        @Override
        protected void onRemoteVolume(NERtcAudioVolumeInfo[] speakers, int totalVolume) {
            NERtcChannelCallback cb = callback;
            if (cb != null) {
                cb.onRemoteAudioVolumeIndication(speakers, totalVolume);
            }
        }
    };

    public NERtcChannel(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelName() {
        return channelName;
    }

    /** Sets where this channel's events go; null drops them. */
    public void setChannelCallback(NERtcChannelCallback callback) {
        this.callback = callback;
    }

    /**
     * Joins this channel as uid with token. Answers 0 and reports onJoinChannel on the main thread;
     * refuses while joining or joined, and once released.
     */
    public synchronized int joinChannel(String token, long uid) {
        if (released) {
            return NERtcConstants.ErrorCode.ERR_INVALID_STATE;
        }
        return session.join(channelName, uid);
    }

    /** Leaves this channel. Answers 0 and reports onLeaveChannel on the main thread; refuses when not in it. */
    public synchronized int leaveChannel() {
        if (released) {
            return NERtcConstants.ErrorCode.ERR_INVALID_STATE;
        }
        return session.leave();
    }

    /** Leaves without reporting and refuses every later call. */
    public synchronized void release() {
        if (!released) {
            released = true;
            session.reset();
            callback = null;
        }
    }

    public synchronized boolean isReleased() {
        return released;
    }

    public boolean isInChannel() {
        return session.isJoined();
    }

    /** The local uid in this channel, or 0. */
    public long getUid() {
        return session.getUid();
    }

    /** Starts or stops the local audio in this channel. */
    public synchronized int enableLocalAudio(boolean enable) {
        if (released) {
            return NERtcConstants.ErrorCode.ERR_INVALID_STATE;
        }
        localAudioEnabled = enable;
        return NERtcConstants.ErrorCode.OK;
    }

    public synchronized boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    /** Publishes or unpublishes a media type ({@link NERtcConstants.MediaPubType}) in this channel. */
    public synchronized int enableMediaPub(int mediaType, boolean enable) {
        if (released) {
            return NERtcConstants.ErrorCode.ERR_INVALID_STATE;
        }
        if (mediaType != NERtcConstants.MediaPubType.MEDIA_PUB_TYPE_AUDIO) {
            return NERtcConstants.ErrorCode.ERR_INVALID_PARAM;
        }
        audioPublished = enable;
        return NERtcConstants.ErrorCode.OK;
    }

    public synchronized boolean isAudioPublished() {
        return audioPublished;
    }

    /** Volume of all users heard in this channel, 0..400. */
    public synchronized int adjustChannelPlaybackSignalVolume(int volume) {
        if (released) {
            return NERtcConstants.ErrorCode.ERR_INVALID_STATE;
        }
        if (volume < 0 || volume > 400) {
            return NERtcConstants.ErrorCode.ERR_INVALID_PARAM;
        }
        playbackVolume = volume;
        return NERtcConstants.ErrorCode.OK;
    }

    public synchronized int getChannelPlaybackSignalVolume() {
        return playbackVolume;
    }

    /** Reports the volumes every interval millis (at least 100) while in this channel, or stops. */
    public synchronized int enableAudioVolumeIndication(boolean enable, int interval, boolean enableVad) {
        if (released) {
            return NERtcConstants.ErrorCode.ERR_INVALID_STATE;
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
}
