/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): engine constants. */
package com.netease.lava.nertc.sdk;

/** Codes and values the engine's calls take and answer. */
public final class NERtcConstants {

    private NERtcConstants() {
    }

    /** What the engine's calls return: 0 on success, a negative code when the engine refuses. */
    public static final class ErrorCode {
        public static final int OK = 0;
        /** An argument is out of range or missing. */
        public static final int ERR_INVALID_PARAM = -2;
        /** The engine is not initialized. */
        public static final int ERR_NOT_INITIALIZED = -3;
        /** The call does not fit the engine's state (e.g. leaving while not in a channel). */
        public static final int ERR_INVALID_STATE = -4;
        /** The engine cannot do this (e.g. it has no decoder to measure a file). */
        public static final int ERR_NOT_SUPPORTED = -5;
        /** The thing named (an effect id, a channel) is not known. */
        public static final int ERR_NOT_FOUND = -6;

        private ErrorCode() {
        }
    }

    /** Client roles for setClientRole. */
    public static final class UserRole {
        public static final int CLIENT_ROLE_BROADCASTER = 0;
        public static final int CLIENT_ROLE_AUDIENCE = 1;

        private UserRole() {
        }
    }

    /** Channel profiles for setChannelProfile. */
    public static final class RTCChannelProfile {
        public static final int COMMUNICATION = 0;
        public static final int LIVE_BROADCASTING = 1;

        private RTCChannelProfile() {
        }
    }

    /** Media types for enableMediaPub. */
    public static final class MediaPubType {
        public static final int MEDIA_PUB_TYPE_AUDIO = 0;

        private MediaPubType() {
        }
    }

    /** Qualities of a remote user's video for subscribeRemoteVideoStream. */
    public static final class RemoteVideoStreamType {
        public static final int HIGH = 0;
        public static final int LOW = 1;

        private RemoteVideoStreamType() {
        }
    }

    /** Audio output devices reported by onAudioDeviceChanged. */
    public static final class AudioDevice {
        public static final int SPEAKER_PHONE = 0;
        public static final int WIRED_HEADSET = 1;
        public static final int EARPIECE = 2;
        public static final int BLUETOOTH_HEADSET = 3;

        private AudioDevice() {
        }
    }

    /** Camera positions for switchCameraWithPosition. */
    public static final class CameraPosition {
        public static final int FRONT = 0;
        public static final int BACK = 1;

        private CameraPosition() {
        }
    }

    /** Audio dump file types for startAudioDump. */
    public static final class AudioDumpType {
        public static final int PCM = 0;
        public static final int ALL = 1;
        public static final int WAV = 2;

        private AudioDumpType() {
        }
    }

    /** Connection states reported by onConnectionStateChanged. */
    public static final class ConnectionState {
        public static final int DISCONNECTED = 1;
        public static final int CONNECTING = 2;
        public static final int CONNECTED = 3;

        private ConnectionState() {
        }
    }
}
