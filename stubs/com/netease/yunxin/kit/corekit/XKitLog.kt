/* Stand-in for the UI kit's core (not served by any registry): the kit log. */
package com.netease.yunxin.kit.corekit

import android.content.Context
import android.util.Log

/**
 * Writes kit logs through android.util.Log, each line prefixed with its module. Lines below the
 * level set by [init] are dropped.
 */
object XKitLog {

  @Volatile
  private var level = Log.VERBOSE

  @JvmStatic
  fun init(context: Context, options: XKitLogOptions) {
    level = options.level
  }

  @JvmStatic
  fun d(tag: String, log: String, module: String) = write(Log.DEBUG, tag, log, module)

  @JvmStatic
  fun i(tag: String, log: String, module: String) = write(Log.INFO, tag, log, module)

  @JvmStatic
  fun w(tag: String, log: String, module: String) = write(Log.WARN, tag, log, module)

  @JvmStatic
  fun e(tag: String, log: String, module: String) = write(Log.ERROR, tag, log, module)

  /**
   * A call into a kit's public API, written at info level and marked as such.
   */
  @JvmStatic
  fun api(tag: String, log: String, module: String) = write(Log.INFO, tag, "[API] $log", module)

  private fun write(priority: Int, tag: String, log: String, module: String) {
    if (priority >= level) {
      Log.println(priority, tag, "[$module] $log")
    }
  }
}
