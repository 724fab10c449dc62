/*
 * Data for a user leaving the blacklist; notifyExt and operatorMember may be null.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal data class MemberRemoveFromBlacklistDetail(
  /** 移出黑名单的用户uuid */
  val userUuid: String,
  /** 用户不设定时不加这个字段 */
  val notifyExt: String?,
  /** 操作成员 */
  val operatorMember: MemberInfo?
)
