package com.netease.yunxin.kit.roomkit.impl

/**
 * Supplies the app key that every request names in its path.
 */
interface AppKeyProvider {

  val appKey: String

  companion object {
    /**
     * AppKeyProvider { ... } reads the key through the lambda on every access.
     */
    operator fun invoke(provider: () -> String): AppKeyProvider = object : AppKeyProvider {
      override val appKey: String
        get() = provider()
    }
  }
}
