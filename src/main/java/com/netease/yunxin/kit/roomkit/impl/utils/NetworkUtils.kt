package com.netease.yunxin.kit.roomkit.impl.utils

import android.content.Context
import android.net.ConnectivityManager
import com.netease.yunxin.kit.roomkit.impl.SDKContext
import kotlinx.coroutines.delay

private const val NETWORK_CHECK_INTERVAL_MILLIS = 1000L

/**
 * Suspends until the device has a connected network, checking once a second. Returns at once when
 * it is connected already, or when the connectivity service cannot be asked.
 */
internal suspend fun waitUntilNetworkAvailable() {
  while (!isNetworkAvailable()) {
    delay(NETWORK_CHECK_INTERVAL_MILLIS)
  }
}

@Suppress("DEPRECATION")
private fun isNetworkAvailable(): Boolean {
  val manager = runCatching {
    SDKContext.current.context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
  }.getOrNull() ?: return true
  return manager.activeNetworkInfo?.isConnected == true
}
