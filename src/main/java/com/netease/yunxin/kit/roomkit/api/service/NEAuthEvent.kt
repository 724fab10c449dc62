package com.netease.yunxin.kit.roomkit.api.service

/**
 * Mixes auth failure reasons with session state changes such as login, logout and reconnect.
 */
enum class NEAuthEvent {
  /** 用户被踢 */
  KICK_OUT,

  /** 鉴权失败，包括 AppKey、User、token 或 Nonce、CurTime、CheckSum 传参错误或未传 */
  INCORRECT_TOKEN,

  /** 鉴权过期 */
  TOKEN_EXPIRED,

  /** 此 AppKey 被禁止 */
  FORBIDDEN,

  /** 用户名或token错误 */
  ACCOUNT_TOKEN_ERROR,

  /** 登录 */
  LOGGED_IN,

  /** 登出 */
  LOGGED_OUT,

  /** 重连 */
  RECONNECTED,
}
