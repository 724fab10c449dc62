/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk;

/** Versions of the link handshake. */
public enum NimHandshakeType {
    V0,
    V1
}
