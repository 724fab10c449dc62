package com.netease.yunxin.kit.roomkit.impl

/**
 * The logged-in account as the room service describes it: the user's uuid and token for room
 * service requests, and the IM account, token and app key to log in to IM with (each absent one is
 * taken from the room service account and app key).
 */
data class AccountInfo(
  val userUuid: String,
  val userToken: String,
  val imAccid: String? = null,
  val imToken: String? = null,
  val imKey: String? = null
)
