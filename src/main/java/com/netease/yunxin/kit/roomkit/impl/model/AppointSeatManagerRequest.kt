package com.netease.yunxin.kit.roomkit.impl.model

/**
 * Makes the user a seat manager (action 1) or takes that away (action -1).
 */
internal data class AppointSeatManagerRequest(
  val userUuid: String?,
  val action: Int
)
