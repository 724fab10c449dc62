package com.netease.yunxin.kit.roomkit.impl.utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Keeps the listeners of an observable object and hands each change event to all of them, in the
 * order they were added. A listener added twice is kept once.
 */
open class PropertyChangeRegistry<E : PropertyChangeEvent> {

  private val listeners = CopyOnWriteArrayList<PropertyChangeListener<E>>()

  fun addPropertyChangeListener(listener: PropertyChangeListener<E>) {
    listeners.addIfAbsent(listener)
  }

  fun removePropertyChangeListener(listener: PropertyChangeListener<E>) {
    listeners.remove(listener)
  }

  /**
   * Calls every listener registered at the time of the call; listeners added meanwhile wait for the
   * next event.
   */
  fun notifyPropertyChanged(evt: E) {
    listeners.forEach { it.onPropertyChanged(evt) }
  }
}
