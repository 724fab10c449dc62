/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): engine start options. */
package com.netease.lava.nertc.sdk;

/** Options given to {@link NERtcEx#init}. */
public class NERtcOption {
    /** Directory for the engine's log files. */
    public String logDir;
    /** Log level of the engine. */
    public int logLevel;
    /** Servers to use instead of the defaults; null keeps the defaults. */
    public NERtcServerAddresses serverAddresses;
}
