/* Stand-in for the IM kit over the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.yunxin.kit.corekit.im.login;

/** Result of a login or logout; called on the main thread. */
public interface LoginCallback<T> {
    void onSuccess(T data);

    void onError(int errorCode, String errorMsg);
}
