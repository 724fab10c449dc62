/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.push.net.lbs;

/** The IP protocol versions the client may use to reach its server. */
public enum IPVersion {
    IPV4,
    IPV6,
    ANY
}
