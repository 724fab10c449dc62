/*
 * Derives a member's mic-ban state, expiry and duration from MemberMuteInfo; a null info counts as
 * not banned.
 */
package com.netease.yunxin.kit.roomkit.impl.utils

import com.netease.yunxin.kit.roomkit.impl.model.MemberMuteInfo

object MemberUtil {

  const val TAG = "MemberUtil"
  /**
   * 获取禁麦状态
   */
  fun getBannedState(muteInfo: MemberMuteInfo?): Boolean {
    val expireTime: Long? = muteInfo?.expireTime
    // A non-null expireTime alone decides, so an expireTime already in the past gives false even
    // when mute is true.
    return if (expireTime != null) {
      expireTime > System.currentTimeMillis()
    } else {
      muteInfo?.mute == true
    }
  }
  /**
   * 获取成员禁麦到期时间
   * @return 0:表示永久禁麦，>0:表示禁麦到期时间戳
   */
  fun getBannedExpireTime(muteInfo: MemberMuteInfo?): Long {
    return if (getBannedState(muteInfo)) {
      // Banned with no expireTime yields 0, the documented permanent-ban value.
      return muteInfo?.expireTime ?: 0
    } else {
      0
    }
  }

  /**
   * 获取成员禁麦持续时间
   * @return 0:表示无意义，正常禁麦
   */
  fun getBannedDuration(muteInfo: MemberMuteInfo?): Long {
    return if (getBannedState(muteInfo)) {
      return muteInfo?.duration ?: 0
    } else {
      0
    }
  }
}
