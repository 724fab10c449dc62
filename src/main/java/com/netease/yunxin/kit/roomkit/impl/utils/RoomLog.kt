/*
 * Routes RoomKit logging through XKitLog under the RoomKit module name and works out where log
 * files go. The root directory is chosen once and cached. The extra_log, xkit and nertc paths are
 * built under it as plain strings, without creating the folders.
 */
package com.netease.yunxin.kit.roomkit.impl.utils

import android.content.Context
import android.util.Log
import com.netease.yunxin.kit.corekit.XKitLog
import com.netease.yunxin.kit.corekit.XKitLogOptions
import java.io.File

object RoomLog {

    private const val MODULE = "RoomKit"

    /**
     * Init log
     */
    fun init(applicationContext: Context, options: XKitLogOptions) {
        XKitLog.init(applicationContext, options)
    }

    /**
     * Print info msg log
     */
    fun i(tag: String, log: String) {
        XKitLog.i(tag, log, MODULE)
    }

    /**
     * Print warning msg log
     */
    fun w(tag: String, log: String) {
        XKitLog.w(tag, log, MODULE)
    }

    /**
     * Print debug msg log
     */
    fun d(tag: String, log: String) {
        XKitLog.d(tag, log, MODULE)
    }

    /**
     * Print error msg log
     */
    fun e(tag: String, log: String) {
        XKitLog.e(tag, log, MODULE)
    }

    fun e(tag: String, log: String, throwable: Throwable) {
        // Appends the throwable's stack trace after a newline so it stays in the same log entry.
        XKitLog.e(tag, "$log \n ${Log.getStackTraceString(throwable)}", MODULE)
    }

    /**
     * Print api log
     */
    fun api(tag: String, log: String) {
        XKitLog.api(tag, log, MODULE)
    }

    /**
     * Cached root shared by every path getter; null until getNimSDKRootPath first runs.
     */
    private var nimRootPath: String? = null

    fun getSDKLogPath(context: Context): String {
        return File(getNimSDKRootPath(context), "extra_log").absolutePath
    }

    fun getNimSDKRootPath(context: Context): String {
        if (nimRootPath == null) {
            run {
                // First choice is a nim folder under app-specific external storage, or under the
                // cache dir when external storage is unavailable.
                var dir: File? = File(
                        context.getExternalFilesDir(null)
                                ?: context.cacheDir,
                        "nim"
                )
                dir?.mkdirs()
                // Rejected if it could not be created or is not writable, so the fallback below
                // runs.
                if (dir == null || !dir.exists() || !dir.canWrite()) {
                    dir = null
                }
                nimRootPath = dir?.absolutePath
            }
            // Fallback is filesDir/nim, else cacheDir/nim; this path is neither created nor
            // checked.
            if (nimRootPath == null) {
                nimRootPath =
                        context.filesDir?.run {
                            File(this, "nim")
                        }?.absolutePath
                                ?: File(context.cacheDir, "nim").absolutePath
            }
            Log.i("RoomLog", "nim sdk root path: $nimRootPath")
        }
        return nimRootPath!!
    }

    fun getRoomKitRootPath(context: Context): String {
        val nimRootPath = getNimSDKRootPath(context)
        // A root of /x/nim gives /x/nim/extra_log/xkit/, with a trailing slash, inside
        // getSDKLogPath's folder.
        val roomKitRoot = "$nimRootPath/extra_log/xkit/"
        Log.i("RoomLog", "roomkit root path: $roomKitRoot")
        return roomKitRoot
    }

    fun getNERtcRootPath(context: Context): String {
        val nimRootPath = getNimSDKRootPath(context)
        val roomKitRoot = "$nimRootPath/extra_log/nertc/"
        Log.i("RoomLog", "getNERtcRootPath root path: $roomKitRoot")
        return roomKitRoot
    }
}
