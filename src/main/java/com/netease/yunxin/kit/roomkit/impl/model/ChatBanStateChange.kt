/*
 * Event for a member's chat ban state, with nullable values, duration, notifyExt and operator.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class ChatBanStateChange(
  override val source: RoomMemberImpl,
  override val oldValue: Boolean?,
  override val newValue: Boolean?,
  val duration: Long?,
  val notifyExt: String?,
  val operator: String?
) : MemberPropertyChangeEvent()
