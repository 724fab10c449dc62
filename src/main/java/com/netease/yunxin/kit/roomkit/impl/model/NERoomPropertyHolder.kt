package com.netease.yunxin.kit.roomkit.impl.model

/**
 * A changed property as change listeners get it: its key and its value (for a deleted property,
 * the value it had).
 */
data class NERoomPropertyHolder(
  val name: String,
  val value: String
)
