package com.netease.yunxin.kit.roomkit.impl.model

/**
 * State of one member stream; value 1 means on, anything else off.
 */
internal data class StreamState(
  val value: Int
)
