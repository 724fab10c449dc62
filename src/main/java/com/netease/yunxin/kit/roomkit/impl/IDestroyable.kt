package com.netease.yunxin.kit.roomkit.impl

/**
 * A controller or service part that releases its resources when its room ends.
 */
interface IDestroyable {

  fun destroy()
}
