/*
 * Single-method contract both reporters here implement to send an event.
 */
package com.netease.yunxin.kit.roomkit.impl.utils

import com.netease.yunxin.kit.corekit.report.Event

interface BaseRoomReporter {

  fun reportEvent(event: Event)
}
