/* Stand-in for the UI kit's core (not served by any registry): a kit module registered with XKit. */
package com.netease.yunxin.kit.corekit

import com.netease.yunxin.kit.corekit.startup.Initializer

/**
 * A kit module: named, versioned, set up like an [Initializer], and reachable by method name.
 */
interface XKitService : Initializer<XKitService> {

  val serviceName: String

  val versionName: String

  val appKey: String?

  /**
   * Answers a call by name from another module; null when the module has nothing to return.
   */
  fun onMethodCall(method: String, param: Map<String, Any?>?): Any?
}
