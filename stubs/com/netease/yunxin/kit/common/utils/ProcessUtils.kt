/* Stand-in for the UI kit's common utilities (not served by any registry): process checks. */
package com.netease.yunxin.kit.common.utils

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * Whether the calling process is the app's main process, the one named after the application's
 * process (by default its package). A process whose name cannot be found counts as main.
 */
fun isMainProcess(context: Context): Boolean {
  val mainName = context.applicationInfo?.processName ?: context.packageName
  val current = currentProcessName(context) ?: return true
  return current == mainName
}

/**
 * Same as [isMainProcess] with this context.
 */
@JvmName("isMainProcessOf")
fun Context.isMainProcess(): Boolean = isMainProcess(this)

private fun currentProcessName(context: Context): String? {
  val pid = Process.myPid()
  val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
  return manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
}
