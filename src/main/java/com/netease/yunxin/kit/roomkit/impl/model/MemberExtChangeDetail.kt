/*
 * Carries the single member whose ext changed inside an event.
 */
package com.netease.yunxin.kit.roomkit.impl.model

data class MemberExtChangeDetail(
  val member: MemberInfo
)
