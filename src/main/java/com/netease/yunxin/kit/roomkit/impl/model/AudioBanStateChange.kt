/*
 * Event for a member's audio ban state; the values, duration, notifyExt and operator may all be
 * null.
 */
package com.netease.yunxin.kit.roomkit.impl.model

internal class AudioBanStateChange(
  override val source: RoomMemberImpl,
  override val oldValue: Boolean?,
  override val newValue: Boolean?,
  val duration: Long?,
  val notifyExt: String?,
  val operator: String?
) : MemberPropertyChangeEvent()
