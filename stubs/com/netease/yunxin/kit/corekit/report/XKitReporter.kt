/* Stand-in for the UI kit's core (not served by any registry): the event reporter. It sends nothing. */
package com.netease.yunxin.kit.corekit.report

import android.util.Log

/**
 * Takes report events from the kit modules and keeps the latest ones here (and in the log); no
 * event leaves the device.
 */
object XKitReporter {

  /**
   * One reported event, with the module and the user it was reported for.
   */
  data class Report(val module: String, val userId: String?, val event: Event)

  private const val MAX_KEPT = 500

  private val kept = ArrayDeque<Report>()

  @JvmStatic
  fun report(module: String, userId: String?, event: Event) {
    synchronized(kept) {
      if (kept.size == MAX_KEPT) kept.removeFirst()
      kept.addLast(Report(module, userId, event))
    }
    Log.d("XKitReporter", "[$module] user=$userId $event")
  }

  /**
   * The kept reports, oldest first (at most the last 500).
   */
  @JvmStatic
  fun reports(): List<Report> = synchronized(kept) { ArrayList(kept) }
}
