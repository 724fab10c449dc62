/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk;

/** Online status of the IM client. */
public enum StatusCode {
    /** Not yet known (before any login). */
    INVALID,
    /** Not logged in, or logged out. */
    UNLOGIN,
    /** Logged in, but the relay cannot be reached; the client keeps trying. */
    NET_BROKEN,
    /** Logged in and connected. */
    LOGINED,
    /** Put offline by the server. */
    KICKOUT,
    /** Put offline because the same account logged in on another client. */
    KICK_BY_OTHER_CLIENT,
    /** The server refused this account. */
    FORBIDDEN,
    /** Wrong account or token. */
    PWD_ERROR
}
