/*
 * Exposes the core kit's device id, read once on first access and reused afterwards.
 */
package com.netease.yunxin.kit.roomkit.impl.repository

import com.netease.yunxin.kit.corekit.XKitDeviceId

object DeviceId {
    val value: String by lazy { XKitDeviceId.value }
}
