/* Stand-in for the UI kit's core (not served by any registry): log settings. */
package com.netease.yunxin.kit.corekit

import android.util.Log

/**
 * Settings for [XKitLog]: [level] is the lowest android.util.Log priority that is written.
 */
class XKitLogOptions @JvmOverloads constructor(var level: Int = Log.VERBOSE)
