package com.netease.yunxin.kit.roomkit.api.service

/**
 * 加入房间参数数据类
 *
 * 用于在加入房间时传递必要的参数信息，例如房间号、用户名、头像、角色、密码和注入的鉴权信息。 您可以使用此数据类来在加入房间时提供相关的参数。
 *
 * <ul>
 *   <li>roomUuid - 房间id，必填。</li>
 *   <li>userName - 本端用户昵称</li>
 *   <li>avatar - 本端用户头像</li>
 *   <li>role - 角色</li>
 *   <li>password - 房间密码，可选。</li>
 *   <li>injectedAuthorization - 注入鉴权信息，可选。</li>
 *   <li>initialProperties - 初始房间属性，可选</li>
 *   <li>agentMode - 智能体模式，默认 false</li>
 *   <li>ext - 房间扩展信息</li>
 *   <li>isInvite - 是否是被邀请后加入房间</li>
 * </ul>
 */
data class NEJoinRoomParams(
  /** 房间id，必填。 */
  val roomUuid: String,
  /** 本端用户昵称 */
  var userName: String,
  /** 本端用户头像 */
  val avatar: String? = null,
  /** 角色 */
  val role: String,
  /** 房间密码，可选。 */
  val password: String? = null,
  /** 注入鉴权信息，可选。 */
  val injectedAuthorization: NEInjectedAuthorization? = null,
  /** 初始房间属性，可选 */
  val initialProperties: Map<String, String> = emptyMap(),
  /** 扩展字段 */
  var ext: String? = null,
) {
  /** 智能体模式，默认false */
  var agentMode: Boolean = false

  /** 是否是被邀请后加入房间 */
  var isInvite: Boolean = false
}
