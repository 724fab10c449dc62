/*
 * Invite channel types with integer codes, and a lookup from a raw code.
 */
package com.netease.yunxin.kit.roomkit.impl.model

enum class NERoomMemberInviteType(val rawValue: Int) {
  UNKNOWN(0),

  SIP(1),

  APP(2);

  companion object {
    /**
     * Null or any code other than 0, 1 or 2 yields UNKNOWN.
     */
    fun fromRawValue(rawValue: Int?): NERoomMemberInviteType {
      return values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN
    }
  }
}
