/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): a network probe result. */
package com.netease.lava.nertc.sdk;

/** Result of probing the network before a join: quality and round-trip time. */
public class LastmileProbeResult {
    public int state;
    public int rtt;

    @Override
    public String toString() {
        return "LastmileProbeResult{state=" + state + ", rtt=" + rtt + "}";
    }
}
