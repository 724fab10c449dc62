package com.netease.yunxin.kit.roomkit.api.service

/**
 * 房间注入鉴权数据类
 *
 * 注入的鉴权信息，包含了用于加入房间时需要的访问密钥ID（AppKey）、用户账号和令牌（Token）。 您可以使用此数据类来在加入房间时传递相关的鉴权信息。
 *
 * <ul>
 *   <li>AppKey - 访问密钥ID，用于标识用户或应用程序的身份。</li>
 *   <li>User - 用户账号。</li>
 *   <li>Token - 令牌，用于进行鉴权和授权的安全令牌。</li>
 * </ul>
 */
data class NEInjectedAuthorization
/**
 * The constructor is internal, so only this module creates it. All three fields are required and
 * non-null.
 */
internal constructor(val appKey: String, val user: String, val token: String)
