/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.push.packet.asymmetric;

/** Asymmetric ciphers for the key negotiation with the server (the relay uses plain HTTP). */
public enum AsymmetricType {
    RSA,
    SM2,
    RSA_OAEP_1,
    RSA_OAEP_256
}
