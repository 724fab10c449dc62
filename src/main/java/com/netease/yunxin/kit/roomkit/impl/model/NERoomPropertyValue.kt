package com.netease.yunxin.kit.roomkit.impl.model

/**
 * The value of a room or member property and the time it was set.
 */
data class NERoomPropertyValue(
  val value: String,
  val time: Long
)
