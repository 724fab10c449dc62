/*
 * Registers RoomKit as a corekit XKitService named "RoomKit". It has no startup dependencies,
 * create returns the same instance, and every method call returns null; the version is read from
 * NERoomKit each time it is asked for.
 */
package com.netease.yunxin.kit.roomkit.impl

import android.content.Context
import com.netease.yunxin.kit.corekit.XKitService
import com.netease.yunxin.kit.corekit.startup.Initializer
import com.netease.yunxin.kit.roomkit.api.NERoomKit

class RoomXKitService(override val appKey: String?) : XKitService {

    override val serviceName: String = "RoomKit"

    override val versionName: String
        get() = NERoomKit.getInstance().getSdkVersions().roomKitVersion

    override fun dependencies(): List<Class<out Initializer<*>>> = emptyList()

    override fun create(context: Context): RoomXKitService {
        return this
    }

    override fun onMethodCall(method: String, param: Map<String, Any?>?): Any? {
        return null
    }
}
