package com.netease.yunxin.kit.roomkit.impl

import android.content.Context

/**
 * Holds the application context handed to NERoomKit.initialize, for parts that have no context
 * of their own (e.g. the RTC engine's log directory).
 */
object ContextRegistry {

  /**
   * Set by RoomKitImpl.initialize; reading it before throws UninitializedPropertyAccessException.
   */
  lateinit var context: Context
}
