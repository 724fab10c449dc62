/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.push.packet.symmetry;

/** Symmetric ciphers for the link to the server (the relay uses plain HTTP). */
public enum SymmetryType {
    RC4,
    AES,
    SM4
}
