package com.netease.yunxin.kit.roomkit.impl.im

/**
 * IM login state changes that IMRepositoryImpl hands to its [IMAuthListener]s, mapped from the IM
 * client's online status.
 */
enum class IMAuthEvent {
  /** Put offline by the server or by a login of the same account elsewhere. */
  KICK_OUT,

  /** The server refused the account. */
  FORBIDDEN,

  /** Logged out. */
  LOGGED_OUT,

  /** Wrong account or token. */
  ACCOUNT_TOKEN_ERROR,

  /** Logged in (also after a reconnect). */
  LOGGED_IN,

  /** The link to the IM server broke; a later LOGGED_IN tells it is back. */
  NET_BROKEN,
}
