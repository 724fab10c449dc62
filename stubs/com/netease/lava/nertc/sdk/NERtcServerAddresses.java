/* Stand-in for the RTC media engine (a device and renderer, not served by any registry): server addresses. */
package com.netease.lava.nertc.sdk;

/**
 * Addresses of the servers the engine would use instead of its defaults; null keeps the default.
 * This engine contacts no server and only keeps them.
 */
public class NERtcServerAddresses {
    public boolean useIPv6;
    public String channelServer;
    public String cloudProxyServer;
    public String compatServer;
    public String lbsServer;
    public String mediaProxyServer;
    public String nosTokenServer;
    public String nosLbsServer;
    public String nosUploadSever;
    public String quicProxyServer;
    public String roomServer;
    public String sdkConfigServer;
    public String statisticsBackupServer;
    public String statisticsDispatchServer;
    public String statisticsServer;
    public String webSocketProxyServer;
}
