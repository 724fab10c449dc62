/*
 * Wraps an NERoomKit by delegation and starts RoomReporter with the context and app key before the
 * wrapped kit initializes; every other call goes straight through.
 */
package com.netease.yunxin.kit.roomkit.impl

import android.content.Context
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NERoomKit
import com.netease.yunxin.kit.roomkit.api.NERoomKitOptions
import com.netease.yunxin.kit.roomkit.impl.utils.RoomReporter

class RoomKitImplWithReporter(private val roomKit: NERoomKit = RoomKitImpl()) : NERoomKit by roomKit {

  override fun initialize(context: Context, options: NERoomKitOptions, callback: NECallback<Unit>) {
    RoomReporter.init(context, options.appKey)
    roomKit.initialize(context, options, callback)
  }
}
