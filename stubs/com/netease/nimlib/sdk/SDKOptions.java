/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk;

import com.netease.nimlib.sdk.auth.AuthProvider;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;

/** Options of the IM client, handed in before it starts. */
public class SDKOptions {
    /** Directory for downloaded attachments and logs. */
    public String sdkStorageRootPath;
    /** Server addresses; {@link ServerAddresses#defaultLink} is the address of the IM relay. */
    public ServerAddresses serverConfig;
    public boolean disableAwake;
    public String appKey;
    public boolean sessionReadAck;
    /** Sent with every login. */
    public String loginCustomTag;
    public MixPushConfig mixPushConfig;
    /** Gives the token for a dynamic-token login. */
    public AuthProvider authProvider;
}
