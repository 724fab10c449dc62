/*
 * Holds a single channel name as this model's only property.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class AnnotationProperty(
  val channelName: String,
)
