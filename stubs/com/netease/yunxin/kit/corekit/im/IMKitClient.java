/* Stand-in for the IM kit over the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.yunxin.kit.corekit.im;

import android.content.Context;

import com.netease.nimlib.relay.RelayClient;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver;
import com.netease.nimlib.sdk.passthrough.PassthroughServiceObserve;
import com.netease.yunxin.kit.corekit.im.login.LoginCallback;

/** The IM client: start, login and the observers. */
public final class IMKitClient {
    private static LoginInfo autoLoginInfo;

    private IMKitClient() {
    }

    public static String getSDKVersion() {
        return RelayClient.VERSION;
    }

    /** True once initSDK ran. */
    public static boolean hasInit() {
        return RelayClient.initialized();
    }

    /** Sets the options; a non-null login info is logged in when initSDK runs. */
    public static void config(Context context, LoginInfo loginInfo, SDKOptions options) {
        autoLoginInfo = loginInfo;
        RelayClient.config(context, options);
    }

    public static void initSDK() {
        RelayClient.init();
        if (autoLoginInfo != null) {
            RelayClient.login(autoLoginInfo, null);
        }
    }

    public static SdkLifecycleObserver getSDKLifecycleObserver() {
        return RelayClient.service(SdkLifecycleObserver.class);
    }

    /** True while an account is logged in (also while its link is broken). */
    public static boolean hasLogin() {
        return RelayClient.hasLogin();
    }

    public static StatusCode getStatus() {
        return RelayClient.status();
    }

    /** The logged-in account, or null. */
    public static String account() {
        return RelayClient.account();
    }

    /** Logs in at the relay, which checks account and token; the callback runs on the main thread. */
    public static void loginIM(LoginInfo loginInfo, LoginCallback<LoginInfo> callback) {
        RelayClient.login(loginInfo, callback);
    }

    public static void logoutIM(LoginCallback<Void> callback) {
        RelayClient.logout(callback);
    }

    public static PassthroughServiceObserve getPassthroughServiceObserve() {
        return RelayClient.service(PassthroughServiceObserve.class);
    }

    public static AuthServiceObserver getAuthServiceObserver() {
        return RelayClient.service(AuthServiceObserver.class);
    }

    public static ChatRoomServiceObserver getChatRoomServiceObserver() {
        return RelayClient.service(ChatRoomServiceObserver.class);
    }
}
