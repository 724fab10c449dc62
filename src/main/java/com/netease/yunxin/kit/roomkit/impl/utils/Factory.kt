package com.netease.yunxin.kit.roomkit.impl.utils

/**
 * Registry of creators keyed by type. Each type is created once, on its first request, and that
 * instance is returned from then on. A creator may ask the factory for other types.
 */
class Factory<T : Any> {

  private val creators = HashMap<Class<out T>, () -> T>()
  private val instances = HashMap<Class<out T>, T>()

  /**
   * Registers the creator of [type]; a later registration of the same type replaces it.
   */
  @Synchronized
  fun register(type: Class<out T>, creator: () -> T) {
    creators[type] = creator
  }

  /**
   * Returns the instance of [type], creating it first if needed. Throws IllegalArgumentException
   * for a type nobody registered.
   */
  @Synchronized
  fun getOrCreate(type: Class<out T>): T {
    return instances[type] ?: run {
      val creator = creators[type]
        ?: throw IllegalArgumentException("no creator registered for ${type.name}")
      creator().also { instances[type] = it }
    }
  }
}
