/*
 * Invite states with fixed integer codes from 0 to 8, and a lookup from a raw code back to a
 * state.
 */
package com.netease.yunxin.kit.roomkit.impl.model

enum class NERoomMemberInviteState(val rawValue: Int) {
  UNKNOWN(0),
  WAITING_CALL(1),
  CALLING(2),
  REJECTED(3),
  NO_ANSWER(4),
  ERROR(5),
  REMOVED(6),
  CANCELED(7),
  WAITING_JOIN(8);

  companion object {
    /**
     * Scans the constants in order; null or an unmatched code such as 9 gives UNKNOWN.
     */
    fun fromRawValue(rawValue: Int?): NERoomMemberInviteState {
      return values().firstOrNull { it.rawValue == rawValue } ?: UNKNOWN
    }
  }
}
