/*
 * Carries a media type and flag so invokeSubChannelApi can call enableMediaPub on a sub-channel
 * object; the code comes back unmapped.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.channel.NERtcChannel

internal class EnableMediaPubChannelCall(
  private val mediaType: Int,
  private val enable: Boolean
) : (NERtcChannel) -> Int {
  override fun invoke(channel: NERtcChannel): Int {
    return channel.enableMediaPub(mediaType, enable)
  }
}
