/* Stand-in for the UI kit's core (not served by any registry): the registry of kit modules. */
package com.netease.yunxin.kit.corekit

/**
 * Holds the app key the kit modules share and the modules registered by name.
 */
class XKit private constructor() {

  private val services = LinkedHashMap<String, XKitService>()

  /**
   * Registers [service] under its serviceName, replacing one registered under the same name.
   */
  fun registerService(service: XKitService) {
    synchronized(services) { services[service.serviceName] = service }
  }

  /**
   * The module registered under [serviceName], or null.
   */
  fun getService(serviceName: String): XKitService? = synchronized(services) { services[serviceName] }

  companion object {

    private val INSTANCE = XKit()

    @Volatile
    private var defaultKey: String? = null

    @JvmStatic
    fun instance(): XKit = INSTANCE

    /**
     * Sets the app key used by modules that are given none.
     */
    @JvmStatic
    fun setDefaultKey(appKey: String) {
      defaultKey = appKey
    }

    @JvmStatic
    fun getDefaultKey(): String? = defaultKey
  }
}
