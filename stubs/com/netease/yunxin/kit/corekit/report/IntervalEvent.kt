/* Stand-in for the UI kit's core (not served by any registry): a report of a multi-step operation. */
package com.netease.yunxin.kit.corekit.report

/**
 * A timed operation made of named steps, each timed on its own.
 */
class IntervalEvent(eventId: String) : TimeConsumingOperation(eventId) {

  private val stepList = ArrayList<TimeConsumingOperation>()

  /**
   * The steps begun so far, in order.
   */
  val steps: List<TimeConsumingOperation>
    get() = synchronized(stepList) { ArrayList(stepList) }

  /**
   * Starts step [name]; it becomes the current step.
   */
  fun beginStep(name: String): TimeConsumingOperation {
    val step = TimeConsumingOperation(name)
    synchronized(stepList) { stepList.add(step) }
    return step
  }

  /**
   * The step begun last, or null when none was.
   */
  fun currentStep(): TimeConsumingOperation? = synchronized(stepList) { stepList.lastOrNull() }

  override fun addParam(key: String, value: Any?): IntervalEvent {
    super.addParam(key, value)
    return this
  }

  override fun toString(): String = "${super.toString()}[steps=$steps]"
}
