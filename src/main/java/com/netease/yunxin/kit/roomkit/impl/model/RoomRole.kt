/*
 * Models a room role whose identity is its name alone, so sets and maps treat same-named roles as
 * one.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NERoleParams
import com.netease.yunxin.kit.roomkit.api.NERoomRole

class RoomRole(
  override var name: String,
  override val limit: Int = Int.MAX_VALUE,
  override var hide: Boolean = false,
  override val params: NERoleParams? = null
) : NERoomRole {
  var rtcRole: String? = null

  /**
   * Any NERoomRole with the same name counts as equal, whatever its limit, hide, params or
   * rtcRole.
   */
  override fun equals(other: Any?): Boolean {
    if (other !is NERoomRole) {
      return false
    }
    return name == other.name
  }

  override fun hashCode(): Int = name.hashCode()

  override fun toString(): String = name

  companion object {
    /**
     * Sentinel role whose limit is zero.
     */
    val UNDEFINE = RoomRole("", 0)
  }
}
