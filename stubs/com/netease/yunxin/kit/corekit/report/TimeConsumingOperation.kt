/* Stand-in for the UI kit's core (not served by any registry): a timed report event. */
package com.netease.yunxin.kit.corekit.report

/**
 * An event that runs from its creation until its result is set: the result's code and message,
 * the server's request id and cost if any, and how long it took ([duration], millis).
 */
open class TimeConsumingOperation(eventId: String) : Event(eventId) {

  val startTime: Long = System.currentTimeMillis()

  var code: Int? = null
    private set

  var message: String? = null
    private set

  var requestId: String? = null
    private set

  var serverCost: Long? = null
    private set

  /**
   * Millis from creation to the last [setResult]; null until a result is set.
   */
  var duration: Long? = null
    private set

  /**
   * Records the result; a later call replaces an earlier one.
   */
  @JvmOverloads
  fun setResult(
    code: Int,
    message: String? = null,
    requestId: String? = null,
    serverCost: Long? = null
  ) {
    this.code = code
    this.message = message
    this.requestId = requestId
    this.serverCost = serverCost
    this.duration = System.currentTimeMillis() - startTime
  }

  override fun addParam(key: String, value: Any?): TimeConsumingOperation {
    super.addParam(key, value)
    return this
  }

  override fun toString(): String =
    "${javaClass.simpleName}(eventId=$eventId, params=$params, code=$code, message=$message, " +
      "requestId=$requestId, serverCost=$serverCost, duration=$duration)"
}
