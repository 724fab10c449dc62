/* Stand-in for the UI kit's common utilities (not served by any registry): the listener registry. */
package com.netease.yunxin.kit.common.utils

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds listeners, each at most once, in the order they were added, and calls them in that order.
 * Listeners may be added or removed from any thread, also from inside a notification.
 */
class ListenerRegistry<T> {

  private val listeners = CopyOnWriteArrayList<T>()

  /**
   * Adds [listener]; a listener already held is not added twice.
   */
  fun addListener(listener: T) {
    listeners.addIfAbsent(listener)
  }

  fun removeListener(listener: T) {
    listeners.remove(listener)
  }

  fun clear() {
    listeners.clear()
  }

  /**
   * Calls [action] with every listener held when the call starts, on the caller's thread. A
   * listener added or removed meanwhile does not change this round.
   */
  fun notifyListeners(action: (T) -> Unit) {
    for (listener in listeners) {
      action(listener)
    }
  }
}
