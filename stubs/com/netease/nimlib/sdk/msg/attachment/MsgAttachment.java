/* Stand-in for the IM client SDK (served by no registry here): see com.netease.nimlib.relay.RelayClient. */
package com.netease.nimlib.sdk.msg.attachment;

/** The attachment of a message (file, image or notification). */
public interface MsgAttachment {
}
