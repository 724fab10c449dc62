package com.netease.yunxin.kit.roomkit.impl.utils

/**
 * Receives the change events that a [PropertyChangeRegistry] sends.
 */
fun interface PropertyChangeListener<in E : PropertyChangeEvent> {
  fun onPropertyChanged(evt: E)
}
