/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): media relay settings. */
package com.netease.lava.nertc.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/** Settings for relaying this channel's media into other channels. */
public class NERtcMediaRelayParam {

    /** One channel taking part in a relay: the token to enter it, its name and the uid to use there. */
    public class ChannelMediaRelayInfo {
        private final String token;
        private final String channelName;
        private final long uid;

        public ChannelMediaRelayInfo(String token, String channelName, long uid) {
            this.token = token;
            this.channelName = channelName;
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public String getChannelName() {
            return channelName;
        }

        public long getUid() {
            return uid;
        }

        @Override
        public String toString() {
            return "ChannelMediaRelayInfo{channelName=" + channelName + ", uid=" + uid + "}";
        }
    }

    /** The source channel and the destination channels (by name) of a relay. */
    public class ChannelMediaRelayConfiguration {
        private ChannelMediaRelayInfo srcInfo;
        private final Map<String, ChannelMediaRelayInfo> destInfos = new LinkedHashMap<>();

        public void setSrcChannelInfo(ChannelMediaRelayInfo srcInfo) {
            this.srcInfo = srcInfo;
        }

        public ChannelMediaRelayInfo getSrcChannelMediaRelayInfo() {
            return srcInfo;
        }

        /** Adds or replaces the destination named channelName. */
        public void setDestChannelInfo(String channelName, ChannelMediaRelayInfo destInfo) {
            destInfos.put(channelName, destInfo);
        }

        public void removeDestChannelInfo(String channelName) {
            destInfos.remove(channelName);
        }

        public Map<String, ChannelMediaRelayInfo> getDestChannelMediaRelayInfos() {
            return new LinkedHashMap<>(destInfos);
        }

        @Override
        public String toString() {
            return "ChannelMediaRelayConfiguration{src=" + srcInfo + ", dest=" + destInfos + "}";
        }
    }
}
