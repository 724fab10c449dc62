/* Stand-in for the UI kit's core (not served by any registry): a component started with the app. */
package com.netease.yunxin.kit.corekit.startup

import android.content.Context

/**
 * A component that is set up from an application context once the components it depends on are.
 */
interface Initializer<T> {

  /**
   * Sets the component up and returns it.
   */
  fun create(context: Context): T

  /**
   * The initializers that must run before this one.
   */
  fun dependencies(): List<Class<out Initializer<*>>>
}
