/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): one channel's join state and volume ticker, shared by the engine and its sub-channels. */
package com.netease.lava.nertc.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo;

import java.util.concurrent.ThreadLocalRandom;

/**
 * The state of being in one channel: not in it, joining, or joined (with the channel's name, id and
 * the local uid), and the audio volume indication that runs while joined. Every event is handed to
 * the subclass on the main thread.
 * <p>
 * This engine carries no media: the captured level is that of silence (0, no voice) and no remote
 * user is ever heard, so each indication reports volume 0 and an empty speaker list.
 */
public abstract class ChannelSession {

    /** Where the session stands. */
    public enum State {
        IDLE,
        JOINING,
        JOINED
    }

    /** The shortest volume indication interval the engine accepts, in millis. */
    public static final int MIN_INDICATION_INTERVAL = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private State state = State.IDLE;
    private String channelName;
    private long channelId;
    private long uid;
    private Runnable pendingJoin;

    private boolean indicationEnabled;
    private int indicationInterval;
    private boolean vadEnabled;
    private Runnable ticker;

    /** The join ended (result 0: joined). */
    protected abstract void onJoined(int result, long channelId, long elapsed, long uid);

    /** The leave ended (result 0: left). */
    protected abstract void onLeft(int result);

    protected abstract void onLocalVolume(int volume, boolean vadFlag);

    protected abstract void onRemoteVolume(NERtcAudioVolumeInfo[] speakers, int totalVolume);

    /** Joined: a subclass may start its own periodic work here. Called on the main thread. */
    protected void onEnteredChannel() {
    }

    /** No longer joined (left, or reset). */
    protected void onExitedChannel() {
    }

    /**
     * Starts joining channelName as uid (0: the engine picks one). Answers 0 and reports the
     * outcome through onJoined on the main thread; refuses with a negative code when the name is
     * empty or the session is already joining or joined.
     */
    public synchronized int join(String channelName, long uid) {
        if (channelName == null || channelName.isEmpty() || uid < 0) {
            return NERtcConstants.ErrorCode.ERR_INVALID_PARAM;
        }
        if (state != State.IDLE) {
            return NERtcConstants.ErrorCode.ERR_INVALID_STATE;
        }
        state = State.JOINING;
        this.channelName = channelName;
        this.channelId = channelIdOf(channelName);
        this.uid = uid != 0 ? uid : ThreadLocalRandom.current().nextLong(1, Integer.MAX_VALUE);
        final long startedAt = SystemClock.elapsedRealtime();
        final Runnable join = new Runnable() {
            @Override
            public void run() {
                long cid;
                long joinedUid;
                synchronized (ChannelSession.this) {
                    if (pendingJoin != this) {
                        return;
                    }
                    pendingJoin = null;
                    state = State.JOINED;
                    cid = ChannelSession.this.channelId;
                    joinedUid = ChannelSession.this.uid;
                    restartTicker();
                }
                onEnteredChannel();
                onJoined(NERtcConstants.ErrorCode.OK, cid, SystemClock.elapsedRealtime() - startedAt, joinedUid);
            }
        };
        pendingJoin = join;
        mainHandler.post(join);
        return NERtcConstants.ErrorCode.OK;
    }

    /**
     * Leaves the channel (or gives up a join under way). Answers 0 and reports onLeft(0) on the
     * main thread; refuses with a negative code when not joining or joined.
     */
    public synchronized int leave() {
        if (state == State.IDLE) {
            return NERtcConstants.ErrorCode.ERR_INVALID_STATE;
        }
        exit();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onExitedChannel();
                onLeft(NERtcConstants.ErrorCode.OK);
            }
        });
        return NERtcConstants.ErrorCode.OK;
    }

    /** Leaves without reporting anything and switches the volume indication off. */
    public synchronized void reset() {
        boolean wasIn = state != State.IDLE;
        exit();
        indicationEnabled = false;
        indicationInterval = 0;
        vadEnabled = false;
        if (wasIn) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onExitedChannel();
                }
            });
        }
    }

    private void exit() {
        if (pendingJoin != null) {
            mainHandler.removeCallbacks(pendingJoin);
            pendingJoin = null;
        }
        stopTicker();
        state = State.IDLE;
        channelName = null;
        channelId = 0;
        uid = 0;
    }

    /**
     * Switches the volume indication on (every interval millis, at least 100, while joined) or
     * off. Answers 0, or a negative code for a too short interval.
     */
    public synchronized int enableVolumeIndication(boolean enable, int interval, boolean enableVad) {
        if (enable && interval < MIN_INDICATION_INTERVAL) {
            return NERtcConstants.ErrorCode.ERR_INVALID_PARAM;
        }
        indicationEnabled = enable;
        indicationInterval = enable ? interval : 0;
        vadEnabled = enable && enableVad;
        restartTicker();
        return NERtcConstants.ErrorCode.OK;
    }

    private void restartTicker() {
        stopTicker();
        if (state != State.JOINED || !indicationEnabled) {
            return;
        }
        final int interval = indicationInterval;
        ticker = new Runnable() {
            @Override
            public void run() {
                synchronized (ChannelSession.this) {
                    if (ticker != this) {
                        return;
                    }
                    mainHandler.postDelayed(this, interval);
                }
                // Silence: no capture device, so level 0 and no voice; nobody remote is heard.
                onLocalVolume(0, false);
                onRemoteVolume(new NERtcAudioVolumeInfo[0], 0);
            }
        };
        mainHandler.postDelayed(ticker, interval);
    }

    private void stopTicker() {
        if (ticker != null) {
            mainHandler.removeCallbacks(ticker);
            ticker = null;
        }
    }

    /** Runs r on the main thread. */
    public void post(Runnable r) {
        mainHandler.post(r);
    }

    /** Runs r on the main thread after delayMillis. */
    public void postDelayed(Runnable r, long delayMillis) {
        mainHandler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        mainHandler.removeCallbacks(r);
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized boolean isJoined() {
        return state == State.JOINED;
    }

    /** The channel joined or being joined, or null. */
    public synchronized String getChannelName() {
        return channelName;
    }

    public synchronized long getChannelId() {
        return channelId;
    }

    /** The local uid in the channel joined or being joined, or 0. */
    public synchronized long getUid() {
        return uid;
    }

    public synchronized boolean isVolumeIndicationEnabled() {
        return indicationEnabled;
    }

    /** The volume indication interval in millis, or 0 when the indication is off. */
    public synchronized int getVolumeIndicationInterval() {
        return indicationInterval;
    }

    public synchronized boolean isVadEnabled() {
        return vadEnabled;
    }

    /** A channel's numeric id: the name itself when it is a number, else a value made from the name. */
    private static long channelIdOf(String channelName) {
        try {
            long id = Long.parseLong(channelName);
            if (id > 0) {
                return id;
            }
        } catch (NumberFormatException ignored) {
            // not a number
        }
        return channelName.hashCode() & 0x7fffffffL;
    }
}
