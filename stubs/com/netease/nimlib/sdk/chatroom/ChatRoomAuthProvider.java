/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.chatroom;

/** Gives the token with which an account enters a chatroom (dynamic-token mode). */
public interface ChatRoomAuthProvider {
    String getToken(String account, String roomId);
}
