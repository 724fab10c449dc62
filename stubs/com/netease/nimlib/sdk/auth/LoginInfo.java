/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.auth;

/** Account and token of one login. */
public class LoginInfo {
    /** Static token: the token is checked as given. */
    public static final int AUTH_DEFAULT = 0;
    /** Dynamic token: the token comes from SDKOptions.authProvider when there is one. */
    public static final int AUTH_DYNAMIC = 1;

    private final String account;
    private final String token;
    private final int authType;
    private final String appKey;

    private LoginInfo(String account, String token, int authType, String appKey) {
        this.account = account;
        this.token = token;
        this.authType = authType;
        this.appKey = appKey;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public int getAuthType() {
        return authType;
    }

    public String getAppKey() {
        return appKey;
    }

    @Override
    public String toString() {
        return "LoginInfo{account=" + account + ", authType=" + authType + "}";
    }

    /** Builds a LoginInfo. */
    public static final class LoginInfoBuilder {
        private final String account;
        private final String token;
        private final int authType;
        private String appKey;

        private LoginInfoBuilder(String account, String token, int authType) {
            this.account = account;
            this.token = token;
            this.authType = authType;
        }

        public static LoginInfoBuilder loginInfoDefault(String account, String token) {
            return new LoginInfoBuilder(account, token, AUTH_DEFAULT);
        }

        public static LoginInfoBuilder loginInfoDynamic(String account, String token) {
            return new LoginInfoBuilder(account, token, AUTH_DYNAMIC);
        }

        public LoginInfoBuilder withAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public LoginInfo build() {
            return new LoginInfo(account, token, authType, appKey);
        }
    }
}
