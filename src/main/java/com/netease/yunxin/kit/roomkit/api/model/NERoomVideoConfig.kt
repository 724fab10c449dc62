package com.netease.yunxin.kit.roomkit.api.model

/**
 * Video configuration
 * @property width Width
 * @property height Height
 * @property fps Frame rate
 */
data class NERoomVideoConfig(
  var width: Int = 0,
  var height: Int = 0,
  var fps: Int = 0
)
