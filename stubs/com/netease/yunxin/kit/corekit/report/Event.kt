/* Stand-in for the UI kit's core (not served by any registry): a report event. */
package com.netease.yunxin.kit.corekit.report

/**
 * One report record: what happened ([eventId]), when ([time], epoch millis) and its parameters.
 */
open class Event(val eventId: String) {

  val time: Long = System.currentTimeMillis()

  /**
   * The parameters; [addParam] adds to them, assigning replaces them all.
   */
  var params: Map<String, Any?> = emptyMap()

  /**
   * Sets parameter [key] to [value] and returns this event.
   */
  open fun addParam(key: String, value: Any?): Event {
    params = LinkedHashMap(params).apply { put(key, value) }
    return this
  }

  override fun toString(): String = "${javaClass.simpleName}(eventId=$eventId, time=$time, params=$params)"
}
