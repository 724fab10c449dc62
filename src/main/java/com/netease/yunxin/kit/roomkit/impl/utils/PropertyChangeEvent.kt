package com.netease.yunxin.kit.roomkit.impl.utils

/**
 * A change of one observed value: the object that holds it, the value before and the value after.
 */
interface PropertyChangeEvent {
  val source: Any
  val oldValue: Any?
  val newValue: Any?
}
