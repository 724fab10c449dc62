package com.netease.yunxin.kit.roomkit.impl.im

/**
 * Receives the IM login state changes.
 */
interface IMAuthListener {

  fun onIMAuthEvent(evt: IMAuthEvent)
}
