package com.netease.yunxin.kit.roomkit.impl.utils

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Property delegate holding a value that starts at [initVal]. Each assignment of a value that
 * differs from the current one (by equals) stores it first and then calls [onChange] with the old
 * and the new value; assigning an equal value does nothing.
 */
class ObservableState<T>(
  initVal: T,
  private val onChange: (oldValue: T, newValue: T) -> Unit
) : ReadWriteProperty<Any?, T> {

  private var value: T = initVal

  override fun getValue(thisRef: Any?, property: KProperty<*>): T = value

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
    val oldValue = this.value
    if (oldValue != value) {
      this.value = value
      onChange(oldValue, value)
    }
  }
}
