/* Stand-in for the UI kit's core (not served by any registry): the device id. */
package com.netease.yunxin.kit.corekit

import java.util.UUID

/**
 * An id for this install: a random UUID made on first read and kept for the life of the process.
 */
object XKitDeviceId {

  @JvmStatic
  val value: String by lazy { UUID.randomUUID().toString().replace("-", "") }
}
