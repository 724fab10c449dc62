/*
 * Single-method listener, usable as a lambda, told of one deleted custom session message, which
 * may be null.
 */
package com.netease.yunxin.kit.roomkit.impl.im

fun interface IMDeletedSessionMessageListener {

  fun onDeleteSessionMessage(message: IMCustomSessionMessage?)
}
