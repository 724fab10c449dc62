/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.auth;

/** Gives the token of an account for a dynamic-token login. */
public interface AuthProvider {
    String getToken(String account);
}
