/* Stand-in for the UI kit's core (not served by any registry): the report of one API call. */
package com.netease.yunxin.kit.corekit.report

/**
 * The report of one call of a kit API named [action]; [id1] and [id2] tie it to the objects it
 * acted on (e.g. a room and its archive).
 */
class ApiEvent(val action: String) : TimeConsumingOperation(action) {

  var id1: String? = null

  var id2: String? = null

  override fun addParam(key: String, value: Any?): ApiEvent {
    super.addParam(key, value)
    return this
  }

  override fun toString(): String = "${super.toString()}[id1=$id1, id2=$id2]"
}
