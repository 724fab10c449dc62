/*
 * Record property holding a nullable record id, preserved by @Keep.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import androidx.annotation.Keep

@Keep
data class RecordProperty(
  /* 唯一id*/
  val recordId: String?
)
